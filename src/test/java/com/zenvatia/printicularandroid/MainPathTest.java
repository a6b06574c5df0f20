/*
 * Drives the app through its main flow against stubs/server, starting each screen from the intent
 * the previous one issued. The test picks the first wall-art design at home and confirms a size.
 * It fills in contact details and denies location, so the store must be found by postcode. It then
 * picks a store, places the order, waits for the upload screen to finish and passes its result
 * back. Finally it checks that the confirmation shows the one order the server now holds, and that
 * ordering more returns home with the same photo still in the cart. Between steps, next and
 * waitFor keep the main looper running.
 */
package com.zenvatia.printicularandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkServerBase;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** The main path through the screens, each started by the one before: home to confirmation and back home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPathTest extends SdkServerBase {
    /**
     * getPrinticularOrder is static, so the screens and the test read the same order through this
     * application.
     */
    private final PrinticularApplication app = (PrinticularApplication) RuntimeEnvironment.getApplication();

    /** Waits for the next screen started, past the system's permission requests, and starts it. */
    private <T extends Activity> ActivityController<T> next(Class<T> screen) throws InterruptedException {
        // Permission-request intents are taken off the queue and skipped, so the wait ends only on
        // a real screen; peeking leaves any other intent queued for the line after.
        waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            if (started == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) return started != null;
            shadowOf(app).getNextStartedActivity();
            return false;
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent must name the expected screen, so a step that opened a different
        // activity fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void aDesignerPrintIsPickedUpPaidInStoreAndOrderedAgain() throws Exception {
        // Clears any order left by earlier work, so the cart starts empty.
        app.resetOrder();
        PrinticularOrder order = PrinticularApplication.getPrinticularOrder();
        AddPhotosActivity home = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        home.<TabLayout>findViewById(R.id.tabLayout).getTabAt(EnumSourceType.WALL_ART.ordinal()).select();
        // The tab's fragment is found by the tag f plus the tab index, and the wait below ends
        // once it is attached.
        String tag = "f" + EnumSourceType.WALL_ART.ordinal();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        RecyclerView designs = home.getSupportFragmentManager().findFragmentByTag(tag).requireView()
                .findViewById(com.galvaren.picdrop.R.id.rv_thumbnails);
        // Clicking a design needs both rendered thumbnails and the print services loaded into the
        // order.
        waitFor(() -> designs.getChildCount() > 0 && !order.getAvailablePrintServices(app).isEmpty());
        designs.getChildAt(0).performClick();
        // Kept to check, after ordering again, that the same photo is still the cart's first item.
        String photoId = order.getOrderItems().get(0).getPhoto().getId();

        home.findViewById(R.id.cl_pick_up_button).performClick();
        ChooseSizeActivity sizes = next(ChooseSizeActivity.class).get();
        // Confirming before the size screen has set a line item would leave nothing to order.
        waitFor(() -> !order.getOrderItems().get(0).getLineItems().isEmpty());
        sizes.findViewById(R.id.cl_confirm_button).performClick();

        ActivityController<PlaceOrderActivity> placeOrder = next(PlaceOrderActivity.class);
        PlaceOrderActivity activity = placeOrder.get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("Jane Doe");
        ((EditText) activity.findViewById(R.id.et_email)).setText("jane@example.com");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("4155550123");
        // The permission the screen asked for is read from the shadow and answered as denied,
        // which must reveal the no-store row.
        String[] location = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_store).getVisibility());
        activity.findViewById(R.id.ll_no_store).performClick();
        StoreSearchActivity storeSearch = next(StoreSearchActivity.class).get();
        ((EditText) storeSearch.findViewById(R.id.et_postcode)).setText("94103");
        storeSearch.findViewById(R.id.btn_search_postcode).performClick();
        RecyclerView stores = storeSearch.findViewById(R.id.rv_stores);
        waitFor(() -> stores.getAdapter() != null);
        // Measured and laid out by hand at 1000 px wide, so the recycler creates its item views
        // and getChildAt(0) is not null.
        stores.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        stores.layout(0, 0, 1000, stores.getMeasuredHeight());
        stores.getChildAt(0).findViewById(R.id.ll_item).performClick();
        // Picking a store finishes the search screen; the order screen is then paused and resumed,
        // as on return from the search.
        assertTrue(storeSearch.isFinishing());
        placeOrder.pause().resume();
        ((CheckBox) activity.findViewById(R.id.cb_tnc)).setChecked(true);

        activity.findViewById(R.id.cl_place_order_button).performClick();
        UploadActivity uploadActivity = next(UploadActivity.class).get();
        waitFor(uploadActivity::isFinishing);
        // The upload screen's result is handed to the order screen by hand, since Robolectric does
        // not route results between activities built separately. That result is what leads to the
        // confirmation screen awaited next.
        shadowOf(activity).receiveResult(uploadActivity.getIntent(), shadowOf(uploadActivity).getResultCode(), null);
        ConfirmationActivity confirmed = next(ConfirmationActivity.class).get();
        Order posted = (Order) confirmed.getIntent().getSerializableExtra("KEY_ORDER");
        // The server holds exactly one order, the one the confirmation screen was given.
        assertEquals(Collections.singleton(posted.getId()), server.resources("orders").keySet());
        assertEquals("Order number: " + posted.getId(),
                ((TextView) confirmed.findViewById(R.id.tv_order_number)).getText().toString());

        confirmed.findViewById(R.id.btn_order_more).performClick();
        AddPhotosActivity again = next(AddPhotosActivity.class).get();
        // Back home the cart lists one item, so the order kept its photo after ordering.
        assertEquals(1, again.<RecyclerView>findViewById(R.id.rv_cart).getAdapter().getItemCount());
        assertEquals(photoId, order.getOrderItems().get(0).getPhoto().getId());
    }
}
