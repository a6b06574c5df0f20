// Stands in for the Stripe Android SDK's result callback (not served).
package com.stripe.android;

public interface ApiResultCallback<R> {
    void onSuccess(R result);

    void onError(Exception e);
}
