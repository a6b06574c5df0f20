/*
 * Tests the size screen over a cart built by CartTestBase. It checks which sizes a photo of given
 * pixel dimensions is offered and how plus and minus change a line item's quantity. It also checks
 * what happens when the last copy or the last photo goes. sizes() and click() work on the row
 * views on screen, so they see only laid-out rows and find them by name.
 */
package com.zenvatia.printicularandroid.screen.choosesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseSizeActivityTest extends CartTestBase {
    /**
     * Set by each test before any helper runs, because the helpers read their views from it.
     */
    private ChooseSizeActivity activity;

    /**
     * Collects names from laid-out rows only; a row without a tvProductName view is skipped.
     */
    private List<String> sizes() {
        RecyclerView rvSize = activity.findViewById(R.id.rvSize);
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < rvSize.getChildCount(); i++) {
            TextView name = rvSize.getChildAt(i).findViewById(R.id.tvProductName);
            if (name != null) sizes.add(name.getText().toString());
        }
        return sizes;
    }

    /**
     * The size must be on screen. indexOf would otherwise give -1, getChildAt returns null for
     * that index, and the click would throw.
     */
    private void click(String size, int button) throws InterruptedException {
        RecyclerView rvSize = activity.findViewById(R.id.rvSize);
        int index = sizes().indexOf(size);
        rvSize.getChildAt(index).findViewById(button).performClick();
        // Settles after the click so the caller checks the outcome, not a pending state.
        settle();
    }

    @Test
    public void offersTheSizesThePhotoIsLargeEnoughForAndCountsCopies() throws Exception {
        // A 3000x2000 landscape photo.
        OrderItem item = addPhoto(3000, 2000);
        activity = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        // Rows arrive asynchronously, so this waits for the first ones.
        waitFor(() -> !sizes().isEmpty());

        // Only three sizes show before the list is expanded.
        assertEquals(List.of("4x6\"", "8x10\"", "16x20\" canvas"), sizes());
        activity.findViewById(R.id.button_show_more_less_sizes).performClick();
        waitFor(() -> sizes().size() > 3);
        // A 20x30" print needs a photo of at least 4500 px on its long side.
        assertEquals(List.of("4x6\"", "8x10\"", "16x20\" canvas", "11x14\" framed", "5x7\" card"), sizes());

        // Two taps on plus give product 202, the 8x10 row, a quantity of 2.
        click("8x10\"", R.id.ibPlus);
        click("8x10\"", R.id.ibPlus);
        assertEquals(2, OrderHelper.INSTANCE.gatherLineItem(item, product("202")).getQuantity());
        click("8x10\"", R.id.ibMinus);
        // At zero the line item is removed rather than kept with quantity 0.
        click("8x10\"", R.id.ibMinus);
        assertNull(OrderHelper.INSTANCE.gatherLineItem(item, product("202")));

        // Confirm opens order placement.
        activity.findViewById(R.id.cl_confirm_button).performClick();
        assertEquals(PlaceOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Minus on the last copy of the photo's 4x6 line item asks first. The quantity stays at 1
        // until the positive action is tapped.
        click("4x6\"", R.id.ibMinus);
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_remove_photo_msg), question.getContentView().getText().toString());
        assertEquals(1, item.getLineItems().get(0).getQuantity());
        question.getActionButton(DialogAction.POSITIVE).performClick();
        // Removing the only photo empties the order, and the screen closes.
        assertTrue(order.getOrderItems().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoTooSmallForEverySizeGetsTheFirstWithItsWarningAndAnEmptiedCartClosesTheScreen() throws Exception {
        // A 600x400 photo is too small for every size. The first size, product "201", is still
        // chosen, but it is flagged as low resolution.
        OrderItem item = addPhoto(600, 400);
        ActivityController<ChooseSizeActivity> controller = Robolectric.buildActivity(ChooseSizeActivity.class).setup();
        activity = controller.get();
        assertEquals("201", item.getLineItems().get(0).getProduct().getId());
        assertFalse(item.getLineItems().get(0).isResolutionHighEnough());

        // The cart preview deleted the only photo.
        order.getOrderItems().clear();
        // The empty order is noticed on resume, which makes the screen finish.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
