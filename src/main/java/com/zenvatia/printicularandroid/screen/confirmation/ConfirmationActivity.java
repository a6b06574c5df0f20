/*
 * Builds the screen from two sources: the order number comes from the intent extra, while the
 * store and print service come from the shared sPrinticularOrder. That shared order must therefore
 * still hold the submitted order's store when this screen opens. Pickup text is shown only when
 * the print service is pickup and a store is set; any other case shows the delivery message.
 * Leaving through the order-more button calls resetAndKeepPhotos on the shared order, then opens
 * the add-photos screen and closes this one.
 */
package com.zenvatia.printicularandroid.screen.confirmation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.util.AddressUtils;

/**
 * Thanks the user for the posted order (extra "KEY_ORDER"): its number and where to pick it up.
 * "Order more" keeps the photos for the next order and goes home.
 */
public class ConfirmationActivity extends DynamicLinkActivity {
    Toolbar mToolbar;
    ImageView mIvIcon;
    TextView mTvThankYou;
    TextView mTvEmailMsg;
    TextView mTvPickUp;
    TextView mTvOrderNumber;
    TextView mTvHappyPrinting;
    Button mBtnOrderMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When mIsAppReady is false nothing below runs, so the layout, views and button stay
        // unset.
        if (!mIsAppReady) return;
        setContentView(R.layout.activity_confirmation);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // The caller must put a serialized Order under "KEY_ORDER"; if the extra is missing, this
        // gives null and getId on the next line throws.
        Order order = (Order) getIntent().getSerializableExtra("KEY_ORDER");
        mTvOrderNumber.setText(getString(R.string.confirmation_order_number, order.getId()));
        mTvEmailMsg.setText(R.string.confirmation_email_msg);
        Store store = sPrinticularOrder.getStore();
        // Both conditions are needed: a pickup service with no store falls through to the delivery
        // text.
        if (sPrinticularOrder.getPrintService().isPickup() && store != null) {
            CharSequence eta = PlaceOrderActivity.pickupParse(this, store);
            // The store's name, address and city/state/postcode line fill the pickup string, and
            // the ETA follows on its own line; TextUtils.concat keeps any spans the ETA carries.
            mTvPickUp.setText(TextUtils.concat(getString(R.string.confirmation_pickup, store.getName(), store.getAddress(),
                    AddressUtils.INSTANCE.getStoreCityStatePostCodeString(store)), "\n", eta));
        } else {
            mTvPickUp.setText(R.string.confirmation_delivery);
        }
        mBtnOrderMore.setOnClickListener(v -> orderMore());
    }

    private void orderMore() {
        // The shared order is reset before the next screen starts, so that screen begins a new
        // order while keeping the photos.
        sPrinticularOrder.resetAndKeepPhotos();
        Intent intent = new Intent(this, AddPhotosActivity.class);
        // CLEAR_TOP removes the activities above an existing add-photos screen in the task, so
        // Back does not return into the finished order.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing also removes this screen when there was no add-photos screen to clear back to.
        finish();
    }

    @Override
    protected String getAnalyticsName() {
        return "ConfirmationScreen";
    }
}
