/*
 * The home screen. It shows a tab for each EnumSourceType and a cart strip that mirrors the shared
 * order's items. Photos enter and leave the cart through togglePhoto, and products through
 * addToCartPublishProcessor. Every change rebuilds the cart strip from the order. The pickup and
 * delivery buttons each choose a print service from the current country's default settings, store
 * it on the order, and open the size screen. When the cart is empty, or the chosen service is not
 * among those the order offers, a snackbar is shown instead.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.settings.IPrintServiceSettings;
import com.zenvatia.printicularandroid.ui.ButtonInflater;
import com.zenvatia.printicularandroid.ui.DeliveryWarningViewHolder;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.processors.PublishProcessor;

/**
 * The home screen: a tab per photo source and per kind of fixed product, the cart strip, and the
 * pickup and delivery buttons that go on with the cart.
 */
public class AddPhotosActivity extends DynamicLinkActivity implements SourceTabChanger {
    /**
     * Tabs follow the enum's declaration order, so a tab's position equals the index of its type
     * in this list.
     */
    private static final List<EnumSourceType> TABS = Arrays.asList(EnumSourceType.values());

    @BindView(R.id.cl_root)
    ConstraintLayout mClRoot;
    @BindView(com.galvaren.picdrop.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager2 mViewpager;
    @BindView(R.id.rv_cart)
    RecyclerView mRvCart;
    @BindView(R.id.tx_cart_title)
    TextView mTxCartTitle;
    @BindView(R.id.tv_empty_cart_message)
    TextView mTvEmptyCartMessage;
    @BindView(R.id.cl_pick_up_button)
    ConstraintLayout mClPickUpButton;
    @BindView(com.galvaren.picdrop.R.id.tv_pick_up_text)
    TextView mTvPickUpText;
    @BindView(com.galvaren.picdrop.R.id.iv_pick_up_logo)
    ImageView mIvPickUpLogo;
    @BindView(com.galvaren.picdrop.R.id.tv_store_name_in_btn)
    TextView mTvStoreNameInBtn;
    @BindView(R.id.btn_delivery)
    Button mBtnDelivery;

    /**
     * Subscribed in onStart. A product emitted while nothing is subscribed is dropped.
     */
    public final PublishProcessor<IProduct> addToCartPublishProcessor = PublishProcessor.create();
    /**
     * Created with no list; updateCart supplies the photos.
     */
    private final PhotoRvAdapter mCartAdapter = new PhotoRvAdapter(null, R.layout.item_cart_photo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports the app is not ready, onCreate returns before the layout
        // is set or any view is bound.
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_add_photos);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        mViewpager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                EnumSourceType type = TABS.get(position);
                // Only these three types show a product grid; every other type shows photos from
                // its source.
                if (type == EnumSourceType.STICKERS || type == EnumSourceType.GIFTS || type == EnumSourceType.VOUCHER) {
                    return ProductGridFragment.Companion.newInstance(type, type.name());
                }
                return PhotoGridFragment.newInstance(type);
            }

