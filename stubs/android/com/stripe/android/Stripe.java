// Stands in for the Stripe Android SDK's client (not served): a billing service, so every card token request is declined.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    public Stripe(Context context, String publishableKey) {
    }

    public void createCardToken(Card card, ApiResultCallback<Token> callback) {
        createCardToken(card, null, callback);
    }

    public void createCardToken(Card card, String stripeAccountId, ApiResultCallback<Token> callback) {
        callback.onError(new Exception("Your card was declined."));
    }
}
