// Stands in for Google Pay's payment token (play-services-wallet, not served).
package com.google.android.gms.wallet;

public abstract class PaymentMethodToken {
    public abstract String getToken();
}