            @Override
            public int getItemCount() {
                return TABS.size();
            }
        });
        new TabLayoutMediator(mTabLayout, mViewpager, (tab, position) -> tab.setText(TABS.get(position).getTitleRes())).attach();
        mRvCart.setAdapter(mCartAdapter);

        // The current country's settings decide which buttons appear and which service id each
        // button uses.
        IPrintServiceSettings settings = GeneralUtils.getCurrentCountry(this).getDefaultPrintServiceSettings();
        ButtonInflater.setConfirmOrderButtons(this, mTracker, sPrinticularOrder, mClPickUpButton, mBtnDelivery,
                mTvPickUpText, mIvPickUpLogo, mTvStoreNameInBtn);
        mClPickUpButton.setVisibility(settings.isPickupAvailable() ? View.VISIBLE : View.GONE);
        mBtnDelivery.setVisibility(settings.isDeliveryAvailable() ? View.VISIBLE : View.GONE);
        // Pickup is refused while any item can only be delivered; the warning lists those items
        // instead.
        mClPickUpButton.setOnClickListener(v -> {
            if (sPrinticularOrder.hasDeliveryOnlyProduct()) {
                showDeliveryWarning();
            } else {
                goOnWith(settings.getPreferredPickupPrintServiceId());
            }
        });
        mBtnDelivery.setOnClickListener(v -> goOnWith(settings.getDeliveryPrintServiceId()));
    }

    /**
     * The home screen opens with an empty cart too.
     */
    @Override
    protected boolean isAppDataReady() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each emitted product toggles its order item in or out of the cart.
        mCompositeDisposable.add(addToCartPublishProcessor.subscribe(this::toggleProduct));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle and activity results are forwarded so PhotoKit sees this activity's resumes
        // and results.
        PhotoKit.shared().onResume(this);
        // The order is shared with other screens, so the cart is rebuilt on every resume to show
        // their changes.
        updateCart();
        // A redirecting promo opened on another screen is shown here.
        if (sPrinticularOrder.shouldShowPromoDialog() && sPrinticularOrder.getPromo() != null) {
            showPromoDialog(sPrinticularOrder.getPromo(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoKit.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getAnalyticsName() {
        return "AddPhotosScreen";
    }

    @Override
    public void changeSource(EnumSourceType sourceType) {
        // Every EnumSourceType has a tab, so the index found is that type's tab position.
        mViewpager.setCurrentItem(TABS.indexOf(sourceType));
    }

    /**
     * Puts the photo in the cart, or takes it out when it is there.
     */
    void togglePhoto(Photo photo) {
        // Compares with photo.equals, so an item whose photo is null never matches. With a cart of
        // [A, B], toggling B leaves [A], and then toggling C gives [A, C].
        List<OrderItem> items = sPrinticularOrder.getOrderItems();
        for (OrderItem item : items) {
            if (photo.equals(item.getPhoto())) {
                items.remove(item);
                updateCart();
                // Returning right after the removal stops the loop before it steps over the
                // changed list.
                return;
            }
        }
        items.add(new OrderItem(photo));
        updateCart();
    }

    private void toggleProduct(IProduct product) {
        List<OrderItem> items = sPrinticularOrder.getOrderItems();
        // When the product already has an order item, it is removed; otherwise a new item is
        // appended.
        OrderItem item = ProductRvAdapter.findOrderItem(items, product);
        if (item != null) {
            items.remove(item);
        } else {
            items.add(new OrderItem(product));
        }
        updateCart();
    }

    private void updateCart() {
        // Adds one entry per order item, in order, so the strip keeps the order's item order.
        List<Photo> photos = new ArrayList<>();
        for (OrderItem item : sPrinticularOrder.getOrderItems()) {
            photos.add(item.getPhoto());
        }
        mCartAdapter.updateList(photos);
        // The empty-cart message shows only when the order has no items.
        mTvEmptyCartMessage.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the order's print service and opens the size screen.
     */
    private void goOnWith(Integer printServiceId) {
        // An empty cart stops here, before any print service is set on the order.
        if (sPrinticularOrder.getOrderItems().isEmpty()) {
            ErrorUtils.displaySnackBar(mClRoot, R.string.empty_cart_message);
            return;
        }
        for (PrintService printService : sPrinticularOrder.getAvailablePrintServices(this)) {
            // Ids are compared as strings. For 42, String.valueOf gives "42", which matches a
            // service whose id is "42". A null id becomes "null" and falls through to the general
            // error.
            if (printService.getId().equals(String.valueOf(printServiceId))) {
                sPrinticularOrder.setPrintService(printService);
                // The print service is set first, so the client print services are then set with
                // the chosen service already on the order.
                ClientPrintServiceUtils.setAvailableClientPrintServices(sPrinticularOrder.getAvailableClientPrintServices(), sPrinticularOrder);
                logPrintButtonClicked();
                startActivity(new Intent(this, ChooseSizeActivity.class));
                return;
            }
        }
        // Reached only when none of the available services has the requested id.
        ErrorUtils.displaySnackBar(mClRoot, R.string.error_general);
    }

    private void showDeliveryWarning() {
        List<String> names = new ArrayList<>();
        for (OrderItem item : sPrinticularOrder.getOrderItems()) {
            if (item.isDeliveryOnly()) {
                // Uses the first line item's product name, so each delivery-only item needs at
                // least one line item with a product.
                names.add(item.getLineItems().get(0).getProduct().getName());
            }
        }
        DeliveryWarningViewHolder holder = new DeliveryWarningViewHolder();
        // The close callback clears isShowingDialog before dismissing, keeping the flag in step
        // with the dialog.
        holder.initDialog(this, names, v -> {
            isShowingDialog = false;
            dialog.dismiss();
        });
        dialog = new MaterialDialog.Builder(this)
                .customView(holder.getView(), false)
                .tag(KEY_DELIVERY_DIALOG)
                .build();
        // The flag is set before show, so it is already true while the dialog is on screen.
        isShowingDialog = true;
        dialog.show();
    }
}
