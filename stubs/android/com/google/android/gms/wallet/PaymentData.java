// Stands in for Google Pay's payment data (play-services-wallet, not served): the stand-in never pays, so no result holds any.
package com.google.android.gms.wallet;

import android.content.Intent;

public abstract class PaymentData {
    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public abstract PaymentMethodToken getPaymentMethodToken();
}
