/*
 * Tests that a crop made on the crop screen is stored on its line item. One rotation and a tap on
 * done store a matrix turned 90 degrees, a viewBox matching the visible window, the orientation
 * and a thumbnail file. Opening the screen again and leaving before the photo shows must not
 * overwrite that crop.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class CropActivityTest extends CartTestBase {

    @Test
    public void rotatedCropIsStoredOnTheLineItem() throws Exception {
        LineItem lineItem = OrderHelper.INSTANCE.addNewLineItem(addPhoto(3000, 2000), product("201"));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, editIntent(CropActivity.class, 0, 0)).setup().get();
        ImageView photo = activity.findViewById(R.id.iv_crop_view);
        // Waits for the photo to load before rotating it.
        waitFor(() -> photo.getDrawable() != null);

        activity.findViewById(com.galvaren.picdrop.R.id.btn_rotate).performClick();
        settle();
        activity.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        float[] values = new float[9];
        lineItem.getMatrix().getValues(values);
        // The angle comes from atan2(skewY, scaleX). Rotated by 90 degrees at scale s, scaleX is 0
        // and skewY is s, so atan2 gives pi/2, which rounds to 90 degrees.
        assertEquals(90, Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))));
        // A 4x6 print of a landscape photo: bars above and below the window.
        int bar = activity.findViewById(R.id.view_crop_section_top).getLayoutParams().height;
        assertTrue(bar > 0);
        // The viewBox is the view's frame minus an equal bar at top and bottom. For a view 600
        // high with a 100 bar, it reads 0 100, the width, then 400.
        assertTrue(lineItem.getSvg(), lineItem.getSvg().contains(
                "viewBox=\"0 " + bar + " " + photo.getWidth() + " " + (photo.getHeight() - 2 * bar) + "\""));
        assertFalse(lineItem.isVertical());
        // The cropped thumbnail must exist as a non-empty file.
        assertTrue(new File(lineItem.getCroppedPhotoThumbnail().getUri().getPath()).length() > 0);

        // Opened again and left before the photo shows: the crop made above is kept.
        Robolectric.buildActivity(CropActivity.class, editIntent(CropActivity.class, 0, 0)).create().start().resume().pause();
        lineItem.getMatrix().getValues(values);
        assertEquals(90, Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))));
    }
}
