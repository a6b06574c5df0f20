// Stands in for the Stripe Android SDK's card form (not served): number, expiry (MM/YY), CVC and an optional postal code.
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText mNumber = field("Card number", InputType.TYPE_CLASS_NUMBER, 16, "card_number");
    private final EditText mExpiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME, 5, "expiry_date");
    private final EditText mCvc = field("CVC", InputType.TYPE_CLASS_NUMBER, 3, "cvc");
    private final EditText mZip = field("Postal code", InputType.TYPE_CLASS_TEXT, Integer.MAX_VALUE, "postal_code");
    private CardInputListener mListener;
    private boolean mPostalCodeRequired;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText field(String hint, int inputType, int completeLength, String focusField) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && mListener != null) mListener.onFocusChange(focusField);
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A field counts as complete here as soon as its text is exactly completeLength
                // characters long, whether or not it is valid. The postal field never completes.
                // Stripe's widget waits for a valid entry and uses brand lengths, such as 15
                // digits for American Express.
                if (mListener == null || s.length() != completeLength) return;
                if (field == mNumber) mListener.onCardComplete();
                else if (field == mExpiry) mListener.onExpirationComplete();
                else if (field == mCvc) mListener.onCvcComplete();
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return field;
    }

    public void setCardInputListener(CardInputListener listener) {
        mListener = listener;
    }

    public void setPostalCodeEnabled(boolean enabled) {
        mZip.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setPostalCodeRequired(boolean required) {
        mPostalCodeRequired = required;
    }

    /** The card typed in, or null while a field is missing or the expiry is not MM/YY. */
    public Card getCard() {
        String number = mNumber.getText().toString().replace(" ", "");
        String expiry = mExpiry.getText().toString();
        String zip = mZip.getVisibility() == VISIBLE ? mZip.getText().toString() : "";
        // The user must type the slash in the expiry here, and the number is never Luhn-checked.
        // Stripe's widget inserts the slash itself and answers null for any invalid field.
        if (number.isEmpty() || !expiry.matches("\\d\\d/\\d\\d") || mCvc.length() == 0 || (mPostalCodeRequired && zip.isEmpty())) {
            return null;
        }
        Card card = Card.create(number, Integer.valueOf(expiry.substring(0, 2)), 2000 + Integer.parseInt(expiry.substring(3)),
                mCvc.getText().toString());
        card.setAddressZip(zip.isEmpty() ? null : zip);
        return card;
    }
}
