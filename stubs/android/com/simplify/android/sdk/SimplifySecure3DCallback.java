// Stands in for the Simplify Commerce Android SDK's 3-D Secure callback (not served).
package com.simplify.android.sdk;

public interface SimplifySecure3DCallback {
    void onSecure3DComplete(boolean success);

    void onSecure3DError(String message);

    void onSecure3DCancel();
}
