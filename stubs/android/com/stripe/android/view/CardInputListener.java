// Stands in for the Stripe Android SDK's card form listener (not served).
package com.stripe.android.view;

public interface CardInputListener {
    void onCardComplete();

    void onExpirationComplete();

    void onCvcComplete();

    void onFocusChange(String focusField);
}
