/*
 * Runs the checkout screen for a print order. It collects contact details, and postal details when
 * the order is delivered or the print service asks for them, and saves them to a private
 * SharedPreferences file so they refill on return. For pickup orders it shows the chosen,
 * favourite or nearest store. Server dry runs of the order price it, check coupons and work out
 * freight. On placing, the work flows validateAndPlaceOrder, placeOrder, setTerritories when an
 * address is involved, decidePaymentMethod, then a Stripe, SimplyBlu or Google Pay token, then
 * submitOrder, which posts the order and opens the confirmation screen. State lives in the shared
 * sPrinticularOrder and in the screen's flags, which the dry-run callbacks update.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.material.textfield.TextInputLayout;
import com.galvaren.paymentsdk.SimplyBluPaymentController;
import com.galvaren.picdrop.R;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Payment;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.orderpayment.SimplyBluPayment;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.simplify.android.sdk.Simplify;
import com.simplify.android.sdk.SimplifySecure3DCallback;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputListener;
import com.stripe.android.view.CardInputWidget;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.PhoneNumberValidation;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;
import com.zenvatia.printicularandroid.ui.ButtonInflater;
import com.zenvatia.printicularandroid.ui.EditTextBackEvent;
import com.zenvatia.printicularandroid.ui.MyBounceInterpolator;
import com.zenvatia.printicularandroid.util.AddressUtils;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.LimitUtils;
import com.zenvatia.printicularandroid.util.OrderUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;
import com.zenvatia.printicularandroid.util.ProductUtils;
import com.zenvatia.printicularandroid.util.StateUtil;
import com.zenvatia.printicularandroid.util.UploadUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Also acts as the success listener for the last-known-location task, the back-key listener for
 * every EditTextBackEvent field, and the callback target for Simplify 3-D Secure results that
 * arrive through onActivityResult.
 */
