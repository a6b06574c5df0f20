// Stands in for Google Pay's tokenization parameters (play-services-wallet, not served).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationParameters {
    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The setters here drop their arguments, so build gives empty parameters; Google Pay's
         * builder keeps the type and each parameter.
         */
        public Builder setPaymentMethodTokenizationType(int type) {
            return this;
        }

        public Builder addParameter(String name, String value) {
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return new PaymentMethodTokenizationParameters();
        }
    }
}
