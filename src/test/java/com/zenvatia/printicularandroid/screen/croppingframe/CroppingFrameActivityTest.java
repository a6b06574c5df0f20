/*
 * Tests the path from the size screen to the frame cropper for product "204". Tapping the photo
 * must open CroppingFrameActivity, and done from its menu stores a viewBox covering the whole
 * view, a portrait orientation and an 1100 px wide thumbnail on the line item.
 */
package com.zenvatia.printicularandroid.screen.croppingframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CroppingFrameActivityTest extends CartTestBase {

    @Test
    public void framedProductIsPlacedInItsFrame() throws Exception {
        // A portrait 2000x3000 photo, so isVertical should come out true.
        LineItem lineItem = OrderHelper.INSTANCE.addNewLineItem(addPhoto(2000, 3000), product("204"));
        ChooseSizeActivity sizes = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        settle();
        sizes.findViewById(R.id.ivPhoto).performClick();
        // The intent started by the photo tap is reused below, so the frame screen gets exactly
        // the extras the size screen sent.
        Intent edit = shadowOf(sizes).getNextStartedActivity();
        assertEquals(CroppingFrameActivity.class.getName(), edit.getComponent().getClassName());

        CroppingFrameActivity activity = Robolectric.buildActivity(CroppingFrameActivity.class, edit).setup().get();
        ImageView photo = activity.findViewById(R.id.iv_photo);
        // Done must wait for both the loaded photo and the matrix the screen sets up on the line
        // item.
        waitFor(() -> photo.getDrawable() != null && lineItem.getMatrix() != null);
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The viewBox starts at 0 0 and spans the view's full size, with no bars taken off.
        assertTrue(lineItem.getSvg().contains("viewBox=\"0 0 " + photo.getWidth() + " " + photo.getHeight() + "\""));
        assertTrue(lineItem.isVertical());
        assertEquals(1100, lineItem.getCroppedPhotoThumbnail().getWidth());
    }
}