public class PlaceOrderActivity extends DynamicLinkActivity implements OnSuccessListener<Location>,
        EditTextBackEvent.EditTextImeBackListener, SimplifySecure3DCallback {

    /**
     * Request code for the Google Pay sheet started by AutoResolveHelper; onActivityResult uses it
     * to route the returned PaymentData.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 999;
    /**
     * Request code for UploadActivity; a RESULT_OK coming back under it runs placeOrder again from
     * the start.
     */
    private static final int UPLOAD_REQUEST_CODE = 120;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.card_input_widget)
    CardInputWidget mCreditCardForm;
    @BindView(com.zenvatia.printicularandroid.R.id.scroll_view_main)
    ScrollView mScrollViewMain;
    @BindView(R.id.iv_flag)
    ImageView mIvFlag;
    @BindView(R.id.tv_flag)
    TextView mTvFlag;
    @BindView(R.id.tv_store_name)
    TextView mTvStoreName;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_city_state_n_post)
    TextView mTvCityStateNPost;
    @BindView(R.id.tv_pickup_info)
    TextView mTvPickupInfo;
    @BindView(R.id.tv_edit)
    TextView mTvEdit;
    @BindView(R.id.tv_pick_up_text)
    TextView mTvPlaceOrderText;
    @BindView(R.id.tv_store_name_in_btn)
    TextView tvStoreNameInBtn;
    @BindView(R.id.iv_pick_up_logo)
    ImageView mIvPlaceOrderLogo;
    @BindView(R.id.tv_masked_card_number)
    TextView mTvMaskedCardNumber;
    @BindView(R.id.iv_remove_card)
    ImageView mIvRemoveCard;
    @BindView(R.id.et_name)
    EditTextBackEvent mEtName;
    @BindView(R.id.et_email)
    EditTextBackEvent mEtEmail;
    @BindView(R.id.et_phone)
    EditTextBackEvent mEtPhone;
    @BindView(R.id.et_address)
    EditTextBackEvent mEtAddress;
    @BindView(R.id.et_address_line_two)
    EditTextBackEvent mEtAddressLineTwo;
    @BindView(R.id.et_address_zip)
    EditTextBackEvent mEtAddressZip;
    @BindView(R.id.et_address_city)
    EditTextBackEvent mEtAddressCity;
    @BindView(R.id.et_address_state)
    EditTextBackEvent mEtAddressState;
    @BindView(R.id.et_address_country)
    EditTextBackEvent mEtAddressCountry;
    @BindView(com.zenvatia.printicularandroid.R.id.iv_pick_up_chevron)
    ImageView mIvBtnChevron;
    @BindView(R.id.til_name)
    TextInputLayout mTilName;
    @BindView(R.id.til_email)
    TextInputLayout mTilEmail;
    @BindView(R.id.til_phone)
    TextInputLayout mTilPhone;
    @BindView(R.id.til_address)
    TextInputLayout mTilAddress;
    @BindView(R.id.til_address_line_two)
    TextInputLayout mTilAddressLineTwo;
    @BindView(R.id.til_address_zip)
    TextInputLayout mTilAddressZip;
    @BindView(R.id.til_address_city)
    TextInputLayout mTilAddressCity;
    @BindView(R.id.til_address_state)
    TextInputLayout mTilAddressState;
    @BindView(R.id.til_address_country)
    TextInputLayout mTilAddressCountry;
    @BindView(com.zenvatia.printicularandroid.R.id.et_last_name)
    EditTextBackEvent mEtLastName;
    @BindView(com.zenvatia.printicularandroid.R.id.til_last_name)
    TextInputLayout mTilLastName;

    @BindView(com.zenvatia.printicularandroid.R.id.progress_bar_store)
    ProgressBar mProgressBarStore;

    @BindView(com.zenvatia.printicularandroid.R.id.til_coupon)
    TextInputLayout mTilCoupon;
    @BindView(com.zenvatia.printicularandroid.R.id.et_coupon)
    EditTextBackEvent mEtCoupon;

    @BindView(R.id.btn_add_coupon)
    Button mBtnCoupon;

    @BindView(com.zenvatia.printicularandroid.R.id.ll_store_loading)
    LinearLayout mLlStoreLoading;

    @BindView(com.zenvatia.printicularandroid.R.id.ll_no_store)
    LinearLayout mLlNoStore;
    @BindView(com.zenvatia.printicularandroid.R.id.cl_store)
    ConstraintLayout mClStore;
    @BindView(com.zenvatia.printicularandroid.R.id.ll_masked_card)
    LinearLayout mLlMaskedCard;
    @BindView(com.zenvatia.printicularandroid.R.id.ll_credit_card_input)
    LinearLayout mLlCreditCardInput;
    @BindView(com.zenvatia.printicularandroid.R.id.ll_delivery)
    LinearLayout mLlDelivery;
    @BindView(com.zenvatia.printicularandroid.R.id.ll_payment)
    LinearLayout mLlPayment;
    @BindView(com.zenvatia.printicularandroid.R.id.ll_main_layout)
    LinearLayout mLlMainLayout;
    @BindView(com.zenvatia.printicularandroid.R.id.cl_place_order_button)
    ConstraintLayout mClPlaceOrderButton;
    @BindView(com.zenvatia.printicularandroid.R.id.pwg_button)
    RelativeLayout mRlPayWithGoogleButton;
    @BindView(R.id.rv_order_item)
    RecyclerView mRvLineItem;

    @BindView(com.zenvatia.printicularandroid.R.id.cb_tnc)
    CheckBox mCbTnc;

    @BindView(R.id.image_button_add_copies)
    ImageButton mIbAddCopies;

    @BindView(R.id.image_button_subtract_copies)
    ImageButton mIbSubtractCopies;

    @BindView(R.id.text_view_add_more_copies_quantity)
    TextView mTvAddMoreCopiesQuantity;

    @BindView(com.zenvatia.printicularandroid.R.id.add_more_copies)
    ConstraintLayout mClAddMoreCopies;

    @BindView(com.zenvatia.printicularandroid.R.id.switch_receive_sms)
    Switch mSwitchReceiveSms;

    @BindView(R.id.switch_remember_card)
    Switch mSwitchRememberCard;

    @BindView(R.id.btn_payment_option_content)
    Button mBtnPaymentOptionContent;

    @BindView(com.zenvatia.printicularandroid.R.id.ll_payment_option)
    LinearLayout mLlPaymentOption;

    @BindView(com.zenvatia.printicularandroid.R.id.ll_payment_option_container)
    LinearLayout mLlPaymentOptionContainer;

    @BindView(com.zenvatia.printicularandroid.R.id.fl_remember_card)
    FrameLayout mFlRememberCard;

    @BindView(com.zenvatia.printicularandroid.R.id.fl_coupon)
    FrameLayout mFlCoupon;

    @BindView(com.zenvatia.printicularandroid.R.id.fl_receive_sms)
    FrameLayout mFlReceiveSms;

    /**
     * Used for a single purpose: getLastLocation in startSearchByLocation, which feeds the
     * nearest-store search.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * False when the payment configuration is PayInStoreConfig. In that case the payment section
     * is hidden, validateCard is skipped, and submitOrder attaches no payment data.
     */
    private boolean mDoesRequirePayment;
    /**
     * Its concrete subclass chooses the payment path: StripeConfig enables Google Pay and the
     * remembered card, SimplyBluConfig uses the SimplyBlu tokenizer, and PayInStoreConfig needs no
     * payment.
     */
    private PaymentConfiguration paymentConfig;
    /**
     * Passed to every getOrderInstance call and used as the currency for the Google Pay
     * transaction and the SimplyBlu token request; setCountryAndCurrency refreshes it.
     */
    private String mCurrentCurrency;
    /**
     * Supplies the ISO country code for phone validation and formatting, for territory matching
     * and for the state picker; it is reloaded when the user picks another country.
     */
    private CountrySettings mCurrentCountry;

    /**
     * Replaced rather than mutated whenever quantities change or a coupon dry run returns server
     * line items; freight results update it in place through updateOrderInfo.
     */
    private LineItemRvAdapter mLineItemRvAdapter;

    /**
     * One-shot gate for the delayed bounce of the order button. onResume sets it to true and
     * startBounceButton clears it, so the bounce runs at most once per resume.
     */
    private boolean mDisplayButtonAnimation = true;
    /**
     * True when a Stripe customer id and the last four card digits are both saved for this print
     * service. submitOrder then sends the customer id instead of a fresh card token, and
     * validateCard skips the card form.
     */
    private boolean mIsUsingCustomerIdForPayment = false;
    /**
     * True while Google Pay is the selected payment option. checkUsingCustomerIdForPayment returns
     * early while it is set, so callers clear it before calling that method.
     */
    private boolean mIsUsingPayWithGoogle = false;
    // Set once a freight dry run has succeeded; placing a delivery order waits for it.
    private boolean mIsFreightChecked = false;

    /**
     * Created in initPayWithGoogle, which runs from onCreate only for StripeConfig; every Google
     * Pay call goes through this client.
     */
    private PaymentsClient mPaymentsClient;
    /**
     * Order total from the last successful dry run, freight and coupon included. It stays null
     * until a dry run succeeds; getOrderTotal then falls back to a local total, and
     * doesOrderValueEqualZero treats null as a non-zero amount.
     */
    private Double mOrderTotalWithFreight;

    /**
     * Holds the SimplyBlu card token while the 3-D Secure activity runs, so onSecure3DComplete can
     * submit it after the round trip.
     */
    private String simplyBluToken;

    /**
     * Overwritten in onCreate from the print service; the default true only applies if onCreate
     * returns early.
     */
    private boolean isPickup = true;
    /**
     * Set from the print service in onCreate; when true, freight dry runs are required before an
     * order can be placed.
     */
    private boolean isDelivery = false;
    /**
     * True for delivery or when the print service settings require a user address; it controls the
     * address section, its validation and whether territories are fetched before dry runs.
     */
    private boolean showUserAddress = false;
    /**
     * When true, the second address line joins the required fields in validation and in
     * checkIfFieldsAreFilled.
     */
    private boolean isUserAddressLineTwoRequired = false;
    /**
     * When true, the name field becomes a first-name field and a separate last-name field is shown
     * and required.
     */
    private boolean showLastNameInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports the app is not ready, no layout is set and nothing is
        // bound, so the rest of the setup is skipped.
        if (!mIsAppReady) return;
        setContentView(R.layout.activity_place_order);
        // Binding has to happen before any of the annotated view fields are touched below.
        ButterKnife.bind(this);
        // Loads country and currency before anything reads them; restoreUserDetails in onResume
        // formats the saved phone number with mCurrentCountry.
        setCountryAndCurrency();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Order flags are copied from the print service once; the dry-run and placement paths
        // branch on them throughout.
        isPickup = sPrinticularOrder.getPrintService().isPickup();
        isDelivery = sPrinticularOrder.getPrintService().isDelivery();
        PrintServiceSettings printServiceSettings = GeneralUtils.getPrintServiceSettings(this);
        showLastNameInput = printServiceSettings.isLastNameRequired();
        // A delivery order always shows the address section, whatever the print service settings
        // say.
        showUserAddress = isDelivery || printServiceSettings.isUserAddressRequired();
        isUserAddressLineTwoRequired = printServiceSettings.isUserAddressLineTwoRequired();
        paymentConfig = sPrinticularOrder.getPaymentConfig();
        // Any payment configuration other than PayInStoreConfig requires a payment step, including
        // a null configuration.
        mDoesRequirePayment = !(paymentConfig instanceof PayInStoreConfig);

        // The terms string holds HTML with two link placeholders; LinkMovementMethod makes those
        // links tappable inside the checkbox label.
        Spanned spanned = Html.fromHtml(getString(R.string.terms_and_services,
                getString(R.string.terms_link), getString(R.string.privacy_link)));
        mCbTnc.setText(spanned);
        mCbTnc.setMovementMethod(LinkMovementMethod.getInstance());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Every text field reports the keyboard back key to onImeBack, which saves and validates
        // the field and, for address fields, recomputes freight.
        mEtName.setOnEditTextImeBackListener(this);
        mEtLastName.setOnEditTextImeBackListener(this);
        mEtPhone.setOnEditTextImeBackListener(this);
        mEtEmail.setOnEditTextImeBackListener(this);
        mEtCoupon.setOnEditTextImeBackListener(this);

        mEtAddress.setOnEditTextImeBackListener(this);
        mEtAddressLineTwo.setOnEditTextImeBackListener(this);
        mEtAddressZip.setOnEditTextImeBackListener(this);
        mEtAddressCity.setOnEditTextImeBackListener(this);
        mEtAddressState.setOnEditTextImeBackListener(this);
        mEtAddressCountry.setOnEditTextImeBackListener(this);

        // The same place-order layout is passed in the pickup slot or the other slot depending on
        // isPickup, with null in the unused slot, so ButtonInflater styles it for the order type.
        ButtonInflater.setConfirmOrderButtons(this, mTracker, sPrinticularOrder,
                isPickup ? mClPlaceOrderButton : null,
                isPickup ? null : mClPlaceOrderButton,
                mTvPlaceOrderText, mIvPlaceOrderLogo, tvStoreNameInBtn);
        mIvBtnChevron.setVisibility(View.GONE);

        // With a separate last name, focus moves from first name to last name; otherwise it jumps
        // straight to email.
        if (showLastNameInput) {
            mTilName.setHint(getString(R.string.first_name_hint));
            mEtName.setNextFocusDownId(R.id.et_last_name);
            mTilLastName.setVisibility(View.VISIBLE);
        } else {
            mTilName.setHint(getString(R.string.name_hint));
            mEtName.setNextFocusDownId(R.id.et_email);
            mTilLastName.setVisibility(View.GONE);
        }

        if (!mDoesRequirePayment) {
            mLlPayment.setVisibility(View.GONE);
        } else {
            mLlPayment.setVisibility(View.VISIBLE);
        }

        // Google Pay is set up only for Stripe. For other configurations hidePayWithGoogle shows
        // the normal button and decides between the card form and the saved card.
        if (paymentConfig instanceof StripeConfig) {
            initPayWithGoogle();
        } else {
            hidePayWithGoogle();
        }

        // Remembering a card stores a Stripe customer id, so the switch is only offered with
        // StripeConfig.
        if (!(paymentConfig instanceof StripeConfig)) {
            mFlRememberCard.setVisibility(View.GONE);
        }

        // A null coupon flag counts as no coupons. The button is also hidden when promoUtils
        // enables the order's promo, because that coupon is applied automatically; INVISIBLE keeps
        // its layout space.
        Boolean hasCoupon = sPrinticularOrder.getPrintService().hasCoupon();
        if (hasCoupon == null || !hasCoupon ||
                promoUtils.shouldEnablePromo(this, sPrinticularOrder.getPromo())) {
            mBtnCoupon.setVisibility(View.INVISIBLE);
        } else {
            mBtnCoupon.setVisibility(View.VISIBLE);
        }

        // The SMS option is shown and switched on only when the print service explicitly supports
        // it; otherwise it is switched off, and submitOrder sends that false value.
        Boolean hasSmsNotification = sPrinticularOrder.getPrintService().hasSmsNotification();
        if (hasSmsNotification != null && hasSmsNotification) {
            mFlReceiveSms.setVisibility(View.VISIBLE);
            mSwitchReceiveSms.setChecked(true);
        } else {
            mFlReceiveSms.setVisibility(View.GONE);
            mSwitchReceiveSms.setChecked(false);
        }

        // The card widget collects no postal code, so the card's address zip depends only on the
        // widget.
        mCreditCardForm.setPostalCodeEnabled(false);
        mCreditCardForm.setPostalCodeRequired(false);
        mCreditCardForm.setCardInputListener(new CardInputListener() {
            @Override
            public void onCardComplete() {
            }

            @Override
            public void onExpirationComplete() {
            }

            // Once the CVC is complete the keyboard is hidden and focus moves to the coupon field,
            // the next input in the form.
            @Override
            public void onCvcComplete() {
                GeneralUtils.hideKeyboard(PlaceOrderActivity.this);
                mEtCoupon.requestFocus();
            }

            @Override
            public void onFocusChange(String s) {
            }
        });

        // Line items are drawn from the local cart first; dry runs later swap in server-priced
        // items.
        setupLineItemRecyclerView();
        setUpAddMoreCopies();
    }

    /**
     * Called on create and again after the user picks a country, so phone formatting, territory
     * matching and dry-run currency follow the new choice.
     */
    private void setCountryAndCurrency() {
        mCurrentCountry = GeneralUtils.getCurrentCountry(this);
        mCurrentCurrency = PrintServiceUtils.getCurrentCurrency(this, sPrinticularOrder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills only fields that are still empty, so text typed before leaving the screen
        // survives a return.
        restoreUserDetails();
        // May start a freight dry run and the button bounce when everything needed is already
        // filled.
        checkIfFieldsAreFilled();
        mDisplayButtonAnimation = true;
        // Re-reads the saved card on every resume, because another screen or an order may have
        // changed it.
        checkUsingCustomerIdForPayment();
        // Gives focus to the container so no text field takes focus and opens the keyboard on
        // resume.
        mLlMainLayout.requestFocus();

        // Invalid photos are removed from the cart. If none remain, the error dialog sends the
        // user back to add photos; otherwise only an analytics error is logged.
        boolean removedInvalidPhotos = removeInvalidPhotos();
        if (removedInvalidPhotos) {
            if (sPrinticularOrder.getOrderItems().size() <= 0) {
                mTracker.logError("rm_invalid_photo_all", getAnalyticsName() + ": all photos in cart are invalid and get removed");
                ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, getString(R.string.error_all_photo_invalid),
                        (dialog, which) -> goToAddPhotosActivity());
            } else {
                mTracker.logError("rm_invalid_photo", getAnalyticsName() + ": invalid photos get removed");
            }
        }

        // The promo coupon goes on the order before the background dry run, so the priced result
        // already includes it.
        addPromoCouponIfNeeded();
        checkCouponInBackground();
    }

    /**
     * Builds the adapter from the app's own line items with no server line items (null third
     * argument); submitDryRunOrderForCoupon later replaces it with server-priced items.
     */
    private void setupLineItemRecyclerView() {
        List<LineItem> lineItems = sPrinticularOrder.getAllLineItems();
        mLineItemRvAdapter = new LineItemRvAdapter(sPrinticularOrder,
                ProductUtils.INSTANCE.convertAppLineItemsToProductQtyMap(lineItems), null);
        mRvLineItem.setAdapter(mLineItemRvAdapter);
    }

    /**
     * The multiplier starts at 1 each time the screen is created; cart quantities are taken as the
     * one-copy baseline.
     */
    private void setUpAddMoreCopies() {
        mClAddMoreCopies.setVisibility(View.VISIBLE);
        setAddCopiesQuantityText(1);
        setAddMoreCopiesOnClickListneres();
    }

    /**
     * Both buttons read the current multiplier back from the label, change it, then rescale every
     * line item; the label is the only place the multiplier is kept.
     */
    private void setAddMoreCopiesOnClickListneres() {
        mIbAddCopies.setOnClickListener(view -> {
            int oldQuantity = getAddCopiesQuantityValue();
            int newQuantity = oldQuantity + 1;
            setAddCopiesQuantityText(newQuantity);
            adjustAddCopiesMultiplier(oldQuantity, newQuantity);
        });

        mIbSubtractCopies.setOnClickListener(view -> {
            int oldQuantity = getAddCopiesQuantityValue();
            int newQuantity = oldQuantity - 1;
            // Subtraction stops at 1, so the multiplier never reaches zero and the division in
            // adjustAddCopiesMultiplier never divides by zero.
            if (newQuantity > 0) {
                setAddCopiesQuantityText(newQuantity);
                adjustAddCopiesMultiplier(oldQuantity, newQuantity);
            }
        });
    }

    /**
     * Parses the label text after its first character, so the add_copies_quantity format must put
     * exactly one character before the number; for example a label of one symbol then 3 yields 3.
     */
    private int getAddCopiesQuantityValue() {
        return Integer.parseInt(mTvAddMoreCopiesQuantity.getText().toString().substring(1));
    }

    private void setAddCopiesQuantityText(int quantity) {
        mTvAddMoreCopiesQuantity.setText(String.format(Locale.getDefault(), getString(R.string.add_copies_quantity), quantity));
    }

    /**
     * Recovers each item's base quantity by dividing by the old multiplier, then multiplies by the
     * new one. For example, quantity 6 at multiplier 2 has base 3 and becomes 9 at multiplier 3.
     * Integer division is used, and no separate base quantity is stored.
     */
    private void adjustAddCopiesMultiplier(int oldMultiplier, int newMultipler) {
        for (LineItem item : sPrinticularOrder.getAllLineItems()) {
            item.setQuantity((item.getQuantity() / oldMultiplier) * newMultipler);
        }
        // After rescaling, the list is rebuilt, delivery freight is re-priced, the coupon dry run
        // repeats, and the quantity limit check shows its error; its result is ignored here, so
        // the new quantities stay.
        setupLineItemRecyclerView();
        if (isDelivery) {
            checkFreight(false);
        }
        checkCouponInBackground();
        LimitUtils.INSTANCE.doesExceedQuantityLimitAndDisplayError(this, sPrinticularOrder);
    }

    /**
     * Restores saved details into empty fields only, using the keys that saveUserDetails writes.
     * The phone is reformatted for the current country because it is stored normalized.
     */
    private void restoreUserDetails() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
        String name = sharedPreferences.getString("UserName", "");
        setTextWhenEmpty(mEtName, name);
        if (showLastNameInput) {
            String lastName = sharedPreferences.getString("LastName", "");
            setTextWhenEmpty(mEtLastName, lastName);
        }
        String email = sharedPreferences.getString("EmailAddress", "");
        setTextWhenEmpty(mEtEmail, email);
        String phone = sharedPreferences.getString("PhoneNumber", "");
        phone = getFormattedPhoneString(phone, mCurrentCountry.getCountryInfo().getCountryCode());
        setTextWhenEmpty(mEtPhone, phone);

        if (showUserAddress) {
            String addressLine1 = sharedPreferences.getString("AddressLineOne", "");
            setTextWhenEmpty(mEtAddress, addressLine1);

            String addressLine2 = sharedPreferences.getString("AddressLineTwo", "");
            setTextWhenEmpty(mEtAddressLineTwo, addressLine2);
            String postcode = sharedPreferences.getString("PostCode", "");
            setTextWhenEmpty(mEtAddressZip, postcode);

            String city = sharedPreferences.getString("City", "");
            setTextWhenEmpty(mEtAddressCity, city);

            // A saved state is restored for the US or Canada only if it matches that country's
            // list exactly; for other countries any saved text is accepted.
            String state = sharedPreferences.getString("State", "");
            //if us, and correct state, set state
            String[] states = getResources().getStringArray(R.array.state_names_us);
            String[] canadaProvinces = getResources().getStringArray(R.array.state_names_ca);
            boolean isUsCountry = GeneralUtils.getCurrentCountry(this).getCountryInfo().getCountryCode().equals("US");
            boolean isCaCountry = GeneralUtils.getCurrentCountry(this).getCountryInfo().getCountryCode().equals("CA");
            if ((containsElement(state, states) && isUsCountry) || (containsElement(state, canadaProvinces) && isCaCountry)) {
                setTextWhenEmpty(mEtAddressState, state);
            } else if (!isUsCountry && !isCaCountry) {
                setTextWhenEmpty(mEtAddressState, state);
            }
            // The state and country pickers are wired only when the address section is shown.
            setupStateField();
            setupCountryField();
        }
    }

    /**
     * Linear, case-sensitive exact match; a null state never matches a non-null element.
     */
    private boolean containsElement(String state, String[] elements) {
        for (String element : elements) {
            if (element.equals(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves any non-empty field untouched, so restored values never overwrite user input.
     */
    private void setTextWhenEmpty(EditText editText, String value) {
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setText(value, TextView.BufferType.NORMAL);
        }
    }

    /**
     * US and Canadian addresses get a list picker instead of typing. The field is made
     * non-focusable so a tap opens the dialog, and a pick saves through saveUserDetails with DONE,
     * which also runs freight validation.
     */
    private void setupStateField() {
        String countryCode = GeneralUtils.getCurrentCountry(this).getCountryInfo().getCountryCode().toLowerCase();
        int statesArrayId = -1;
        switch (countryCode) {
            case "us":
                statesArrayId = R.array.state_names_us;
                break;
            case "ca":
                statesArrayId = R.array.state_names_ca;
                break;
        }
        if (statesArrayId != -1) {
            mEtAddressState.setFocusable(false);
            int finalStatesArrayId = statesArrayId;
            mEtAddressState.setOnClickListener(view -> new MaterialDialog.Builder(this).items(finalStatesArrayId)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        mEtAddressState.setText(text);
                        saveUserDetails(mEtAddressState, EditorInfo.IME_ACTION_DONE);
                    }).show());
        }
        // For a US current country, any state text not in the US list is cleared, and the US
        // picker listener is installed using mCurrentCountry.
        if ("us".equalsIgnoreCase(mCurrentCountry.getCountryInfo().getCountryCode())) {
            validateUsState();
            mEtAddressState.setFocusable(false);
            mEtAddressState.setOnClickListener(view -> new MaterialDialog.Builder(this).items(R.array.state_names_us)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        mEtAddressState.setText(text);
                        saveUserDetails(mEtAddressState, EditorInfo.IME_ACTION_DONE);
                    }).show());
        }

    }

    /**
     * Clears the field when its text is not exactly one of the US state names, so only a picker
     * value can remain.
     */
    private void validateUsState() {
        Editable editable = mEtAddressState.getText();
        if (editable == null) {
            return;
        }
        String currentStateText = editable.toString();
        String[] states = getResources().getStringArray(R.array.state_names_us);
        if (!Arrays.asList(states).contains(currentStateText)) {
            mEtAddressState.setText("");
        }
    }

    /**
     * A country without sub-countries fixes the field to its own name and disables it. Otherwise
     * the field shows the saved country's name and opens a picker limited to getSubCountries.
     */
    private void setupCountryField() {
        if (!mCurrentCountry.getCountryInfo().isIncludeSubCountries()) {
            mEtAddressCountry.setEnabled(false);
            mEtAddressCountry.setText(mCurrentCountry.getCountryInfo().getCountryStringId());
        } else {
            mEtAddressCountry.setEnabled(true);
            String countryCode = GeneralUtils.getSavedCountryCode(this);
            List<Country> countries = Country.getAllCountries();
            for (Country country : countries) {
                if (country.getCode().equalsIgnoreCase(countryCode)) {
                    mEtAddressCountry.setText(country.getName());
                    break;
                }
            }
            List<Country> subCountries = getSubCountries(countries);
            mEtAddressCountry.setOnClickListener(view -> {
                CountryPicker picker = CountryPicker.newInstance("");

                picker.setCountriesList(subCountries);
                picker.setListener((name, pickedCountryCode, dialCode, flagDrawableResID) -> {
                    // The name is shown only when the picker returns both a name and a code; the
                    // country code is saved, and the follow-up steps run, either way.
                    if (name != null && !name.isEmpty() && pickedCountryCode != null && !pickedCountryCode.isEmpty()) {
                        mEtAddressCountry.setText(name);
                    }
                    GeneralUtils.saveCountryInfo(this, pickedCountryCode);
                    // Reloading country and currency before checkFreight makes the freight dry run
                    // use the new country for territory and currency.
                    setCountryAndCurrency();
                    checkFreight(false);
                    picker.dismiss();
                    validateFieldFilled(mTilAddressCountry);
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            });
        }
    }

    /**
     * With no sub-country list configured, every picker country except three fixed codes is
     * offered. Otherwise a country is kept when its upper-cased code occurs in the configured code
     * string; for example a string containing "GB,IE" keeps GB and IE. The result is sorted by
     * name.
     */
    @SuppressLint("DefaultLocale")
    private List<Country> getSubCountries(List<Country> countries) {
        List<Country> result = new ArrayList<>();
        String subCountryCodes = mCurrentCountry.getCountryInfo().getSubCountryCodes();
        if (subCountryCodes == null || subCountryCodes.isEmpty()) {
            result.addAll(countries);
            for (Iterator<Country> iterator = result.iterator(); iterator.hasNext(); ) {
                Country country = iterator.next();
                if (country.getCode().equalsIgnoreCase("AQ") ||
                        country.getCode().equalsIgnoreCase("IQ") ||
                        country.getCode().equalsIgnoreCase("SX")) {
                    iterator.remove();
                }
            }
        } else {
            for (Country country : countries) {
                if (mCurrentCountry.getCountryInfo()
                        .getSubCountryCodes()
                        .contains(country.getCode().toUpperCase())) {
                    result.add(country);
                }
            }
        }
        Collections.sort(result, new Country.NameComparator());
        return result;
    }

    /**
     * Shows the masked saved card when a customer id and last-four digits are both stored and the
     * config is Stripe; otherwise shows the card form. While Google Pay is selected it changes
     * nothing.
     */
    private void checkUsingCustomerIdForPayment() {
        if (mIsUsingPayWithGoogle) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
        String customerId = sharedPreferences.getString(getStripeCustomerIdKey(), null);
        String last4Digits = sharedPreferences.getString("Last4Digits", null);
        if (customerId != null && last4Digits != null && paymentConfig instanceof StripeConfig) {
            mIsUsingCustomerIdForPayment = true;
            mLlMaskedCard.setVisibility(View.VISIBLE);
            mLlCreditCardInput.setVisibility(View.GONE);
            mTvMaskedCardNumber.setText(getString(R.string.credit_card_placeholder, last4Digits));
        } else {
            mIsUsingCustomerIdForPayment = false;
            mLlCreditCardInput.setVisibility(View.VISIBLE);
            mLlMaskedCard.setVisibility(View.GONE);
        }
    }

    /**
     * Writing null to a SharedPreferences key removes it, so both saved-card keys are gone and the
     * card form returns.
     */
    @OnClick(R.id.iv_remove_card)
    public void removeSavedCard() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
        sharedPreferences.edit().putString(getStripeCustomerIdKey(), null).apply();
        sharedPreferences.edit().putString("Last4Digits", null).apply();
        mIsUsingCustomerIdForPayment = false;

        mLlMaskedCard.setVisibility(View.GONE);
        mLlCreditCardInput.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on keyboard actions for the listed fields and is also called directly: validators pass
     * IME_ACTION_UNSPECIFIED to save without validating again, focus loss passes NEXT, and the
     * state picker passes DONE. Empty values are not written, so clearing a field keeps its stored
     * value, except line two, which is always written. Returning false lets the keyboard's default
     * action, such as moving focus, still happen.
     */
    @OnEditorAction({R.id.et_name, R.id.et_last_name, R.id.et_email, R.id.et_phone, R.id.et_address,
            R.id.et_address_line_two, R.id.et_address_zip, R.id.et_address_city, R.id.et_address_state, R.id.et_address_country})
    public boolean saveUserDetails(TextView view, int action) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            view.clearFocus();
            GeneralUtils.hideKeyboard(PlaceOrderActivity.this);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
        // The country field has no case, so for it only the DONE keyboard handling and the coupon
        // check run.
        switch (view.getId()) {
            case R.id.et_name:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateName();
                }
                String name = getEditTextString(mEtName);
                if (!name.isEmpty()) {
                    sharedPreferences.edit().putString("UserName", name).apply();
                }
                break;
            case R.id.et_last_name:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateLastName();
                }
                String last = getEditTextString(mEtLastName);
                if (!last.isEmpty()) {
                    sharedPreferences.edit().putString("LastName", last).apply();
                }
                break;
            case R.id.et_email:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateEmail();
                }
                String email = getEditTextString(mEtEmail);
                if (!email.isEmpty()) {
                    sharedPreferences.edit().putString("EmailAddress", email).apply();
                }
                break;
            // The phone is validated on both NEXT and DONE, and it is stored in normalized form
            // because getEditTextString normalizes the phone field.
            case R.id.et_phone:
                if (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE) {
                    validatePhone();
                }
                String phone = getEditTextString(mEtPhone);
                if (!phone.isEmpty()) {
                    sharedPreferences.edit().putString("PhoneNumber", phone).apply();
                    startBounceButton();
                }
                break;
            case R.id.et_address:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateFieldFilled(mTilAddress);
                }
                String addressLineOne = getEditTextString(mEtAddress);
                if (!addressLineOne.isEmpty()) {
                    sharedPreferences.edit().putString("AddressLineOne", addressLineOne).apply();
                }
                break;
            // Line two is validated only when the print service requires it, and its value is
            // saved even when empty.
            case R.id.et_address_line_two:
                if (isUserAddressLineTwoRequired && (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE)) {
                    validateFieldFilled(mTilAddressLineTwo);
                }
                String addressLineTwo = getEditTextString(mEtAddressLineTwo);
                sharedPreferences.edit().putString("AddressLineTwo", addressLineTwo).apply();
                break;
            case R.id.et_address_zip:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateFieldFilled(mTilAddressZip);
                }
                String zip = getEditTextString(mEtAddressZip);
                if (!zip.isEmpty()) {
                    sharedPreferences.edit().putString("PostCode", zip).apply();
                }
                break;
            case R.id.et_address_city:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    validateFieldFilled(mTilAddressCity);
                }
                String city = getEditTextString(mEtAddressCity);
                if (!city.isEmpty()) {
                    sharedPreferences.edit().putString("City", city).apply();
                }
                break;
            case R.id.et_address_state:
                if (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE) {
                    validateFieldFilled(mTilAddressState);
                }
                String state = getEditTextString(mEtAddressState);
                if (!state.isEmpty()) {
                    sharedPreferences.edit().putString("State", state).apply();
                }
                // Finishing the state field is the point where the address is taken as complete,
                // so freight is validated and priced.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    validateAndDisplayFreight(false);
                }
                break;
        }
        // Every save ends with a background coupon dry run; that run returns at once until name,
        // email, phone and store are all present.
        checkCouponInBackground();
        return false;
    }

    /**
     * On focus the caret goes to the end; on blur it goes to the start, and the field is saved and
     * validated as if NEXT had been pressed. Leaving the state field also starts freight
     * validation.
     */
    @OnFocusChange({R.id.et_name, R.id.et_last_name, R.id.et_email, R.id.et_phone, R.id.et_address,
            R.id.et_address_line_two, R.id.et_address_zip, R.id.et_address_city, R.id.et_address_state})
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) view).setSelection(((EditText) view).length());
        } else {
            ((EditText) view).setSelection(0);
            saveUserDetails((EditText) view, EditorInfo.IME_ACTION_NEXT);
        }
        if (view.getId() == R.id.et_address_state && !hasFocus) {
            validateAndDisplayFreight(false);
        }
    }

    /**
     * The back key first closes the coupon input. For any other field it saves and validates the
     * text, and address fields also trigger freight validation.
     */
    @Override
    public void onImeBack(EditTextBackEvent editText, String text) {
        hideCouponInput();
        if (!editText.equals(mEtCoupon)) {
            saveUserDetails(editText, EditorInfo.IME_ACTION_NEXT);
        }
        if (editText.equals(mEtAddress) || editText.equals(mEtAddressLineTwo) || editText.equals(mEtAddressZip) ||
                editText.equals(mEtAddressCity) || editText.equals(mEtAddressState) || editText.equals(mEtAddressCountry)) {
            validateAndDisplayFreight(false);
        }
    }

    /**
     * Called on resume. When every required field is filled it re-prices freight for delivery and
     * schedules the bounce; a required but empty second address line stops it early.
     */
    private void checkIfFieldsAreFilled() {
        if (showUserAddress) {
            if (isUserAddressLineTwoRequired && getEditTextString(mEtAddressLineTwo).isEmpty()) {
                return;
            }
            if (!getEditTextString(mEtName).isEmpty() &&
                    !getEditTextString(mEtEmail).isEmpty() &&
                    !getEditTextString(mEtPhone).isEmpty() &&

                    !getEditTextString(mEtAddress).isEmpty() &&
                    !getEditTextString(mEtAddressZip).isEmpty() &&
                    !getEditTextString(mEtAddressCity).isEmpty() &&
                    !getEditTextString(mEtAddressState).isEmpty() &&
                    !getEditTextString(mEtAddressCountry).isEmpty()) {
                if (isDelivery) {
                    checkFreight(false);
                }
                startBounceButton();
            }
        } else {
            if (!getEditTextString(mEtName).isEmpty() &&
                    !getEditTextString(mEtEmail).isEmpty() &&
                    !getEditTextString(mEtPhone).isEmpty()) {
                startBounceButton();
            }
        }
    }

    /**
     * Requires name, email and phone and the one-shot flag. The bounce fires after 5 seconds on
     * the main thread, and the subscription is kept in mCompositeDisposable with the screen's
     * other subscriptions.
     */
    private void startBounceButton() {
        if (!getEditTextString(mEtName).isEmpty() &&
                !getEditTextString(mEtEmail).isEmpty() &&
                !getEditTextString(mEtPhone).isEmpty() &&
                mDisplayButtonAnimation) {
            mDisplayButtonAnimation = false;
            mCompositeDisposable.add(Completable.complete()
                    .delay(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            animateButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    }));
        }
    }

    /**
     * Bounces whichever order button is visible, preferring the normal place-order button over the
     * Google Pay button.
     */
    private void animateButton() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_bounce);
        animation.setInterpolator(new MyBounceInterpolator(0.2, 20));

        if (mClPlaceOrderButton.getVisibility() == View.VISIBLE) {
            mClPlaceOrderButton.startAnimation(animation);
        } else if (mRlPayWithGoogleButton.getVisibility() == View.VISIBLE) {
            mRlPayWithGoogleButton.startAnimation(animation);
        }
    }

    /**
     * For pickup, shows the loading state, then either the store already on the order or a store
     * search. Non-pickup orders hide all store views. The delivery section's final visibility
     * comes from showUserAddress alone.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isPickup) {
            mLlStoreLoading.setVisibility(View.VISIBLE);
            mClStore.setVisibility(View.INVISIBLE);
            mLlNoStore.setVisibility(View.GONE);
            mLlDelivery.setVisibility(View.GONE);
            Store orderStore = sPrinticularOrder.getStore();

            if (orderStore != null) {
                displayStore(orderStore);
            } else {
                startStoreSearching();
            }
        } else {
            mLlStoreLoading.setVisibility(View.GONE);
            mLlNoStore.setVisibility(View.GONE);
            mClStore.setVisibility(View.GONE);
        }
        if (showUserAddress) {
            mLlDelivery.setVisibility(View.VISIBLE);
        } else {
            mLlDelivery.setVisibility(View.GONE);
        }
    }

    /**
     * A favourite store with coordinates is tried first. Without one, the nearest store is found
     * from the device location.
     */
    private void startStoreSearching() {
        Store favouriteStore = GeneralUtils.getFavouriteStore(this);
        if (favouriteStore == null || !isStoreValid(favouriteStore)) {
            //search for the nearest store
            PlaceOrderActivityPermissionsDispatcher.startSearchByLocationWithPermissionCheck(this);
        } else {
            //check is favourite store exist now
            checkFavouriteStore(favouriteStore);
        }
    }

    /**
     * Asks only for the last known location, with no fresh location request; a null result ends in
     * the no-store state in onSuccess.
     */
    void startSearchByLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, this::onSuccess)
                .addOnFailureListener(this::onLocationFailure);
    }

    /**
     * Shows the no-store state plus a snackbar whose action lets the user grant the location
     * permission.
     */
    void showDeniedForLocation() {
        displayNoStore();
        ErrorUtils.displaySnackBarWithPermissionAction(this, mClPlaceOrderButton, R.string.msg_allow_location);
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            getNearestStore(location);
        } else {
            displayNoStore();
        }
    }

    private void onLocationFailure(@NonNull Exception e) {
        displayNoStore();
        mTracker.logError("failed_to_get_user_location", getAnalyticsName() + ": " + e.getMessage());
    }

    /**
     * Queries stores for this print service, product ids and retailers around the device. The
     * first result is taken as the nearest, stored with true as the second argument of setStore,
     * and displayed; an empty array or a failure shows the no-store state.
     */
    private void getNearestStore(@NonNull Location location) {
        PrintService printService = sPrinticularOrder.getPrintService();
        getSdk().getStores(Integer.valueOf(printService.getId()), sPrinticularOrder.getProductIdArray(),
                GeneralUtils.getPrintServiceSettings(this).getRetailerIds(),
                location.getLatitude(), location.getLongitude(),
                new PrinticularCallback<Store[]>() {
                    @Override
                    public void onSuccess(Store[] result) {
                        if (result.length > 0) {
                            Store nearestStore = result[0];
                            sPrinticularOrder.setStore(nearestStore, true);
                            displayStore(nearestStore);
                        } else {
                            displayNoStore();
                        }
                    }

                    @Override
                    public void onFailure(PrinticularSdkError error) {
                        displayNoStore();
                        ErrorUtils.displaySnackBar(mClPlaceOrderButton, error.getMsg());
                        mTracker.logError("failed_to_get_default_store", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
                    }
                });
    }

    /**
     * Coordinates are parsed as doubles; startStoreSearching calls this only after isStoreValid
     * has confirmed they are non-blank. The favourite is confirmed by searching around its own
     * position and matching ids, so the order gets the server's current Store object.
     */
    private void checkFavouriteStore(@NonNull Store favouriteStore) {
        double latitude = Double.parseDouble(favouriteStore.getLatitude());
        double longitude = Double.parseDouble(favouriteStore.getLongitude());

        PrintService printService = sPrinticularOrder.getPrintService();
        getSdk().getStores(Integer.valueOf(printService.getId()), sPrinticularOrder.getProductIdArray(),
                GeneralUtils.getPrintServiceSettings(this).getRetailerIds(),
                latitude, longitude,
                new PrinticularCallback<Store[]>() {
                    @Override
                    public void onSuccess(Store[] result) {
                        if (result.length > 0) {
                            for (Store store : result) {
                                if (store.getId().equals(favouriteStore.getId())) {
                                    sPrinticularOrder.setStore(store, false);
                                    displayStore(store);
                                    return;
                                }
                            }
                        }
                        // Reached when the results are empty or none has the favourite's id; both
                        // this and a failed search fall back to a location search.
                        mTracker.logError("failed_to_get_favourite_store", getAnalyticsName() +
                                ": Favourite store is not in the search result");
                        PlaceOrderActivityPermissionsDispatcher.startSearchByLocationWithPermissionCheck(PlaceOrderActivity.this);
                    }

                    @Override
                    public void onFailure(PrinticularSdkError error) {
                        mTracker.logError("failed_to_get_favourite_store", getAnalyticsName() + ": " +
                                error.getCode() + ", " + error.getMsg());
                        PlaceOrderActivityPermissionsDispatcher.startSearchByLocationWithPermissionCheck(PlaceOrderActivity.this);
                    }
                });
    }

    /**
     * Tapping the no-store panel opens the store search screen.
     */
    private void displayNoStore() {
        mLlNoStore.setOnClickListener(v -> goToStoreSearchActivity());
        mLlStoreLoading.setVisibility(View.INVISIBLE);
        mLlNoStore.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the store card and flags it as favourite first, then as nearest; the map and a
     * background coupon dry run follow, since a store is one of that dry run's prerequisites.
     */
    private void displayStore(Store store) {
        boolean singleRetailer = GeneralUtils.isSingleRetailer(this);
        // With isSingleRetailer true the card opens the store search screen; otherwise the edit
        // hint is hidden and the card cannot be clicked.
        if (singleRetailer) {
            mClStore.setOnClickListener(v -> goToStoreSearchActivity());
        } else {
            mTvEdit.setVisibility(View.INVISIBLE);
            mClStore.setOnClickListener(null);
            mClStore.setClickable(false);
        }

        mTvStoreName.setText(store.getName());
        mTvAddress.setText(store.getAddress());
        mTvCityStateNPost.setText(AddressUtils.INSTANCE.getStoreCityStatePostCodeString(store));

        // An empty Spanned from pickupParse, for a missing or unparsable ETA, hides the pickup
        // info line.
        Spanned spanned = pickupParse(this, store);
        if (TextUtils.isEmpty(spanned)) {
            mTvPickupInfo.setVisibility(View.GONE);
        } else {
            mTvPickupInfo.setText(spanned);
            mTvPickupInfo.setVisibility(View.VISIBLE);
        }

        if (isFavouriteStore(store)) {
            setAsFavouriteStore();
        } else {
            if (sPrinticularOrder.isCurrentStoreNearest()) {
                setAsNearestStore();
            } else {
                mIvFlag.setVisibility(View.INVISIBLE);
                mTvFlag.setVisibility(View.INVISIBLE);
            }
        }

        mClStore.setVisibility(View.VISIBLE);
        mLlStoreLoading.setVisibility(View.INVISIBLE);
        mLlNoStore.setVisibility(View.INVISIBLE);

        handleMapDisplay(store, singleRetailer);
        checkCouponInBackground();
    }

    /**
     * Returns null when the layout has no map fragment with that id; hideMap and handleMapDisplay
     * check for that.
     */
    private SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
    }

    private void hideMap() {
        SupportMapFragment mapFragment = getMapFragment();
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Stores with blank coordinates get no map, and the map is hidden. Gestures are disabled so
     * the map acts as a fixed preview at zoom 16.
     */
    private void handleMapDisplay(Store store, boolean singleRetailer) {
        if (!isStoreValid(store)) {
            hideMap();
            return;
        }
        SupportMapFragment mapFragment = getMapFragment();
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(googleMap -> {

                LatLng location = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));

                MarkerOptions options = new MarkerOptions();
                options.position(location)
                        .title(store.getStoreType());
                options.snippet(store.getAddress());
                options.icon(BitmapDescriptorFactory.defaultMarker());
                googleMap.addMarker(options);

                googleMap.getUiSettings().setAllGesturesEnabled(false);
                // Returning true from the marker listener consumes the tap, so the map does not
                // run its default marker behaviour before store search opens.
                if (singleRetailer) {
                    googleMap.setOnMarkerClickListener(marker -> {
                        goToStoreSearchActivity();
                        return true;
                    });
                    googleMap.setOnMapClickListener(latLng -> goToStoreSearchActivity());
                } else {
                    googleMap.setOnMarkerClickListener(null);
                    googleMap.setOnMapClickListener(null);
                }

            });
        }
    }

    /**
     * Checks only that both coordinates are non-null and non-blank; it does not check that they
     * are numbers.
     */
    private boolean isStoreValid(Store store) {
        return store.getLatitude() != null && !store.getLatitude().trim().isEmpty()
                && store.getLongitude() != null && !store.getLongitude().trim().isEmpty();
    }

    private void setAsNearestStore() {
        mIvFlag.setVisibility(View.VISIBLE);
        mTvFlag.setVisibility(View.VISIBLE);
        mTvFlag.setText(R.string.tag_nearest);
    }

    private void setAsFavouriteStore() {
        mIvFlag.setVisibility(View.VISIBLE);
        mTvFlag.setVisibility(View.VISIBLE);
        mTvFlag.setText(R.string.tag_favourite);
    }

    private boolean isFavouriteStore(Store store) {
        Store favouriteStore = GeneralUtils.getFavouriteStore(this);
        return favouriteStore != null && store.getId().equals(favouriteStore.getId());
    }

    /**
     * Turns the store's pickup ETA into an HTML line that says today, tomorrow or a month-and-day
     * date, followed by the local time. A missing store or ETA gives an empty Spanned. A parse
     * failure leaves the text empty, so the result is also empty.
     */
    public static Spanned pickupParse(Context context, Store store) {
        String finalParseString = "";
        if (store == null || TextUtils.isEmpty(store.getPickUpEta())) {
            return Html.fromHtml("");
        }
        DateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", GeneralUtils.getCurrentLocale(context));
        DateFormat dateFormatForDate = new SimpleDateFormat("MMM dd", GeneralUtils.getCurrentLocale(context));
        Date date;
        try {
            date = dateFormat.parse(store.getPickUpEta());
            // Both sides are truncated to the start of their day, so only calendar days are
            // compared; times of day are ignored.
            DateTime stringDate = new DateTime(date).withTimeAtStartOfDay();
            DateTime currentDate = new DateTime().withTimeAtStartOfDay();
            DateTime tomorrowDate = new DateTime().withTimeAtStartOfDay().plusDays(1);

            // An ETA on an earlier day is also labelled today. For example, an ETA at 14:30 on the
            // next calendar day gives the tomorrow label with the time in "hh:mm a" form in the
            // app's locale.
            if (stringDate.isEqual(currentDate) || stringDate.isBefore(currentDate)) {
                finalParseString = context.getString(R.string.pickup_date, context.getString(R.string.today), timeFormat.format(date));
            } else if (stringDate.isEqual(tomorrowDate)) {
                finalParseString = context.getString(R.string.pickup_date, context.getString(R.string.tomorrow), timeFormat.format(date));
            } else {
                finalParseString = context.getString(R.string.pickup_date, dateFormatForDate.format(date), timeFormat.format(date));
            }
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return Html.fromHtml(finalParseString);
    }

    /**
     * Forwards the permission result to the generated dispatcher, which decides what happens after
     * a location permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlaceOrderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @SuppressWarnings("all")
    // Assumes that any name with more than one word will only be a full name
    private boolean isFullName(String name) {
        // Counts space-separated parts; "Ann Lee" gives 2 and passes, "Ann" gives 1 and fails.
        // validateName trims first, so trailing spaces do not count as a second word.
        return name.split(" ").length > 1;
    }

    /**
     * An empty name is an error. With a separate last-name field any first name passes; otherwise
     * at least two words are needed. A valid name is saved with IME_ACTION_UNSPECIFIED so
     * saveUserDetails does not validate it again.
     */
    private boolean validateName() {
        boolean isValid;
        String name = getEditTextString(mEtName).trim();
        if (name.isEmpty()) {
            mTilName.setErrorEnabled(true);
            mTilName.setError(getString(R.string.error_mandatory));
            isValid = false;
        } else if (showLastNameInput || isFullName(name)) {
            mTilName.setErrorEnabled(false);
            isValid = true;
            saveUserDetails(mEtName, EditorInfo.IME_ACTION_UNSPECIFIED);
        } else {
            mTilName.setErrorEnabled(true);
            mTilName.setError(getString(R.string.error_enter_first_and_last_name));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Always valid when the last-name field is hidden, so validateUserInfo can include it
     * unconditionally.
     */
    private boolean validateLastName() {
        if (!showLastNameInput) {
            return true;
        }
        boolean isValid;
        String lastName = getEditTextString(mEtLastName).trim();
        if (lastName.isEmpty()) {
            mTilLastName.setErrorEnabled(true);
            mTilLastName.setError(getString(R.string.error_mandatory));
            isValid = false;
        } else {
            mTilLastName.setErrorEnabled(false);
            isValid = true;
            saveUserDetails(mEtLastName, EditorInfo.IME_ACTION_UNSPECIFIED);
        }
        return isValid;
    }

    /**
     * Empty and malformed addresses get separate messages; the format check uses Android's
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean validateEmail() {
        boolean isValid;
        String email = getEditTextString(mEtEmail);
        if (email.isEmpty()) {
            mTilEmail.setErrorEnabled(true);
            mTilEmail.setError(getString(R.string.error_mandatory));
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mTilEmail.setErrorEnabled(true);
            mTilEmail.setError(getString(R.string.error_email_invalid));
            isValid = false;
        } else {
            mTilEmail.setErrorEnabled(false);
            isValid = true;
            saveUserDetails(mEtEmail, EditorInfo.IME_ACTION_UNSPECIFIED);
        }
        return isValid;
    }

    /**
     * Validates the normalized number against rules for the print service id and country code. On
     * success the field is rewritten in the formatted form, and later reads normalize it again.
     */
    private boolean validatePhone() {
        String errorString = null;
        String phone = getEditTextString(mEtPhone);
        if (phone.isEmpty()) {
            errorString = getString(R.string.error_mandatory);
        } else {
            // Assumes the print service id is numeric; a non-numeric id would make parseInt throw.
            int printServiceId = Integer.parseInt(sPrinticularOrder.getPrintService().getId());
            String isoCountryCode = mCurrentCountry.getCountryInfo().getCountryCode();
            boolean valid = PhoneNumberValidation.validate(printServiceId, isoCountryCode, phone);
            if (!valid) {
                errorString = getString(R.string.error_number_invalid);
            } else {
                mEtPhone.setText(getFormattedPhoneString(phone, isoCountryCode));
            }
        }
        boolean isValid;
        if (errorString != null) {
            mTilPhone.setErrorEnabled(true);
            mTilPhone.setError(errorString);
            isValid = false;
        } else {
            mTilPhone.setErrorEnabled(false);
            isValid = true;
            saveUserDetails(mEtPhone, EditorInfo.IME_ACTION_UNSPECIFIED);
        }
        return isValid;
    }

    /**
     * The codes ROW, EU and AFR are returned as typed. Other codes use the country-aware
     * PhoneNumberUtils formatter on API 21 and later, and the single-argument formatter before
     * that.
     */
    private String getFormattedPhoneString(String phone, String isoCountryCode) {
        if (!"ROW".equalsIgnoreCase(isoCountryCode) && !"EU".equalsIgnoreCase(isoCountryCode) && !"AFR".equalsIgnoreCase(isoCountryCode)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phone = PhoneNumberUtils.formatNumber(phone, isoCountryCode);
            } else {
                phone = PhoneNumberUtils.formatNumber(phone);
            }

        }
        return phone;
    }

    /**
     * Marks the layout with the mandatory error when its EditText is missing or its text is empty;
     * whitespace counts as filled because nothing is trimmed.
     */
    private boolean validateFieldFilled(TextInputLayout textInputLayout) {
        boolean isValid;
        EditText editText = textInputLayout.getEditText();
        if (editText == null || editText.getText().toString().isEmpty()) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getString(R.string.error_mandatory));
            isValid = false;
        } else {
            textInputLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Non-short-circuit & runs every check, so each empty address field shows its error at once;
     * line two is checked only when required.
     */
    private boolean validateUserInfoDelivery() {
        return validateFieldFilled(mTilAddress) &
                validateFieldFilled(mTilAddressZip) &
                validateFieldFilled(mTilAddressCity) &
                validateFieldFilled(mTilAddressState) &
                validateFieldFilled(mTilAddressCountry) &
                (!isUserAddressLineTwoRequired || validateFieldFilled(mTilAddressLineTwo));
    }

    /**
     * The & operators run all four contact validators, so every contact error shows together. The
     * cursor moves to the first error only when no address section is shown.
     */
    private boolean validateUserInfo(boolean moveCursorToError) {
        boolean validContacts = validatePhone() & validateEmail() & validateName() & validateLastName();
        if (showUserAddress) {
            boolean validDelivery = validateUserInfoDelivery();
            return validContacts && validDelivery;
        } else {
            if (moveCursorToError) {
                moveCursorToFirstErrorField();
            }
            return validContacts;
        }
    }

    /**
     * Picks the first field in error, top to bottom, and focuses it with the keyboard; the
     * last-name and country fields are not in this chain.
     */
    private void moveCursorToFirstErrorField() {
        TextInputLayout errorTextInputLayout = null;
        if (mTilName.isErrorEnabled()) {
            errorTextInputLayout = mTilName;
        } else if (mTilEmail.isErrorEnabled()) {
            errorTextInputLayout = mTilEmail;
        } else if (mTilPhone.isErrorEnabled()) {
            errorTextInputLayout = mTilPhone;
        } else if (mTilAddress.isErrorEnabled()) {
            errorTextInputLayout = mTilAddress;
        } else if (mTilAddressLineTwo.isErrorEnabled()) {
            errorTextInputLayout = mTilAddressLineTwo;
        } else if (mTilAddressZip.isErrorEnabled()) {
            errorTextInputLayout = mTilAddressZip;
        } else if (mTilAddressCity.isErrorEnabled()) {
            errorTextInputLayout = mTilAddressCity;
        } else if (mTilAddressState.isErrorEnabled()) {
            errorTextInputLayout = mTilAddressState;
        }
        if (errorTextInputLayout != null) {
            GeneralUtils.moveCursorToEndAndShowKeyboard(this, errorTextInputLayout);
        }
    }

    /**
     * Accepting ticks the checkbox and clicks the place-order button again, so the full validation
     * chain reruns. Declining or cancelling shows the terms error in a snackbar.
     */
    private void showTermsDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_terms_n_privacy_title)
                .content(R.string.dialog_terms_n_privacy_msg)
                .positiveText(R.string.dialog_terms_n_privacy_btn_positive)
                .onPositive((dialog, which) -> {
                    mCbTnc.setChecked(true);
                    mClPlaceOrderButton.callOnClick();
                })
                .negativeText(R.string.dialog_terms_n_privacy_btn_negative)
                .onNegative((dialog, which) -> ErrorUtils.displaySnackBar(mClPlaceOrderButton, R.string.error_terms_n_privacy))
                .cancelListener(dialog -> ErrorUtils.displaySnackBar(mClPlaceOrderButton, R.string.error_terms_n_privacy))
                .build()
                .show();
    }

    private void showStoreDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.dialog_no_store_msg)
                .positiveText(R.string.dialog_no_store_positive)
                .onPositive((dialog, which) -> goToStoreSearchActivity())
                .build()
                .show();

    }

    /**
     * Shared gate for freight, coupon and order placement: contact and address fields must be
     * valid, and a pickup order must have a store, or the store dialog opens.
     */
    private boolean validateOrderInfo() {
        if (!validateUserInfo(true)) {
            return false;
        }
        if (isPickup && sPrinticularOrder.getStore() == null) {
            showStoreDialog();
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh Address every time and replaces the order's address, which drops any
     * territory id set earlier. That is why each path that needs a territory calls setTerritories
     * after this. State names are converted to codes, and the country is carried only through the
     * territory id.
     */
    private void setAddressToPrinticularOrder() {
        Address address = new Address();
        if (showLastNameInput) {
            address.setFirstName(getEditTextString(mEtName).trim());
            address.setLastName(getEditTextString(mEtLastName).trim());
        } else {
            address.setName(getEditTextString(mEtName).trim());
        }
        address.setEmail(getEditTextString(mEtEmail));
        address.setPhone(getEditTextString(mEtPhone));
        if (showUserAddress) {

            address.setLine1(getEditTextString(mEtAddress));
            address.setLine2(getEditTextString(mEtAddressLineTwo));
            address.setPostcode(getEditTextString(mEtAddressZip));
            address.setCity(getEditTextString(mEtAddressCity));
            address.setState(StateUtil.INSTANCE.getStateCode(getEditTextString(mEtAddressState)));
        }
        sPrinticularOrder.setAddress(address);
    }

    /**
     * Freight is checked only when the order details validate, so invalid input shows field errors
     * instead of a failed dry run.
     */
    void validateAndDisplayFreight(boolean scrollToBottomOnComplete) {
        if (validateOrderInfo()) {
            checkFreight(scrollToBottomOnComplete);
        }
    }

    @OnClick(R.id.btn_add_coupon)
    void validateAndDisplayCouponInput() {
        if (validateOrderInfo()) {
            displayCouponInput();
        }
    }

    /**
     * Prefills the input with the coupon already on the order and puts the caret at its end.
     */
    private void displayCouponInput() {
        mFlCoupon.setVisibility(View.VISIBLE);
        mEtCoupon.setText(sPrinticularOrder.getCouponCode());

        mEtCoupon.setSelection(getEditTextString(mEtCoupon).length());
        mEtCoupon.requestFocus();

        GeneralUtils.showKeyboard(this);
    }

    private void hideCouponInput() {
        GeneralUtils.hideKeyboard(this);
        mFlCoupon.setVisibility(View.GONE);
    }

    /**
     * The back button closes an open coupon input before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mFlCoupon.getVisibility() == View.VISIBLE) {
            hideCouponInput();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the order's coupon code when the screen is destroyed, so a code entered here does not
     * stay on the order afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sPrinticularOrder.setCouponCode(null);
    }

    /**
     * Has only a success method; on failure setTerritories reports the error itself and the
     * caller's continuation never runs.
     */
    private interface TerritoriesCallback {
        void onSuccess(Territory[] territories);
    }

    /**
     * Fetches territories, writes the matching territory id into the order's current address, then
     * continues. On failure it shows an error dialog only when a progress dialog is showing, so
     * background checks fail without a dialog.
     */
    private void setTerritories(TerritoriesCallback callback) {
        getSdk().getTerritories(new PrinticularCallback<Territory[]>() {
            @Override
            public void onSuccess(Territory[] result) {
                assignTerritoryIdToOrder(result);
                callback.onSuccess(result);
                Timber.i("Territories call succeed");
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                if (dialog != null && dialog.isShowing()) {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, error.getMsg());
                }
                mTracker.logError("getting_territories_failed", getAnalyticsName() + ": "
                        + error.getCode() + ", " + error.getMsg());
                Timber.i("Territories call failed");
            }
        });
    }

    /**
     * Uses the first territory whose country code equals the current ISO code, exactly and
     * case-sensitively; with no match the address keeps no territory. The order's address must
     * already be set by setAddressToPrinticularOrder.
     */
    private void assignTerritoryIdToOrder(Territory[] territories) {
        String currentCountryIsoCode = mCurrentCountry.getCountryInfo().getCountryCode();
        for (Territory territory : territories) {
            if (territory.getCountryCode().equals(currentCountryIsoCode)) {
                sPrinticularOrder.getAddress().setTerritoryId(Integer.parseInt(territory.getId()));
                break;
            }
        }
    }

    @OnEditorAction({R.id.et_coupon})
    boolean checkCoupon() {
        if (!ErrorUtils.checkNetworkAndDisplayErrorDialogIfNeeded(this)) {
            return false;
        }
        showProgressDialog();
        setAddressToPrinticularOrder();
        Order orderToSubmit = sPrinticularOrder.getOrderInstance(mCurrentCurrency, false, false);
        if (isPickup && !showUserAddress) {
            submitDryRunOrderForCoupon(orderToSubmit, true);
        } else {
            setTerritories(territories -> submitDryRunOrderForCoupon(orderToSubmit, true));
        }
        return false;
    }

    /**
     * Puts the promo's coupon code on the order when promoUtils enables it for this order's promo
     * and print service.
     */
    private void addPromoCouponIfNeeded() {
        if (promoUtils.shouldEnablePromo(this, sPrinticularOrder.getPromo(), sPrinticularOrder.getPrintService())) {
            sPrinticularOrder.setCouponCode(sPrinticularOrder.getPromo().getCouponCode());
        }
    }

    /**
     * Silent dry run that refreshes prices and coupon state. It returns immediately unless name,
     * email and phone are filled and the order has a store.
     */
    void checkCouponInBackground() {
        if (TextUtils.isEmpty(mEtName.getText()) || TextUtils.isEmpty(mEtEmail.getText())
                || TextUtils.isEmpty(mEtPhone.getText()) || sPrinticularOrder.getStore() == null) {
            return;
        }
        setAddressToPrinticularOrder();
        Order orderToSubmit = sPrinticularOrder.getOrderInstance(mCurrentCurrency, false, false);
        if (isPickup && !showUserAddress) {
            submitDryRunOrderForCoupon(orderToSubmit, false);
        } else {
            setTerritories(territories -> submitDryRunOrderForCoupon(orderToSubmit, false));
        }
    }

    /**
     * The typed coupon wins over the order's stored one; for example, with "A" stored and an empty
     * input, "A" is submitted. On success the adapter is rebuilt from server line items, the
     * server total is cached, and the server's coupon code replaces the stored one. On failure the
     * stored code is cleared.
     */
    private void submitDryRunOrderForCoupon(Order orderToSubmit, boolean isCheckingCouponInput) {
        String couponCode = sPrinticularOrder.getCouponCode();
        String couponFromInput = getEditTextString(mEtCoupon);
        String couponToSubmit = couponFromInput.isEmpty() ? couponCode : couponFromInput;
        getSdk().postOrderDryRun(orderToSubmit, couponToSubmit, false, false, new PrinticularCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                mLineItemRvAdapter = new LineItemRvAdapter(sPrinticularOrder,
                        ProductUtils.INSTANCE.convertSdkLineItemsToProductQtyMap(result.getLineItems()), result.getLineItems());
                mLineItemRvAdapter.updateOrderInfo(result);
                mRvLineItem.setAdapter(mLineItemRvAdapter);

                mOrderTotalWithFreight = result.getTotal();
                sPrinticularOrder.setCouponCode(result.getCouponCode());

                if (isCheckingCouponInput) {
                    dismissDialog();
                    hideCouponInput();
                }
                // A zero total hides Google Pay and then the card form. hidePayWithGoogle can
                // reveal the card form through checkUsingCustomerIdForPayment, so the card form is
                // hidden after it.
                if (doesOrderValueEqualZero()) {
                    hidePayWithGoogle();
                    mLlCreditCardInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                if (isCheckingCouponInput) {
                    dismissDialog();
                    hideCouponInput();
                    ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, error.getMsg());
                }
                mTracker.logError("coupon_failed", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
                sPrinticularOrder.setCouponCode(null);
            }
        });
    }

    /**
     * Runs only for delivery. The address is set before the order instance is built so the dry run
     * carries it, and territories are fetched before the dry run. A progress dialog is shown only
     * when the call comes from placing the order.
     */
    private void checkFreight(boolean scrollViewBottomOnComplete) {
        if (isDelivery) {
            setAddressToPrinticularOrder();
            Order orderToSubmit = sPrinticularOrder.getOrderInstance(mCurrentCurrency, false, false);
            if (scrollViewBottomOnComplete) {
                showProgressDialog();
            }
            setTerritories(territories -> submitDryRunOrderForFreight(orderToSubmit, scrollViewBottomOnComplete));
        }
    }

    /**
     * On success the freight-inclusive total is cached, mIsFreightChecked is set, and the adapter
     * shows the new totals; when started from placing an order, the view scrolls to the bottom so
     * the total is visible. On failure the flag keeps its previous value.
     */
    private void submitDryRunOrderForFreight(Order orderToSubmit, boolean scrollViewBottomOnComplete) {
        getSdk().postOrderDryRun(orderToSubmit, sPrinticularOrder.getCouponCode(), false, false, new PrinticularCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                if (scrollViewBottomOnComplete) {
                    dismissDialog();
                    mScrollViewMain.fullScroll(View.FOCUS_DOWN);
                }
                mOrderTotalWithFreight = result.getTotal();
                mIsFreightChecked = true;
                mLineItemRvAdapter.updateOrderInfo(result);
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                mTracker.logError("gathering_fright_cost_failure", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
                if (scrollViewBottomOnComplete) {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this,
                            getString(R.string.error_cant_get_freight));
                }
            }
        });
    }

    /**
     * Card checks are skipped for a saved Stripe customer, Google Pay or a zero total. Otherwise
     * the Stripe widget must return a card that passes Card.validateCard.
     */
    private boolean validateCard() {
        if (mIsUsingCustomerIdForPayment || mIsUsingPayWithGoogle || doesOrderValueEqualZero()) {
            return true;
        }
        Card cardToCharge = mCreditCardForm.getCard();
        boolean isValid = cardToCharge != null && cardToCharge.validateCard();
        if (!isValid) {
            ErrorUtils.displaySnackBar(mClPlaceOrderButton, R.string.invalid_card_details);
        }
        return isValid;
    }

    /**
     * Gates run in order: order details, terms, card, quantity limit, then freight. When freight
     * has not been priced yet, a freight dry run starts and the user must tap again. The Google
     * Pay button calls this method too.
     */
    @OnClick(R.id.cl_place_order_button)
    void validateAndPlaceOrder() {
        logPrintButtonClicked();
        if (!validateOrderInfo()) {
            mTracker.logError("validate_failed_order_info", "Validate failed: order info is missing or not correct");
            return;
        }
        if (!mCbTnc.isChecked()) {
            mTracker.logError("validate_failed_terms", "Validate failed: terms and agreement is not checked");
            showTermsDialog();
            return;
        }
        if (mDoesRequirePayment && !validateCard()) {
            mTracker.logError("validate_failed_card", "Validate failed: card is invalidated");
            return;
        }
        if (LimitUtils.INSTANCE.doesExceedQuantityLimitAndDisplayError(this, sPrinticularOrder)) {
            mTracker.logError("exceed_qty_limit", "Validate failed: quantity exceeds the limit");
            return;
        }
        if (isDelivery && !mIsFreightChecked) {
            validateAndDisplayFreight(true);
            mTracker.logError("validate_failed_freight", "Validate failed: freight is not ready");
            return;
        }
        placeOrder();
    }

    /**
     * Checks the network, removes invalid photos and stops if none are left, and sends the user to
     * upload when images are not ready; a successful upload re-enters here. The address goes on
     * the order before territories are fetched and payment is chosen.
     */
    private void placeOrder() {
        if (!ErrorUtils.checkNetworkAndDisplayErrorDialogIfNeeded(this)) {
            mTracker.logError("network_not_available", getAnalyticsName());
            return;
        }

        boolean removedInvalidPhotos = removeInvalidPhotos();
        if (removedInvalidPhotos) {
            if (sPrinticularOrder.getOrderItems().size() <= 0) {
                mTracker.logError("rm_invalid_photo_checkout_all", getAnalyticsName() +
                        ": all photos in cart are invalid and get removed before checkout");
                ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, getString(R.string.error_all_photo_invalid),
                        (dialog, which) -> goToAddPhotosActivity());
                return;
            } else {
                mTracker.logError("rm_invalid_photo_checkout", getAnalyticsName() + ": invalid photos get removed before checkout");
            }
        }

        if (!UploadUtils.INSTANCE.isImageReady(sPrinticularOrder)) {
            goToUploadActivity();
            return;
        }
        showProgressDialog();
        setAddressToPrinticularOrder();

        if (isPickup && !showUserAddress) {
            if (mDoesRequirePayment) {
                decidePaymentMethod();
            } else {
                submitOrder(null);
            }
        } else {
            setTerritories(territories -> {
                if (mDoesRequirePayment) {
                    decidePaymentMethod();
                } else {
                    submitOrder(null);
                }
            });
        }
    }

    /**
     * Google Pay opens its sheet. A card order without a saved customer and with a non-zero total
     * is tokenized. Every other case submits with a null token, which for Stripe makes submitOrder
     * use the saved customer id.
     */
    private void decidePaymentMethod() {
        if (mIsUsingPayWithGoogle) {
            payWithGoogle();
        } else if (!mIsUsingCustomerIdForPayment && !doesOrderValueEqualZero()) {
            generateCardToken();
        } else {
            submitOrder(null);
        }
    }

    /**
     * A null card from the widget stops here with an error. Otherwise tokenization runs only when
     * the network check passes, through the provider that matches the payment config.
     */
    private void generateCardToken() {
        Card cardToCharge = mCreditCardForm.getCard();
        if (cardToCharge == null) {
            dismissDialog();
            ErrorUtils.displayGeneralErrorDialog(this,
                    R.string.error_credit_card_invalid);
            mTracker.logError("placing_order_failed", "cart is empty");
        } else {
            if (ErrorUtils.checkNetworkAndDisplayErrorDialogIfNeeded(this)) {
                if (paymentConfig instanceof StripeConfig) {
                    generateStripeCardToken(cardToCharge);
                } else if (paymentConfig instanceof SimplyBluConfig) {
                    generateSimplyBluCardToken(cardToCharge);
                } else {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(this, R.string.error_payment_method_not_supported);
                    mTracker.logError("placing_order_failed", "payment method is not supported");
                }
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Tokenizes the card with the print service's Stripe publishable key; the token id is passed
     * to submitOrder.
     */
    private void generateStripeCardToken(Card cardToCharge) {
        Stripe stripe = new Stripe(this, ClientPrintServiceUtils.getStripeKey(sPrinticularOrder));
        stripe.createCardToken(cardToCharge, new ApiResultCallback<Token>() {
            @Override
            public void onError(Exception error) {
                dismissDialog();
                ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, error.getMessage());
                mTracker.logError("placing_order_failed", "failed to generate credit card Stripe token");
                Timber.i("Stripe call failed");
            }

            @Override
            public void onSuccess(Token token) {
                submitOrder(token.getId());
                Timber.i("Stripe call succeed");
            }
        });
    }

    /**
     * Requests a SimplyBlu token on an io thread and handles it on the main thread. The "id" entry
     * is the token. When the result has the enrolment flag and it is true, the token is kept and
     * the Simplify 3-D Secure activity starts; its result returns through onActivityResult to the
     * onSecure3D callbacks. Otherwise the token is submitted at once.
     */
    private void generateSimplyBluCardToken(Card cardToCharge) {
        String simplyBluKey = ClientPrintServiceUtils.getSimplyBluKey(sPrinticularOrder);
        if (simplyBluKey == null) {
            dismissDialog();
            ErrorUtils.displayGeneralErrorDialog(this, R.string.error_general);
            mTracker.logError("placing_order_failed", "SimplyBlu token key is null");
            return;
        }

        SimplyBluPaymentController controller = new SimplyBluPaymentController(simplyBluKey);
        Disposable disposable = controller.getCardToken(
                cardToCharge.getNumber(),
                cardToCharge.getExpMonth().toString(),
                cardToCharge.getExpYear().toString(),
                cardToCharge.getCvc(),
                cardToCharge.getAddressZip(),
                getOrderTotal(),
                mCurrentCurrency,
                GeneralUtils.getPrinticularClientName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    String cardToken = String.valueOf(result.get("id"));
                    if (result.containsKey("card.secure3DData.isEnrolled")) {
                        boolean isEnrolled = (boolean) result.get("card.secure3DData.isEnrolled");
                        if (isEnrolled) {
                            simplyBluToken = cardToken;
                            Simplify.start3DSActivity(this, result);
                            return;
                        }
                    }
                    submitOrder(cardToken);
                }, this::handleSimplybluGeneratingCardTokenFailure);
        mCompositeDisposable.add(disposable);
    }

    /**
     * Closes progress and shows the tokenizer's error message; the order is not submitted.
     */
    private void handleSimplybluGeneratingCardTokenFailure(Throwable e) {
        dismissDialog();
        ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, e.getMessage());
        mTracker.logError("placing_order_failed", "failed to generate credit card SimplyBlu token");
        Timber.i("SimplyBlu call failed");
    }

    /**
     * The token parameter carries a Stripe, Google Pay or SimplyBlu token, or null. Stripe with a
     * token attaches it and asks for a customer when remember-card is on; Stripe without a token
     * attaches the saved customer id. SimplyBlu requires a token. Pay-in-store adds no payment
     * data.
     */
    private void submitOrder(String stripeToken) {
        Order orderToSubmit = sPrinticularOrder.getOrderInstance(mCurrentCurrency, true, false);
        orderToSubmit.setEnableSms(mSwitchReceiveSms.isChecked());
        if (mDoesRequirePayment) {
            if (paymentConfig instanceof StripeConfig) {
                if (stripeToken != null) {
                    orderToSubmit.setStripeToken(stripeToken);
                    if (mSwitchRememberCard.isChecked()) {
                        orderToSubmit.setStripeCreateCustomer(true);
                    }
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
                    String customerId = sharedPreferences.getString(getStripeCustomerIdKey(), null);
                    orderToSubmit.setStripeCustomerId(customerId);
                }
            } else if (paymentConfig instanceof SimplyBluConfig) {
                if (stripeToken == null) {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(this, R.string.error_general);
                    mTracker.logError("placing_order_failed", "SimplyBlu card token is null");
                    return;
                }
                Payment payment = new Payment();
                SimplyBluPayment simplyBluPayment = new SimplyBluPayment();
                simplyBluPayment.setToken(stripeToken);
                payment.setSimplyBluPayment(simplyBluPayment);
                orderToSubmit.setPayment(payment);
            } else {
                dismissDialog();
                ErrorUtils.displayGeneralErrorDialog(this, R.string.error_payment_method_not_supported);
                mTracker.logError("placing_order_failed", "unsupported payment method");
                return;
            }
        }
        getSdk().postOrder(orderToSubmit, sPrinticularOrder.getCouponCode(), true, new PrinticularCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                // A payable, non-zero order whose response does not confirm a charge (null counts
                // as not charged) is shown as an error and does not reach the confirmation screen.
                if (mDoesRequirePayment && (result.didCharge() == null || !result.didCharge()) && !doesOrderValueEqualZero()) {
                    Timber.e("Order didn't charge, please check server stripe setup");
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, getString(R.string.error_general));
                    mTracker.logError("failed_to_charge_delivery_order", getAnalyticsName() + ": failed to charge delivery order");
                } else {
                    Timber.i("!!!!!order done");
                    PrinticularApplication application = (PrinticularApplication) PlaceOrderActivity.this.getApplication();
                    AnalyticsTracker tracker = application.getAnalyticsTracker();
                    // After a successful order: the purchase is logged, the store becomes the
                    // favourite, the card may be saved, and a promo coupon is recorded and removed
                    // from the order before the confirmation screen opens.
                    tracker.logPurchase(sPrinticularOrder, result, GeneralUtils.getCurrentCountry(PlaceOrderActivity.this));
                    saveStoreAsFavourIfNeeded();
                    saveCardIfNeeded(result);
                    if (promoUtils.shouldEnablePromo(PlaceOrderActivity.this, result.getCouponCode(), sPrinticularOrder.getPromo())) {
                        promoUtils.addCouponToSharedPreferences(PlaceOrderActivity.this, result.getCouponCode());
                        promoUtils.createCouponFileLock(result.getCouponCode());
                        sPrinticularOrder.setPromo(null);
                    }

                    dismissDialog();
                    goToConfirmationActivity(result);
                }
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                dismissDialog();
                ErrorUtils.displayGeneralErrorDialog(PlaceOrderActivity.this, error.getMsg());
                mTracker.logError("placing_order_failed", getAnalyticsName() + ": "
                        + error.getCode() + ", " + error.getMsg());
            }
        });
    }

    /**
     * Each successful pickup order makes its store the favourite, which startStoreSearching tries
     * first next time.
     */
    private void saveStoreAsFavourIfNeeded() {
        Store store = sPrinticularOrder.getStore();
        if (store != null) {
            GeneralUtils.saveStoreAsFavour(this, store);
        }
    }

    /**
     * With remember-card on, the last four digits are saved when the card widget has a card, and
     * the customer id from the order response is saved under the print-service key. The masked
     * card only returns when both values exist.
     */
    private void saveCardIfNeeded(Order order) {
        if (!mDoesRequirePayment) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.galvaren.picdrop.userdetails", MODE_PRIVATE);
        if (mSwitchRememberCard.isChecked()) {
            if (mCreditCardForm.getCard() != null) {
                sharedPreferences.edit().putString("Last4Digits", mCreditCardForm.getCard().getLast4()).apply();
            }
            sharedPreferences.edit().putString(getStripeCustomerIdKey(), order.getStripeCustomerId()).apply();
        }
    }

    /**
     * Marks invalid fields with errors without moving the cursor before opening the store search
     * screen.
     */
    private void goToStoreSearchActivity() {
        validateUserInfo(false);
        Intent intent = new Intent(this, StoreSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result, so a successful upload resumes order placement through
     * onActivityResult.
     */
    private void goToUploadActivity() {
        Intent intent = new Intent(this, UploadActivity.class);
        startActivityForResult(intent, UPLOAD_REQUEST_CODE);
    }

    /**
     * Passes the server's order to the confirmation screen under the KEY_ORDER extra.
     */
    private void goToConfirmationActivity(Order order) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra("KEY_ORDER", order);
        startActivity(intent);
    }

    private void goToAddPhotosActivity() {
        Intent intent = new Intent(this, AddPhotosActivity.class);
        startActivity(intent);
    }

    /**
     * Creates the payments client for the environment from getPaymentEnvironment, then asks
     * whether Google Pay can be used on this device.
     */
    private void initPayWithGoogle() {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(getPaymentEnvironment()).build();
        mPaymentsClient = Wallet.getPaymentsClient(this, walletOptions);
        isReadyToPay();
    }

    /**
     * Asks about plain and tokenized cards. A true result shows Google Pay as the default option;
     * false or an ApiException hides it, and the exception's status code is logged.
     */
    private void isReadyToPay() {
        IsReadyToPayRequest request =
                IsReadyToPayRequest.newBuilder()
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .build();

        mPaymentsClient.isReadyToPay(request).addOnCompleteListener(task -> {
            try {
                Boolean result = task.getResult(ApiException.class);
                if (result != null && result) {
                    showPayWithGoogle();
                } else {
                    hidePayWithGoogle();
                }
            } catch (ApiException exception) {
                Timber.e(exception);
                mTracker.logError("pay_with_google_init_error", String.valueOf(exception.getStatusCode()));
                hidePayWithGoogle();
            }
        });
    }

    /**
     * The flag is cleared before checkUsingCustomerIdForPayment, which returns early while Google
     * Pay is selected, so the card form or masked card appears again.
     */
    private void hidePayWithGoogle() {
        mLlPaymentOptionContainer.setVisibility(View.GONE);
        mRlPayWithGoogleButton.setVisibility(View.GONE);
        mIsUsingPayWithGoogle = false;

        mClPlaceOrderButton.setVisibility(View.VISIBLE);
        checkUsingCustomerIdForPayment();
    }

    /**
     * Selects Google Pay: the option button shows only the Google Pay mark, the option menu is
     * wired, its own button replaces the place-order button, and both card views are hidden.
     */
    private void showPayWithGoogle() {
        mIsUsingPayWithGoogle = true;
        mLlPaymentOptionContainer.setVisibility(View.VISIBLE);
        mBtnPaymentOptionContent.setText(null);
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_googlepay_acceptancemark);
        mBtnPaymentOptionContent.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        setPaymentOptionMenu();

        mRlPayWithGoogleButton.setVisibility(View.VISIBLE);
        mRlPayWithGoogleButton.setOnClickListener(v -> validateAndPlaceOrder());

        mLlCreditCardInput.setVisibility(View.GONE);
        mLlMaskedCard.setVisibility(View.GONE);
        mClPlaceOrderButton.setVisibility(View.GONE);
    }

    /**
     * The popup switches between card and Google Pay; returning false leaves the menu's default
     * click handling in place.
     */
    private void setPaymentOptionMenu() {
        mLlPaymentOption.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this, mLlPaymentOption, Gravity.END);
            popup.getMenuInflater().inflate(R.menu.payment_menu, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_item_credit_card:
                        showCreditCardPay();
                        break;
                    case R.id.menu_item_pay_with_google:
                        showPayWithGoogle();
                        break;
                }
                return false;
            });
        });
    }

    /**
     * Keeps the option row visible so the user can switch back, and clears the Google Pay flag
     * before the saved-card check for the same reason as in hidePayWithGoogle.
     */
    private void showCreditCardPay() {
        mLlPaymentOptionContainer.setVisibility(View.VISIBLE);
        mBtnPaymentOptionContent.setText(R.string.payment_option_credit_card);
        mBtnPaymentOptionContent.setCompoundDrawables(null, null, null, null);

        mRlPayWithGoogleButton.setVisibility(View.GONE);
        mClPlaceOrderButton.setVisibility(View.VISIBLE);

        mIsUsingPayWithGoogle = false;
        checkUsingCustomerIdForPayment();
    }

    /**
     * A delivery order needs a freight-inclusive total before the sheet opens, because the sheet
     * shows a final price. AutoResolveHelper launches the sheet, and its result arrives under
     * LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    private void payWithGoogle() {
        if (isDelivery && mOrderTotalWithFreight == null) {
            dismissDialog();
            ErrorUtils.displayGeneralErrorDialog(this, getString(R.string.error_general));
            mTracker.logError("placing_order_failed_with_no_total", "total with freight is missing");
            return;
        }
        PaymentDataRequest request = createPaymentDataRequest();
        if (request != null) {
            AutoResolveHelper.resolveTask(mPaymentsClient.loadPaymentData(request),
                    this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Allows four card networks and asks Google Pay to tokenize through the Stripe gateway with
     * the print service's publishable key, so the returned token is a Stripe token that
     * onActivityResult parses.
     */
    private PaymentDataRequest createPaymentDataRequest() {
        PaymentDataRequest.Builder requestBuilder =
                PaymentDataRequest.newBuilder()
                        .setTransactionInfo(getTransactionInfo())
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .setShippingAddressRequired(false)
                        .setCardRequirements(
                                CardRequirements.newBuilder()
                                        .addAllowedCardNetworks(
                                                Arrays.asList(
                                                        WalletConstants.CARD_NETWORK_AMEX,
                                                        WalletConstants.CARD_NETWORK_DISCOVER,
                                                        WalletConstants.CARD_NETWORK_VISA,
                                                        WalletConstants.CARD_NETWORK_MASTERCARD))
                                        .build());
        PaymentMethodTokenizationParameters paymentMethodTokenizationParameters = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", ClientPrintServiceUtils.getStripeKey(sPrinticularOrder))
                .addParameter("stripe:version", "13.2.0")
                .build();
        requestBuilder.setPaymentMethodTokenizationParameters(paymentMethodTokenizationParameters);
        return requestBuilder.build();
    }

    /**
     * The price is marked final and uses getOrderTotal; String.valueOf turns 12.5 into "12.5".
     */
    private TransactionInfo getTransactionInfo() {
        double total = getOrderTotal();
        Timber.d("Pay with Google: Total: " + total + ", Currency: " + mCurrentCurrency);
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(String.valueOf(total))
                .setCurrencyCode(mCurrentCurrency)
                .build();
    }

    /**
     * Simplify gets the first chance to consume a 3-D Secure result. An upload result retries
     * placement, and a Google Pay result is unwrapped into a Stripe token and submitted. Each
     * missing piece, cancellation or error closes the progress dialog shown during placement.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Simplify 3DS handling
        if (Simplify.handle3DSResult(requestCode, resultCode, data, this)) {
            return;
        }
        switch (requestCode) {
            case UPLOAD_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    placeOrder();
                }
                break;
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        if (paymentData != null) {
                            showProgressDialog();
                            PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
                            if (paymentMethodToken != null) {
                                String rawString = paymentMethodToken.getToken();
                                Timber.i("raw response from pay with google received");
                                Token token = Token.fromString(rawString);
                                if (token != null) {
                                    Timber.i("token from pay with google received");
                                    submitOrder(token.getId());
                                } else {
                                    dismissDialog();
                                    mTracker.logError("placing_order_failed_with_google_pay", "stripe token is null");
                                    ErrorUtils.displayGeneralErrorDialog(this, getString(R.string.error_general));
                                }
                            } else {
                                dismissDialog();
                                mTracker.logError("placing_order_failed_with_google_pay", "payment method token is null");
                                ErrorUtils.displayGeneralErrorDialog(this, getString(R.string.error_general));
                            }
                        } else {
                            dismissDialog();
                            mTracker.logError("placing_order_failed_with_google_pay", "no payment data from intent");
                            ErrorUtils.displayGeneralErrorDialog(this, getString(R.string.error_general));
                        }
                        break;
                    case RESULT_CANCELED:
                        dismissDialog();
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        dismissDialog();
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        String errorMessage = "Unknown";
                        if (status != null) {
                            errorMessage = status.getStatusCode() + ", " + status.getStatusMessage();
                            Timber.e(errorMessage);
                        }
                        mTracker.logError("pay_with_google_token_error", errorMessage);
                        break;
                    default:
                        dismissDialog();
                }
                break;
        }
    }

    /**
     * Saved customer ids are scoped per print service; for example, print service id 7 uses the
     * key "StripeCustomerId:7".
     */
    private String getStripeCustomerIdKey() {
        return "StripeCustomerId:" + sPrinticularOrder.getPrintService().getId();
    }

    private int getPaymentEnvironment() {
        return WalletConstants.ENVIRONMENT_PRODUCTION;
    }

    /**
     * Prefers the server total from the last dry run and falls back to a locally computed total
     * for the current country.
     */
    private double getOrderTotal() {
        if (mOrderTotalWithFreight != null) {
            return mOrderTotalWithFreight;
        }
        return OrderUtils.INSTANCE.getTotal(GeneralUtils.getCurrentCountry(this), sPrinticularOrder);
    }

    /**
     * Null-tolerant reader; the phone field is always returned normalized, so saved prefs,
     * validation and the order address all see the normalized number.
     */
    private String getEditTextString(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        } else if (editText.getId() == R.id.et_phone) {
            return getEditTextNormalizedPhoneString(editText);
        } else {
            return editText.getText().toString();
        }
    }

    private String getEditTextNormalizedPhoneString(@NonNull EditText editText) {
        return PhoneNumberValidation.normalizeNumber(editText.getText().toString());
    }

    /**
     * Null means no dry run has priced the order yet and counts as not zero, so unpriced orders
     * still go through payment.
     */
    private boolean doesOrderValueEqualZero() {
        if (mOrderTotalWithFreight == null) {
            return false;
        }
        return mOrderTotalWithFreight == 0;
    }

    /**
     * Cancelling 3-D Secure ends placement with a payment-cancelled message.
     */
    @Override
    public void onSecure3DCancel() {
        handleSimplyblu3DFailure(getString(R.string.error_payment_cancel));
    }

    /**
     * On success the stored SimplyBlu token is submitted under a new progress dialog; a failed
     * verification ends placement with a general error.
     */
    @Override
    public void onSecure3DComplete(boolean success) {
        if (success) {
            showProgressDialog();
            submitOrder(simplyBluToken);
        } else {
            handleSimplyblu3DFailure(getString(R.string.error_general));
        }
    }

    @Override
    public void onSecure3DError(String message) {
        handleSimplyblu3DFailure(message);
    }

    /**
     * Closes progress and reports the 3-D Secure problem in a snackbar; the order is not
     * submitted.
     */
    private void handleSimplyblu3DFailure(String message) {
        dismissDialog();
        ErrorUtils.displaySnackBar(mClPlaceOrderButton, message);
        mTracker.logError("simplyblu_3d_failure", message);
    }

    /**
     * Used as the prefix of every analytics error message logged from this screen.
     */
    @Override
    protected String getAnalyticsName() {
        return "PlaceOrderScreen";
    }
}
