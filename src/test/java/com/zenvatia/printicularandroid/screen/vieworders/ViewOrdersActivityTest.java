/*
 * Runs the order history and login screens on top of SdkServerBase's sdk, await and prefs. Without
 * a login, the orders screen closes and opens login. Login rejects an empty email and a wrong
 * password. After a good login, two placed orders are listed with the order placed last on top,
 * and sort option 3 puts the five-copy order on top. The local waitFor idles the main looper
 * between polls because the screens update through callbacks.
 */
package com.zenvatia.printicularandroid.screen.vieworders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkServerBase;
import com.galvaren.printicularsdk.UserAccountSdk;
import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.login.view.LoginActivity;
import com.zenvatia.printicularandroid.screen.vieworders.view.ViewOrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.function.Supplier;

import moe.banana.jsonapi2.ArrayDocument;

public class ViewOrdersActivityTest extends SdkServerBase {
    /**
     * Idles the main looper and polls every 5 ms until the supplier gives a non-null value, and
     * fails after 10 seconds. Boolean conditions must map false to null.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null) return t;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Places a pickup order through the SDK. It uses the first print service returned, the stores
     * for that service near 37.78, -122.41, and the first of those stores. The order has one line
     * item of the service's first product in the given quantity and a named address. Returns the
     * order that the server sends back.
     */
    private Order placeOrder(int quantity) throws Exception {
        PrintService pickup = SdkServerBase.<ArrayDocument<PrintService>>await(cb -> sdk().getPrintServices("null", cb)).get(0);
        Store[] stores = await(cb -> sdk().getStores(Integer.valueOf(pickup.getId()), null, null, 37.78, -122.41, cb));
        LineItem item = new LineItem();
        item.setProduct(pickup.getProducts().get(0));
        item.setQuantity(quantity);
        Address address = new Address();
        address.setName("Jane Doe");
        address.setEmail("jane@example.com");
        Order order = new Order();
        order.setPrintService(pickup);
        order.setStore(stores[0]);
        order.setAddress(address);
        order.setLineItems(Collections.singletonList(item));
        return await(cb -> sdk().postOrder(order, null, false, cb));
    }

    /**
     * Fills in the login form and taps log in. The caller waits for whatever the screen does next.
     */
    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_log_in).performClick();
        return login;
    }

    private static String firstRow(RecyclerView list) throws InterruptedException {
        // Waits for the list's first child view and returns the text of its tv_item.
        return waitFor(() -> list.getChildAt(0)).<TextView>findViewById(R.id.tv_item).getText().toString();
    }

    @Test
    public void notLoggedInGoesToLogin() {
        ViewOrdersActivity activity = Robolectric.buildActivity(ViewOrdersActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginNeedsAnEmailAndTheRightPassword() throws Exception {
        LoginActivity login = logIn("", "prints4jane");
        assertEquals(login.getString(R.string.error_mandatory), String.valueOf(((EditText) login.findViewById(R.id.et_email)).getError()));

        login = logIn("jane@example.com", "guess");
        // A copy of login for the lambda, which can capture only an effectively final variable,
        // and login is reassigned above.
        LoginActivity shown = login;
        TextView message = waitFor(() -> shown.findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals("The email or password is wrong", message.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(UserAccountSdk.getInstance(prefs).isLoggedIn());
    }

    @Test
    public void afterLoginTheUsersOrdersAreListedAndSortedByPrice() throws Exception {
        Order dearest = placeOrder(5);
        Order newest = placeOrder(2);

        LoginActivity login = logIn("jane@example.com", "prints4jane");
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        ViewOrdersActivity activity = Robolectric.buildActivity(ViewOrdersActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_order_list).requireView();

        // The ternary turns false into null, so waitFor keeps polling until both orders are in the
        // adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
        assertTrue(firstRow(list).contains(newest.getId()));

        ((Spinner) activity.findViewById(R.id.spinner_sort_order)).setSelection(3);
        // Idles the looper so the spinner's selection is handled and the list is re-sorted before
        // the first row is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(firstRow(list).contains(dearest.getId()));

        // Up goes home.
        assertEquals(AddPhotosActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
