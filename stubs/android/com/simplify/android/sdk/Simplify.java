// Stands in for the Simplify Commerce Android SDK (not served): a billing service, so every card token request is declined.
package com.simplify.android.sdk;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.Single;

public class Simplify {
    public Simplify(String apiKey) {
    }

    public Single<SimplifyMap> createCardToken(SimplifyMap card, SimplifyMap secure3DRequestData) {
        return Single.error(new Exception("Your card was declined."));
    }

    /** No token is ever issued, so there is no 3-D Secure check to start. */
    public static void start3DSActivity(Activity activity, SimplifyMap cardToken) {
        throw new IllegalStateException("No card token to verify");
    }

    /** No 3-D Secure activity is ever started, so no result is one of its results. */
    public static boolean handle3DSResult(int requestCode, int resultCode, Intent data, SimplifySecure3DCallback callback) {
        return false;
    }
}
