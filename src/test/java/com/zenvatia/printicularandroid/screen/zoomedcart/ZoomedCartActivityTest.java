/*
 * Opens the zoomed cart preview from the size chooser's photo. The preview starts at position 0
 * and its counter shows "1 of 3". Deleting there must leave the order with no items and close the
 * screen.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZoomedCartActivityTest extends CartTestBase {

    @Test
    public void showsTheItemsPreviewsAndDeletesIt() throws Exception {
        // Adds an order item for product 206 to the order before the size chooser starts.
        order.getOrderItems().add(new OrderItem(product("206")));
        ChooseSizeActivity sizes = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        settle();

        sizes.findViewById(R.id.ivPhoto).performClick();
        Intent preview = shadowOf(sizes).getNextStartedActivity();
        assertEquals(0, preview.getIntExtra(ZoomedCartActivity.IMAGE_POSITION, -1));
        ZoomedCartActivity activity = Robolectric.buildActivity(ZoomedCartActivity.class, preview).setup().get();
        TextView counter = activity.findViewById(R.id.tv_cart_zoomed_image_counter);
        // The counter is filled after start-up, so the test waits for text before comparing it.
        waitFor(() -> counter.getText().length() > 0);

        assertEquals("1 of 3", counter.getText().toString());
        activity.findViewById(R.id.btn_delete).performClick();
        assertTrue(order.getOrderItems().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
