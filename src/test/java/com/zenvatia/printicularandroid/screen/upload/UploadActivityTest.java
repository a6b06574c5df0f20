/*
 * Checks the upload of a cart whose photo file has been deleted. An error dialog must say the
 * photo doesn't exist, the line item must have no image, and the screen must stay open until the
 * dialog's positive button is tapped. After that tap the screen finishes without RESULT_OK.
 */
package com.zenvatia.printicularandroid.screen.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class UploadActivityTest extends CartTestBase {
    @Test
    public void aPhotoWhoseFileIsGoneGetsItsError() throws Exception {
        LineItem lineItem = cart("21", "101");
        // Deletes the first order item's photo file before the upload screen starts, so the upload
        // reaches a missing file.
        assertTrue(new File(order.getOrderItems().get(0).getPhoto().getUri().getPath()).delete());

        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String message = dialog.getContentView().getText().toString();
        assertTrue(message, message.contains("Photo supplied doesn't exist"));
        assertNull(lineItem.getImage());
        assertFalse(activity.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
