/*
 * Lets the user pick Google Pay or a credit card for the order, and shows either a card entry form
 * or a summary of a saved card. The chosen payment type, the validated card and the remember-card
 * flag are written into the shared PaymentInfoState. Saved card data is read, written and removed
 * through the presenter, using a private SharedPreferences file and, for the customer lookup and
 * deletion, the current order's print service id. Google Pay availability is checked
 * asynchronously, and the result shows or hides the payment option button. The presenter is
 * subscribed in onResume and unsubscribed in onPause.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardInputWidget
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PaymentInfoPresenter
import com.zenvatia.printicularandroid.util.GeneralUtils

class PaymentInfoFragment : BaseFragment(), PlaceOrderNewContract.PaymentInfoView {

    internal lateinit var paymentOptionButton: Button
    private lateinit var paymentOptionHeaderTextView: TextView
    private lateinit var cardInputWidget: CardInputWidget
    private lateinit var rememberCardSwitch: Switch
    private lateinit var rememberCardTextView: TextView
    private lateinit var cardIconImageView: ImageView
    private lateinit var savedCardTextView: TextView
    private lateinit var removeCardButton: ImageView
    private lateinit var presenter: PlaceOrderNewContract.PaymentInfoPresenter
    /**
     * Loaded in initView and placed as the right-hand drawable of the option button by both select
     * methods; it is null until initView loads it.
     */
    private var dropDownMenuIcon: Drawable? = null

    /**
     * Assigned through setOrderChangingEventListener.
     */
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_credit_card_info, container, false)
        // The presenter must exist before initView, because initView ends in
        // selectPaymentCreditCard or hideCardForm, and the credit card path reads saved details
        // through the presenter.
        initPresenter()
        initView(view)
        return view
    }

    /**
     * Intentionally a no-op; this view has nothing to refresh here.
     */
    override fun updateViews(showErrors: Boolean) = Unit

    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView(view: View) {
        paymentOptionHeaderTextView = view.findViewById(R.id.tv_payment_option_header)
        paymentOptionButton = view.findViewById(R.id.btn_payment_option_content)
        cardInputWidget = view.findViewById(R.id.card_input_widget)
        rememberCardTextView = view.findViewById(R.id.tv_remember_card)
        rememberCardSwitch = view.findViewById(R.id.switch_remember_card)
        // Fires on every checked change, so each toggle either saves the last four digits or
        // deletes the saved card.
        rememberCardSwitch.setOnCheckedChangeListener { _, _ -> toggleRememberCard() }
        cardIconImageView = view.findViewById(R.id.iv_saved_card_icon)
        savedCardTextView = view.findViewById(R.id.tv_masked_card_number)
        removeCardButton = view.findViewById(R.id.iv_remove_card)
        removeCardButton.setOnClickListener {
            // The delete runs before the restore below, so showCardFormAndRestoreSavedDetails
            // reads the preferences after the presenter has removed the card.
            onDeleteSavedCard()

            // after deleting the card, Google Pay needs to be hidden if SimplyBlu is enabled.
            resolveShowHidePayWithGoogle()

            // then the card form needs to be shown.
            showCardFormAndRestoreSavedDetails()
        }

        // The postal code field is both hidden and not required, so a card can validate without
        // it.
        cardInputWidget.setPostalCodeEnabled(false)
        cardInputWidget.setPostalCodeRequired(false)
        cardInputWidget.setCardInputListener(getCardInputListener())

        val cardInputTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        cardInputWidget.setCardNumberTextWatcher(cardInputTextWatcher)
        cardInputWidget.setExpiryDateTextWatcher(cardInputTextWatcher)
        cardInputWidget.setCvcNumberTextWatcher(cardInputTextWatcher)

        // Runs before the stored payment type is restored; with SimplyBlu on, it hides the option
        // button and may switch a stored Google Pay choice to credit card.
        resolveShowHidePayWithGoogle()

        dropDownMenuIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_menu_down)

        // Restores the previously chosen type from PaymentInfoState rather than from fragment
        // state, so the choice survives view recreation.
        if (PaymentInfoState.paymentType == PaymentInfoState.PaymentType.GOOGLE_PAY) {
            selectPaymentGooglePay()
        } else {
            selectPaymentCreditCard()
        }

        paymentOptionButton.setOnClickListener(PaymentOptionClickListener(this))
    }

    internal fun selectPaymentGooglePay() {
        // Text is cleared so the Google Pay logo on the left and the dropdown arrow on the right
        // are the button's only content.
        paymentOptionButton.text = null

        val googlePayLogo: Drawable? = ContextCompat.getDrawable(requireContext(),
            R.drawable.ic_googlepay_acceptancemark)
        paymentOptionButton.setCompoundDrawablesWithIntrinsicBounds(googlePayLogo, null,
            dropDownMenuIcon, null)

        PaymentInfoState.paymentType = PaymentInfoState.PaymentType.GOOGLE_PAY
        hideCardForm()
    }

    internal fun selectPaymentCreditCard() {
        // Credit card maps to one of two payment types. With useSimplyBlu true, the type becomes
        // SIMPLY_BLU; otherwise it becomes STRIPE.
        paymentOptionButton.setText(R.string.payment_option_credit_card)
        paymentOptionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownMenuIcon, null)

        PaymentInfoState.paymentType = if (PaymentInfoState.useSimplyBlu) {
            PaymentInfoState.PaymentType.SIMPLY_BLU
        } else {
            PaymentInfoState.PaymentType.STRIPE
        }
        showCardFormAndRestoreSavedDetails()
    }

    private fun initPresenter() {
        presenter = PaymentInfoPresenter()
    }

    /**
     * Called from the switch listener; the switch state is copied into
     * PaymentInfoState.rememberCard before saving or deleting.
     */
    override fun toggleRememberCard() {
        // update rememberCard based on the toggle state. If it's off, then we're not saving card.
        PaymentInfoState.rememberCard = rememberCardSwitch.isChecked
        if (rememberCardSwitch.isChecked) {
            val sharedPref = requireContext().getSharedPreferences(
                "com.galvaren.picdrop.userdetails",
                Context.MODE_PRIVATE
            )

            // If the widget has no parsable card yet, card is null and an empty string is passed
            // as the last four digits.
            val fourDigits = cardInputWidget.card?.last4 ?: ""

            presenter.saveLast4Digits(sharedPref, fourDigits)
        } else {
            // not saved because toggle is off, so make sure we delete any card that could have been saved.
            onDeleteSavedCard()
        }
    }

    override fun onDeleteSavedCard() {
        val printicularOrder = PrinticularApplication.getPrinticularOrder()
        // The guard skips deletion when the fragment is detached or there is no current order;
        // without the context check, requireContext would throw.
        if (context != null && printicularOrder != null) {
            val sharedPref = requireContext().getSharedPreferences(
                "com.galvaren.picdrop.userdetails",
                Context.MODE_PRIVATE
            )
            // The print service id is narrowed to Int before it is handed to the presenter.
            presenter.deleteSavedCard(sharedPref, printicularOrder.printService.id.toInt())
        }
    }

    /**
     * Uses requireContext, so it must only run while the fragment is attached.
     */
    override fun showCardFormAndRestoreSavedDetails() {
        val sharedPref = requireContext().getSharedPreferences(
            "com.galvaren.picdrop.userdetails",
            Context.MODE_PRIVATE
        )
        val lastFour = presenter.getLast4Digits(sharedPref)

        val printicularOrder = PrinticularApplication.getPrinticularOrder()
        val customer = presenter.getStripeCustomerId(
            sharedPref,
            printicularOrder.printService.id.toInt()
        )

        // if Simply Blu is not enabled, then retrieve card information if found. If Simply Blu is enabled, display the
        // card form anyway since card info is not stored.
        if (!PaymentInfoState.useSimplyBlu && !lastFour.isNullOrBlank() && !customer.isNullOrBlank()) {
            // found details. Show them.
            showPreFilledCreditCardForm(lastFour)
        } else {
            // no saved information found. Show credit card input.
            showCreditCardEntryForm()
        }
    }

    /**
     * Shows the card input and hides the saved-card summary.
     */
    override fun showCreditCardEntryForm() {
        cardIconImageView.visibility = View.GONE
        savedCardTextView.visibility = View.GONE
        removeCardButton.visibility = View.GONE
        cardInputWidget.visibility = View.VISIBLE

        // if SimplyBlu is enabled, then do not allow saving.
        if (!PaymentInfoState.useSimplyBlu) {
            rememberCardTextView.visibility = View.VISIBLE
            rememberCardSwitch.visibility = View.VISIBLE
        }
    }

    /**
     * The mirror of showCreditCardEntryForm: the masked number is formatted into the placeholder
     * string, and the input and remember controls are hidden.
     */
    override fun showPreFilledCreditCardForm(lastFourDigits: String) {
        cardIconImageView.visibility = View.VISIBLE
        savedCardTextView.visibility = View.VISIBLE
        removeCardButton.visibility = View.VISIBLE
        savedCardTextView.text = getString(R.string.credit_card_placeholder, lastFourDigits)

        cardInputWidget.visibility = View.GONE
        rememberCardTextView.visibility = View.GONE
        rememberCardSwitch.visibility = View.GONE
    }

    override fun setOrderChangingEventListener(listener: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = listener
    }

    override fun showGooglePayInformation() {
        paymentOptionButton.visibility = View.VISIBLE
    }

    override fun hideGooglePayInformation() {
        // Hiding the button also removes the only way to open the payment option menu.
        paymentOptionButton.visibility = View.GONE
        // Without Google Pay a stored Google Pay choice falls back to the card form.
        if (PaymentInfoState.paymentType == PaymentInfoState.PaymentType.GOOGLE_PAY) {
            selectPaymentCreditCard()
        }
    }

    /**
     * Used when Google Pay is selected; hides both the entry form and the saved-card summary.
     */
    override fun hideCardForm() {
        cardInputWidget.visibility = View.GONE
        rememberCardSwitch.visibility = View.GONE
        rememberCardTextView.visibility = View.GONE
        cardIconImageView.visibility = View.GONE
        savedCardTextView.visibility = View.GONE
        removeCardButton.visibility = View.GONE
    }

    /**
     * With SimplyBlu on, Google Pay is turned off at once and useGooglePlay is cleared. Otherwise
     * the outcome comes later from the isReadyToPay callback.
     */
    private fun resolveShowHidePayWithGoogle() {
        // payment information should not include Google Pay if SimplyBlu is enabled.
        if (PaymentInfoState.useSimplyBlu) {
            hideGooglePayInformation()
            PaymentInfoState.useGooglePlay = false
        } else {
            initPayWithGoogle()
        }
    }

    /**
     * Every listener event re-runs validateCard, so PaymentInfoState.card is refreshed after each
     * focus change or completed field.
     */
    private fun getCardInputListener(): CardInputListener {
        return object : CardInputListener {
            override fun onFocusChange(focusField: String) {
                validateCard()
            }

            override fun onCardComplete() {
                validateCard()
            }

            override fun onExpirationComplete() {
                validateCard()
            }

            override fun onCvcComplete() {
                // CVC is the last field, so the keyboard is dismissed once it is complete.
                GeneralUtils.hideKeyboard(activity)
                validateCard()
            }
        }
    }

    /**
     * Stores the card only when the widget yields one and it passes validateCard; otherwise it
     * clears any previously stored card.
     */
    private fun validateCard() {
        val card = cardInputWidget.card
        if (card == null || !card.validateCard()) {
            PaymentInfoState.card = null
        } else {
            PaymentInfoState.card = card
        }
    }

    override fun initPayWithGoogle() {
        // The client targets the production Wallet environment and is kept in PaymentInfoState,
        // where isReadyToPay reads it.
        PaymentInfoState.paymentClient = Wallet.getPaymentsClient(
            requireContext(),
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build()
        )
        isReadyToPay()
    }

    override fun isReadyToPay() {
        // Asks whether the user can pay with either plain or tokenized cards.
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
            .build()

        // If no client has been created, the task is null and neither show nor hide is called.
        val readyToPayTask = PaymentInfoState.paymentClient?.isReadyToPay(request)

        readyToPayTask?.addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                try {
                    // getResult rethrows a failed task as ApiException, which the catch below
                    // handles. The comparison with true treats a null result as not ready.
                    val readyToPay = task.getResult(ApiException::class.java)
                    if (readyToPay == true) {
                        // show Google as payment option.
                        showGooglePayInformation()
                        PaymentInfoState.useGooglePlay = true
                    } else {
                        // hide Google as payment option.
                        hideGooglePayInformation()
                    }
                } catch (ex: ApiException) {
                    // The status code is logged as a string. The safe call skips logging when
                    // tracker is null, but the button is still hidden.
                    tracker?.logError("pay_with_google_init_error", ex.statusCode.toString())
                    hideGooglePayInformation()
                }
            }
        })
    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * reference passed in, and calls the internal select methods.
     */
    class PaymentOptionClickListener(private val paymentFragment: PaymentInfoFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            val popup = PopupMenu(paymentFragment.requireContext(), view)
            popup.menuInflater.inflate(R.menu.menu_payment_option, popup.menu)
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.item_payment_google -> paymentFragment.selectPaymentGooglePay()
                    R.id.item_payment_cards -> {
                        // show previously saved details if any.
                        paymentFragment.selectPaymentCreditCard()
                    }
                }
                // Returning true reports the click as handled for every item, including ids not
                // matched above.
                true
            }
            popup.show()
        }
    }
}
