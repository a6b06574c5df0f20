/*
 * Tests the card template editor that the size chooser opens for a card product. Picking the
 * second template and tapping done must record its index and SVG on the line item. It must also
 * shape the photo window like the template region and write a preview shaped like the card. When
 * no templates are served, the editor closes with result code 33, and the size chooser goes on to
 * plain cropping of line item 0.
 */
package com.zenvatia.printicularandroid.screen.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper;
import com.zenvatia.printicularandroid.screen.cropping.CropActivity;
import com.zenvatia.printicularandroid.screen.templates.cards.view.CardTemplateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

public class CardTemplateActivityTest extends CartTestBase {
    private ChooseSizeActivity sizes;
    private LineItem lineItem;

    /**
     * Adds a 1200x1600 photo as a line item for product 208, then opens the size chooser and taps
     * its photo. Returns the intent this starts, after checking that it targets the template
     * editor. Sets the sizes and lineItem fields that the tests read later.
     */
    private Intent editCard() throws Exception {
        lineItem = OrderHelper.INSTANCE.addNewLineItem(addPhoto(1200, 1600), product("208"));
        sizes = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        settle();
        sizes.findViewById(R.id.ivPhoto).performClick();
        Intent edit = shadowOf(sizes).getNextStartedActivity();
        assertEquals(CardTemplateActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone: the editing area is taller than a landscape card
    public void pickedTemplateIsRecordedWithItsSvg() throws Exception {
        CardTemplateActivity activity = Robolectric.buildActivity(CardTemplateActivity.class, editCard()).setup().get();
        RecyclerView templates = activity.findViewById(R.id.rvTemplates);
        // Waits for both template thumbnails to be laid out, so that child 1 exists before it is
        // clicked.
        waitFor(() -> templates.getChildCount() == 2);

        templates.getChildAt(1).performClick();
        ImageView overlay = activity.findViewById(R.id.imgOverlay);
        ImageView photo = activity.findViewById(R.id.imgTemplate);
        // The second design is a landscape card.
        waitFor(() -> overlay.getDrawable() != null && overlay.getDrawable().getIntrinsicWidth() > overlay.getDrawable().getIntrinsicHeight()
                && photo.getDrawable() != null);
        // Runs pending work once the drawables are shown and before done is pressed.
        settle();
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, lineItem.getSelectedTemplateIndex());
        // A viewBox of 2100 by 1500 is the landscape card. The SVG must also refer to the
        // template's image path.
        assertTrue(lineItem.getSvg().contains("viewBox=\"0 0 2100.0 1500.0\""));
        assertTrue(lineItem.getSvg().contains("/img/card-thanks.png"));
        // The photo's window has the template region's shape (1000x1200); the preview is the card alone.
        assertEquals(1000.0 / 1200, (double) photo.getWidth() / photo.getHeight(), 0.01);
        BitmapFactory.Options preview = new BitmapFactory.Options();
        preview.inJustDecodeBounds = true;
        // Decodes only the preview's bounds, so its 2100:1500 ratio can be checked without loading
        // the bitmap.
        BitmapFactory.decodeFile(lineItem.getCroppedPhotoThumbnail().getUri().getPath(), preview);
        assertEquals(2100.0 / 1500, (double) preview.outWidth / preview.outHeight, 0.01);
    }

    @Test
    public void withoutTemplatesTheCardIsCroppedPlainly() throws Exception {
        // Removes both templates from the served product-templates resources before the editor
        // asks for them.
        server.resources("product-templates").keySet().removeAll(List.of("t1", "t2"));
        Intent edit = editCard();
        CardTemplateActivity activity = Robolectric.buildActivity(CardTemplateActivity.class, edit).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(33, shadowOf(activity).getResultCode());

        // Hands the editor's result back to the size chooser as its activity result. The chooser
        // must then start cropping for line item position 0.
        shadowOf(sizes).receiveResult(edit, 33, shadowOf(activity).getResultIntent());
        Intent crop = shadowOf(sizes).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(0, crop.getIntExtra("com.galvaren.picdrop.lineItemPosition", -1));
    }
}
