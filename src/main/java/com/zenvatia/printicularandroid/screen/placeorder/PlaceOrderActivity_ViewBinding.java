/*
 * Binds the views of PlaceOrderActivity's layout to the activity's fields and routes their events
 * to activity methods, then undoes that binding in unbind. The constructor looks up each view by
 * id under a root view with ButterKnife's Utils helpers, stores it in the matching activity field,
 * and attaches editor-action, focus and debounced click listeners that call back into the
 * activity. Each view that gets a listener is also kept in a field of this object, so unbind can
 * detach that listener after it has nulled the activity's fields. Binding happens once per
 * instance, and unbind may be called only once.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galvaren.picdrop.R;
import com.stripe.android.view.CardInputWidget;
import com.zenvatia.printicularandroid.ui.EditTextBackEvent;

/**
 * Implements ButterKnife's Unbinder, so whoever creates this object must keep it and call unbind
 * to release the activity's view references and detach the listeners set here.
 */
public class PlaceOrderActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that the
   * bindings were already cleared.
   */
  private PlaceOrderActivity target;

  /**
   * This field and the View fields below it each hold a view that received a listener, so unbind
   * can still reach those views after the matching activity fields have been set to null.
   */
  private View etNameView;

  private View etLastNameView;

  private View etAddressView;

  private View etAddressLineTwoView;

  private View etAddressZipView;

  private View etAddressCityView;

  private View etAddressStateView;

  private View etAddressCountryView;

  private View etEmailView;

  private View etPhoneView;

  private View etCouponView;

  private View btnAddCouponView;

  private View clPlaceOrderButtonView;

  private View ivRemoveCardView;

  /**
   * Uses the window's decor view as the root, so every id is searched in the whole window; call it
   * only after the activity's content view is set, or the required lookups fail and throw.
   */
  public PlaceOrderActivity_ViewBinding(PlaceOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes the root explicitly, so the same binding works against any view that contains this
   * layout; the final target is captured by every anonymous listener below.
   */
  public PlaceOrderActivity_ViewBinding(final PlaceOrderActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a typed field and a listener, so each lookup happens
    // once per id.
    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Ids come from two R classes: com.galvaren.picdrop.R, imported, and
    // com.zenvatia.printicularandroid.R, written out in full. Each reference has to use the class
    // that declares that id.
    target.mLlMainLayout = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_main_layout, "field 'mLlMainLayout'", LinearLayout.class);
    // findRequiredViewAsType throws instead of returning null when the id is absent or the view
    // has another type, so a layout change is caught here rather than as a later
    // NullPointerException.
    target.mTilName = Utils.findRequiredViewAsType(source, R.id.til_name, "field 'mTilName'", TextInputLayout.class);
    // The quoted text names the field and handler methods and only goes into the exception message
    // if the view is missing, so it should name the real members to keep that error readable.
    view = Utils.findRequiredView(source, R.id.et_name, "field 'mEtName', method 'saveUserDetails', and method 'onFocusChange'");
    // castView checks that the view found is an EditTextBackEvent before it is stored; a view of
    // another type makes it throw.
    target.mEtName = Utils.castView(view, R.id.et_name, "field 'mEtName'", EditTextBackEvent.class);
    // Kept so unbind can remove the editor-action and focus listeners set below from this exact
    // view.
    etNameView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Passes the TextView and action id to saveUserDetails and drops the KeyEvent; the boolean
        // it returns tells the TextView whether the action was consumed.
        return target.saveUserDetails(p0, p1);
      }
    });
    // Focus changes on the name field go to the same onFocusChange handler as the other contact
    // fields, so that handler must tell the fields apart by the view it receives.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // Forwards the view and its new focus state unchanged.
        target.onFocusChange(p0, p1);
      }
    });
    // Last name uses the same pairing as name: the TextInputLayout wrapper first, then the
    // EditTextBackEvent inside it with both listeners.
    target.mTilLastName = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.til_last_name, "field 'mTilLastName'", TextInputLayout.class);
    view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.et_last_name, "field 'mEtLastName', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtLastName = Utils.castView(view, com.zenvatia.printicularandroid.R.id.et_last_name, "field 'mEtLastName'", EditTextBackEvent.class);
    etLastNameView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The address, address line two, zip, city and state fields below repeat the pattern of the
    // name field: a required wrapper, a typed edit field, a saveUserDetails editor action and an
    // onFocusChange focus listener.
    target.mTilAddress = Utils.findRequiredViewAsType(source, R.id.til_address, "field 'mTilAddress'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_address, "field 'mEtAddress', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtAddress = Utils.castView(view, R.id.et_address, "field 'mEtAddress'", EditTextBackEvent.class);
    etAddressView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.mTilAddressLineTwo = Utils.findRequiredViewAsType(source, R.id.til_address_line_two, "field 'mTilAddressLineTwo'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_address_line_two, "field 'mEtAddressLineTwo', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtAddressLineTwo = Utils.castView(view, R.id.et_address_line_two, "field 'mEtAddressLineTwo'", EditTextBackEvent.class);
    etAddressLineTwoView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The zip field uses the same two handlers as the text fields; this class applies no input
    // type or format check of its own.
    target.mTilAddressZip = Utils.findRequiredViewAsType(source, R.id.til_address_zip, "field 'mTilAddressZip'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_address_zip, "field 'mEtAddressZip', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtAddressZip = Utils.castView(view, R.id.et_address_zip, "field 'mEtAddressZip'", EditTextBackEvent.class);
    etAddressZipView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.mTilAddressCity = Utils.findRequiredViewAsType(source, R.id.til_address_city, "field 'mTilAddressCity'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_address_city, "field 'mEtAddressCity', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtAddressCity = Utils.castView(view, R.id.et_address_city, "field 'mEtAddressCity'", EditTextBackEvent.class);
    etAddressCityView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.mTilAddressState = Utils.findRequiredViewAsType(source, R.id.til_address_state, "field 'mTilAddressState'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_address_state, "field 'mEtAddressState', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtAddressState = Utils.castView(view, R.id.et_address_state, "field 'mEtAddressState'", EditTextBackEvent.class);
    etAddressStateView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.mTilAddressCountry = Utils.findRequiredViewAsType(source, R.id.til_address_country, "field 'mTilAddressCountry'", TextInputLayout.class);
    // Country is the only contact field with no focus listener, only the editor action; unbind
    // matches this by clearing just its editor-action listener.
    view = Utils.findRequiredView(source, R.id.et_address_country, "field 'mEtAddressCountry' and method 'saveUserDetails'");
    target.mEtAddressCountry = Utils.castView(view, R.id.et_address_country, "field 'mEtAddressCountry'", EditTextBackEvent.class);
    etAddressCountryView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The same saveUserDetails handler as the other fields, so a keyboard action on country is
        // handled like one on any other contact field.
        return target.saveUserDetails(p0, p1);
      }
    });
    target.mTilEmail = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'mTilEmail'", TextInputLayout.class);
    // Email and phone get both listeners, like the name and address fields.
    view = Utils.findRequiredView(source, R.id.et_email, "field 'mEtEmail', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtEmail = Utils.castView(view, R.id.et_email, "field 'mEtEmail'", EditTextBackEvent.class);
    etEmailView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.mTilPhone = Utils.findRequiredViewAsType(source, R.id.til_phone, "field 'mTilPhone'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'mEtPhone', method 'saveUserDetails', and method 'onFocusChange'");
    target.mEtPhone = Utils.castView(view, R.id.et_phone, "field 'mEtPhone'", EditTextBackEvent.class);
    etPhoneView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.saveUserDetails(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The SMS frame and switch are bound here without listeners; this class attaches nothing to
    // react when the switch is toggled.
    target.mFlReceiveSms = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_receive_sms, "field 'mFlReceiveSms'", FrameLayout.class);
    target.mSwitchReceiveSms = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.switch_receive_sms, "field 'mSwitchReceiveSms'", Switch.class);
    target.mFlCoupon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_coupon, "field 'mFlCoupon'", FrameLayout.class);
    target.mTilCoupon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.til_coupon, "field 'mTilCoupon'", TextInputLayout.class);
    // The coupon field gets only an editor action, and it calls checkCoupon, not saveUserDetails,
    // so coupon entry follows its own path.
    view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.et_coupon, "field 'mEtCoupon' and method 'checkCoupon'");
    target.mEtCoupon = Utils.castView(view, com.zenvatia.printicularandroid.R.id.et_coupon, "field 'mEtCoupon'", EditTextBackEvent.class);
    etCouponView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // checkCoupon takes no arguments, so the view, action id and key event are all dropped,
        // and its boolean result decides whether the action counts as consumed.
        return target.checkCoupon();
      }
    });
    // The store section views are plain lookups with no listeners; they are resolved here only so
    // the activity can show, hide or fill them.
    target.mClStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.cl_store, "field 'mClStore'", ConstraintLayout.class);
    target.mLlDelivery = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_delivery, "field 'mLlDelivery'", LinearLayout.class);
    target.mProgressBarStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.progress_bar_store, "field 'mProgressBarStore'", ProgressBar.class);
    target.mTvStoreName = Utils.findRequiredViewAsType(source, R.id.tv_store_name, "field 'mTvStoreName'", TextView.class);
    target.mIvFlag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'mIvFlag'", ImageView.class);
    target.mTvFlag = Utils.findRequiredViewAsType(source, R.id.tv_flag, "field 'mTvFlag'", TextView.class);
    target.mTvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'mTvEdit'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
    target.mTvCityStateNPost = Utils.findRequiredViewAsType(source, R.id.tv_city_state_n_post, "field 'mTvCityStateNPost'", TextView.class);
    target.mTvPickupInfo = Utils.findRequiredViewAsType(source, R.id.tv_pickup_info, "field 'mTvPickupInfo'", TextView.class);
    target.mLlStoreLoading = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_store_loading, "field 'mLlStoreLoading'", LinearLayout.class);
    target.mLlNoStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_no_store, "field 'mLlNoStore'", LinearLayout.class);
    // The field name and the id differ, so search for this view by rv_order_item, not by the field
    // name.
    target.mRvLineItem = Utils.findRequiredViewAsType(source, R.id.rv_order_item, "field 'mRvLineItem'", RecyclerView.class);
    target.mScrollViewMain = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.scroll_view_main, "field 'mScrollViewMain'", ScrollView.class);
    // The add-coupon button is bound as a Button and gets a click listener, so this view needs a
    // local reference for unbind.
    view = Utils.findRequiredView(source, R.id.btn_add_coupon, "field 'mBtnCoupon' and method 'validateAndDisplayCouponInput'");
    target.mBtnCoupon = Utils.castView(view, R.id.btn_add_coupon, "field 'mBtnCoupon'", Button.class);
    btnAddCouponView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that come in before its posted
    // re-enable runs on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs only for the first click of a burst; the View argument is not passed on.
        target.validateAndDisplayCouponInput();
      }
    });
    // Stripe's CardInputWidget is looked up like any other view; the required lookup throws if the
    // layout holds a different widget type at this id.
    target.mCreditCardForm = Utils.findRequiredViewAsType(source, R.id.card_input_widget, "field 'mCreditCardForm'", CardInputWidget.class);
    target.mCbTnc = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.cb_tnc, "field 'mCbTnc'", CheckBox.class);
    // The place-order control is a ConstraintLayout used as a clickable area, so castView checks
    // for ConstraintLayout, not Button.
    view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.cl_place_order_button, "field 'mClPlaceOrderButton' and method 'validateAndPlaceOrder'");
    target.mClPlaceOrderButton = Utils.castView(view, com.zenvatia.printicularandroid.R.id.cl_place_order_button, "field 'mClPlaceOrderButton'", ConstraintLayout.class);
    clPlaceOrderButtonView = view;
    // Debounced so one quick double tap starts validateAndPlaceOrder once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateAndPlaceOrder();
      }
    });
    // These button-content views use ids named for pick-up while the fields are named for placing
    // an order, so match them by id.
    target.mTvPlaceOrderText = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_text, "field 'mTvPlaceOrderText'", TextView.class);
    target.mIvPlaceOrderLogo = Utils.findRequiredViewAsType(source, R.id.iv_pick_up_logo, "field 'mIvPlaceOrderLogo'", ImageView.class);
    target.mIvBtnChevron = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.iv_pick_up_chevron, "field 'mIvBtnChevron'", ImageView.class);
    target.tvStoreNameInBtn = Utils.findRequiredViewAsType(source, R.id.tv_store_name_in_btn, "field 'tvStoreNameInBtn'", TextView.class);
    target.mLlPayment = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment, "field 'mLlPayment'", LinearLayout.class);
    target.mLlCreditCardInput = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_credit_card_input, "field 'mLlCreditCardInput'", LinearLayout.class);
    target.mFlRememberCard = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_remember_card, "field 'mFlRememberCard'", FrameLayout.class);
    target.mSwitchRememberCard = Utils.findRequiredViewAsType(source, R.id.switch_remember_card, "field 'mSwitchRememberCard'", Switch.class);
    target.mLlMaskedCard = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_masked_card, "field 'mLlMaskedCard'", LinearLayout.class);
    target.mTvMaskedCardNumber = Utils.findRequiredViewAsType(source, R.id.tv_masked_card_number, "field 'mTvMaskedCardNumber'", TextView.class);
    // The remove-card icon is an ImageView with a click listener, and it also needs a local
    // reference so unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.iv_remove_card, "field 'mIvRemoveCard' and method 'removeSavedCard'");
    target.mIvRemoveCard = Utils.castView(view, R.id.iv_remove_card, "field 'mIvRemoveCard'", ImageView.class);
    ivRemoveCardView = view;
    // Debounced like the other click targets, so a double tap calls removeSavedCard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeSavedCard();
      }
    });
    target.mLlPaymentOptionContainer = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment_option_container, "field 'mLlPaymentOptionContainer'", LinearLayout.class);
    target.mLlPaymentOption = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment_option, "field 'mLlPaymentOption'", LinearLayout.class);
    target.mBtnPaymentOptionContent = Utils.findRequiredViewAsType(source, R.id.btn_payment_option_content, "field 'mBtnPaymentOptionContent'", Button.class);
    // The id pwg_button is bound as a RelativeLayout; a change of the root type in the layout
    // makes this lookup throw.
    target.mRlPayWithGoogleButton = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.pwg_button, "field 'mRlPayWithGoogleButton'", RelativeLayout.class);
    target.mClAddMoreCopies = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.add_more_copies, "field 'mClAddMoreCopies'", ConstraintLayout.class);
    // The copy-count buttons and quantity text are bound without listeners here, so their clicks
    // are wired outside this class.
    target.mIbAddCopies = Utils.findRequiredViewAsType(source, R.id.image_button_add_copies, "field 'mIbAddCopies'", ImageButton.class);
    target.mIbSubtractCopies = Utils.findRequiredViewAsType(source, R.id.image_button_subtract_copies, "field 'mIbSubtractCopies'", ImageButton.class);
    target.mTvAddMoreCopiesQuantity = Utils.findRequiredViewAsType(source, R.id.text_view_add_more_copies_quantity, "field 'mTvAddMoreCopiesQuantity'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy is needed because the field is cleared on the next steps while the activity's
    // fields still have to be nulled through it.
    PlaceOrderActivity target = this.target;
    // target is null only after a previous unbind, so a second call fails loudly instead of
    // touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a nested or repeated call reaches the guard above.
    this.target = null;

    // Nulling each field drops the activity's references to the views; any activity code that
    // reads these fields after unbind gets null.
    target.mToolbar = null;
    target.mLlMainLayout = null;
    target.mTilName = null;
    target.mEtName = null;
    target.mTilLastName = null;
    target.mEtLastName = null;
    target.mTilAddress = null;
    target.mEtAddress = null;
    target.mTilAddressLineTwo = null;
    target.mEtAddressLineTwo = null;
    target.mTilAddressZip = null;
    target.mEtAddressZip = null;
    target.mTilAddressCity = null;
    target.mEtAddressCity = null;
    target.mTilAddressState = null;
    target.mEtAddressState = null;
    target.mTilAddressCountry = null;
    target.mEtAddressCountry = null;
    target.mTilEmail = null;
    target.mEtEmail = null;
    target.mTilPhone = null;
    target.mEtPhone = null;
    target.mFlReceiveSms = null;
    target.mSwitchReceiveSms = null;
    target.mFlCoupon = null;
    target.mTilCoupon = null;
    target.mEtCoupon = null;
    target.mClStore = null;
    target.mLlDelivery = null;
    target.mProgressBarStore = null;
    target.mTvStoreName = null;
    target.mIvFlag = null;
    target.mTvFlag = null;
    target.mTvEdit = null;
    target.mTvAddress = null;
    target.mTvCityStateNPost = null;
    target.mTvPickupInfo = null;
    target.mLlStoreLoading = null;
    target.mLlNoStore = null;
    target.mRvLineItem = null;
    target.mScrollViewMain = null;
    target.mBtnCoupon = null;
    target.mCreditCardForm = null;
    target.mCbTnc = null;
    target.mClPlaceOrderButton = null;
    target.mTvPlaceOrderText = null;
    target.mIvPlaceOrderLogo = null;
    target.mIvBtnChevron = null;
    target.tvStoreNameInBtn = null;
    target.mLlPayment = null;
    target.mLlCreditCardInput = null;
    target.mFlRememberCard = null;
    target.mSwitchRememberCard = null;
    target.mLlMaskedCard = null;
    target.mTvMaskedCardNumber = null;
    target.mIvRemoveCard = null;
    target.mLlPaymentOptionContainer = null;
    target.mLlPaymentOption = null;
    target.mBtnPaymentOptionContent = null;
    target.mRlPayWithGoogleButton = null;
    target.mClAddMoreCopies = null;
    target.mIbAddCopies = null;
    target.mIbSubtractCopies = null;
    target.mTvAddMoreCopiesQuantity = null;

    ((TextView) etNameView).setOnEditorActionListener(null);
    // The anonymous listeners hold the captured target, so leaving them attached would keep the
    // views calling into the activity after unbind.
    etNameView.setOnFocusChangeListener(null);
    etNameView = null;
    ((TextView) etLastNameView).setOnEditorActionListener(null);
    etLastNameView.setOnFocusChangeListener(null);
    etLastNameView = null;
    ((TextView) etAddressView).setOnEditorActionListener(null);
    etAddressView.setOnFocusChangeListener(null);
    etAddressView = null;
    ((TextView) etAddressLineTwoView).setOnEditorActionListener(null);
    etAddressLineTwoView.setOnFocusChangeListener(null);
    etAddressLineTwoView = null;
    ((TextView) etAddressZipView).setOnEditorActionListener(null);
    etAddressZipView.setOnFocusChangeListener(null);
    etAddressZipView = null;
    ((TextView) etAddressCityView).setOnEditorActionListener(null);
    etAddressCityView.setOnFocusChangeListener(null);
    etAddressCityView = null;
    ((TextView) etAddressStateView).setOnEditorActionListener(null);
    etAddressStateView.setOnFocusChangeListener(null);
    etAddressStateView = null;
    ((TextView) etAddressCountryView).setOnEditorActionListener(null);
    // Only the editor-action listener was set on the country field, so only that one is cleared
    // before the reference is dropped.
    etAddressCountryView = null;
    ((TextView) etEmailView).setOnEditorActionListener(null);
    etEmailView.setOnFocusChangeListener(null);
    etEmailView = null;
    ((TextView) etPhoneView).setOnEditorActionListener(null);
    etPhoneView.setOnFocusChangeListener(null);
    etPhoneView = null;
    ((TextView) etCouponView).setOnEditorActionListener(null);
    // The coupon field had just an editor-action listener, so no focus listener is cleared for it.
    etCouponView = null;
    // Removing each click listener detaches the debounced handlers, so the captured activity is no
    // longer reachable from these views.
    btnAddCouponView.setOnClickListener(null);
    btnAddCouponView = null;
    clPlaceOrderButtonView.setOnClickListener(null);
    clPlaceOrderButtonView = null;
    ivRemoveCardView.setOnClickListener(null);
    // The last local view reference is dropped, so this object keeps no views after unbind
    // returns.
    ivRemoveCardView = null;
  }
}
