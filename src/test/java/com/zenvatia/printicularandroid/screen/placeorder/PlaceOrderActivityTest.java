/*
 * Tests the order-placement screen end to end against the test server, from contact details
 * through coupons, totals and payment to upload and confirmation. Carts come from CartTestBase;
 * returningUser seeds the preferences the screen restores saved details from, and pickupCart adds
 * a store found by the server's store search. The helpers act as a user would, typing with an
 * editor action or clicking and then idling the main looper. They read results back through the
 * latest showing dialog and the laid-out summary rows, so assertions check what is displayed.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.stripe.android.view.CardInputWidget;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

public class PlaceOrderActivityTest extends CartTestBase {
    /**
     * Kept so a test can end one activity fully, then start a fresh one.
     */
    private ActivityController<PlaceOrderActivity> controller;

    private PlaceOrderActivity start() {
        controller = Robolectric.buildActivity(PlaceOrderActivity.class).setup();
        return controller.get();
    }

    /** The contact details and address saved on an earlier visit. */
    private void returningUser() {
        // apply() updates the in-memory preferences at once, so a screen started right after sees
        // these values.
        context.getSharedPreferences("com.galvaren.picdrop.userdetails", Context.MODE_PRIVATE).edit()
                .putString("UserName", "Jane Doe").putString("EmailAddress", "jane@example.com").putString("PhoneNumber", "4155550123")
                .putString("AddressLineOne", "1 Main St").putString("PostCode", "78701").putString("City", "Austin").putString("State", "Texas")
                .apply();
    }

    /** A pickup cart for the store the user chose, of a returning user. */
    private LineItem pickupCart() throws Exception {
        LineItem lineItem = cart("21", "101");
        // await blocks on the callback call, and the first store returned becomes the order's
        // store.
        Store[] stores = await(cb -> sdk().getStores(21, null, null, 37.7879, -122.4075, cb));
        order.setStore(stores[0], false);
        returningUser();
        return lineItem;
    }

    /**
     * onEditorAction fires the given action as the keyboard would, and the field's validation or
     * submit follows from it.
     */
    private static void type(Activity activity, int id, String text, int action) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(action);
    }

    /**
     * Idling runs whatever the click posted to the main thread before the caller checks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Returns null unless the latest dialog is a MaterialDialog still showing, so a dismissed
     * dialog is never read again.
     */
    private static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /**
     * An empty string rather than null lets waitFor conditions call contains or equals safely.
     */
    private static String dialogText() {
        MaterialDialog dialog = dialog();
        return dialog == null ? "" : String.valueOf(dialog.getContentView().getText());
    }

    /** A summary row as the screen lays it out, after a frame: item text and amount ("" when not laid out). */
    private static String row(Activity activity, int position) {
        // Idles 20 ms of main-looper time so the list lays out the latest data before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView list = activity.findViewById(R.id.rv_order_item);
        // Negative positions count from the end, so with 5 items, -1 reads position 4.
        View row = list.getLayoutManager().findViewByPosition(position < 0 ? list.getAdapter().getItemCount() + position : position);
        // findViewByPosition gives null for a row that is not laid out, hence the empty string.
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_item)).getText() + " " + ((TextView) row.findViewById(R.id.tv_total)).getText();
    }

    @Test
    public void contactDetailsAreCheckedSavedAndRestored() throws Exception {
        cart("21", "101");
        PlaceOrderActivity activity = start();

        // NEXT validates each field as focus moves on: an empty name is mandatory, and
        // "jane@example" is rejected as an email.
        type(activity, R.id.et_name, "", EditorInfo.IME_ACTION_NEXT);
        type(activity, R.id.et_email, "jane@example", EditorInfo.IME_ACTION_NEXT);
        assertEquals(activity.getString(R.string.error_mandatory), error(activity, R.id.til_name));
        assertEquals(activity.getString(R.string.error_email_invalid), error(activity, R.id.til_email));

        type(activity, R.id.et_name, "Jane Doe", EditorInfo.IME_ACTION_NEXT);
        type(activity, R.id.et_email, "jane@example.com", EditorInfo.IME_ACTION_NEXT);
        // The first screen is taken all the way to destroy before the second starts, which must
        // restore both fields.
        controller.pause().stop().destroy();

        activity = start();
        assertEquals("Jane Doe", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertEquals("jane@example.com", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void aFavouriteStoreWithoutCoordinatesLeavesTheSearchToTheLocation() throws Exception {
        cart("21", "101");
        returningUser();
        // The favourite has a blank latitude (one space) and an empty longitude. The screen must
        // not adopt it as the store.
        GeneralUtils.saveStoreAsFavour(context, new Gson().fromJson("{id: '9', name: 'Old Favourite', latitude: ' ', longitude: ''}", Store.class));
        PlaceOrderActivity activity = start();
        assertNull(order.getStore());
        // With no usable store, the screen asks for fine location instead.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void couponIsCheckedByADryRun() throws Exception {
        pickupCart();
        PlaceOrderActivity activity = start();
        // Waits for the total row to read $0.84 before touching coupons.
        waitFor(() -> row(activity, -1).endsWith("$0.84"));

        click(activity, R.id.btn_add_coupon);
        type(activity, R.id.et_coupon, "NOSUCH", EditorInfo.IME_ACTION_DONE);
        waitFor(() -> dialogText().contains("NOSUCH"));
        // An unknown code gets a dialog naming it and is not stored on the order.
        assertNull(order.getCouponCode());

        dialog().dismiss();
        click(activity, R.id.btn_add_coupon);
        type(activity, R.id.et_coupon, "spring20", EditorInfo.IME_ACTION_DONE);
        // The code is stored upper-cased: "spring20" becomes "SPRING20".
        waitFor(() -> "SPRING20".equals(order.getCouponCode()));
        assertEquals("Savings -$0.16", row(activity, 1));
        // replaceAll strips everything up to the last space, leaving only the amount.
        assertEquals("$0.67", row(activity, -1).replaceAll(".* ", ""));
    }

    @Test
    public void moreCopiesMultiplyEveryQuantity() throws Exception {
        LineItem lineItem = cart("21", "101");
        PlaceOrderActivity activity = start();

        // The add-copies button doubles every quantity: the line item goes from 2 to 4, and the
        // badge shows ×2.
        click(activity, R.id.image_button_add_copies);

        assertEquals(4, lineItem.getQuantity());
        assertEquals("×2", ((TextView) activity.findViewById(R.id.text_view_add_more_copies_quantity)).getText().toString());
    }

    @Test
    public void termsMustBeAccepted() throws Exception {
        pickupCart();
        PlaceOrderActivity activity = start();

        // With the terms box unchecked, the button shows the terms dialog instead of placing the
        // order.
        click(activity, R.id.cl_place_order_button);

        assertEquals(activity.getString(R.string.dialog_terms_n_privacy_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void payInStorePickupIsUploadedPostedAndConfirmed() throws Exception {
        LineItem lineItem = pickupCart();
        PlaceOrderActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.cb_tnc)).setChecked(true);

        // With terms accepted, a pay-in-store order starts the upload screen first.
        click(activity, R.id.cl_place_order_button);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        // The upload runs in its own activity built from the started intent. It finishes with
        // RESULT_OK once the image is on the server.
        UploadActivity uploadActivity = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        waitFor(uploadActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(uploadActivity).getResultCode());
        assertNotNull(server.resources("images").get(lineItem.getImage().getId()));

        // Feeding the upload result back leads to the order being posted and confirmation being
        // started.
        shadowOf(activity).receiveResult(upload, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        Order posted = (Order) confirmation.getSerializableExtra("KEY_ORDER");
        // The confirmation intent carries the posted order as a serializable extra, and the server
        // must hold exactly that one order.
        assertEquals(Collections.singleton(posted.getId()), server.resources("orders").keySet());

        ConfirmationActivity confirmationActivity = Robolectric.buildActivity(ConfirmationActivity.class, confirmation).setup().get();
        assertEquals("Order number: " + posted.getId(),
                ((TextView) confirmationActivity.findViewById(R.id.tv_order_number)).getText().toString());

        // Order more goes home and keeps the photo and line item in the cart, but clears the
        // chosen print service.
        click(confirmationActivity, R.id.btn_order_more);
        assertEquals(AddPhotosActivity.class.getName(), shadowOf(confirmationActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(lineItem, order.getOrderItems().get(0).getLineItems().get(0));
        assertEquals("photo-1", order.getOrderItems().get(0).getPhoto().getId());
        assertNull(order.getPrintService());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone: the summary starts on the first screen
    public void everySummaryRowIsLaidOutDownToTheTotal() throws Exception {
        // Three copies on service "7", plus two of product "202" for a 3000x2400 photo.
        cart("7", "201").setQuantity(3);
        OrderHelper.INSTANCE.addNewLineItem(addPhoto(3000, 2400), product("202")).setQuantity(2);
        returningUser();
        PlaceOrderActivity activity = start();
        // Shipping is the third row, at index 2, and the total row must read $12.67.
        waitFor(() -> row(activity, 2).equals("Shipping $4.99"));
        assertEquals("Total (USD incl. sales tax) $12.67", row(activity, -1));
    }

    @Test
    public void cardPaymentIsDeclined() throws Exception {
        LineItem lineItem = cart("7", "201");
        returningUser();
        // The image is uploaded beforehand and blockingGet waits for it, so this test reaches
        // payment without the upload screen.
        lineItem.setImage(sdk().uploadImages(Collections.singletonList(order.getOrderItems().get(0).getPhoto()),
                new PrinticularUploadCallback<Image[]>() {
                    @Override
                    public void onProgress(Image[] result, String photoId, Image image) {
                    }

                    @Override
                    public void onImageFailure(Throwable throwable) {
                    }
                }, false).blockingGet()[0]);
        PlaceOrderActivity activity = start();
        waitFor(() -> row(activity, 1).equals("Shipping $4.99"));
        // The widget's first three children are filled as card number, expiry and CVC.
        CardInputWidget card = activity.findViewById(R.id.card_input_widget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        ((CheckBox) activity.findViewById(R.id.cb_tnc)).setChecked(true);

        click(activity, R.id.cl_place_order_button);

        // The server declines the card; a dialog says so, and no order exists on the server.
        waitFor(() -> dialogText().contains("declined"));
        assertEquals(Collections.emptySet(), server.resources("orders").keySet());
    }
}
