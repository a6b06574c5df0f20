// Stands in for Google Pay's ready-to-pay request (play-services-wallet, not served).
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addAllowedPaymentMethod(int paymentMethod) {
            return this;
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest();
        }
    }
}
