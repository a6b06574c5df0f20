/*
 * Receives the Instagram login dialog's result: a token is stored through
 * InstagramSource.saveToken, where isLoggedIn and loadPhotos later read it, and the login
 * Completable then completes, while a dialog error fails it.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.util.Log;

import com.zenvatia.photokit.util.InstagramLoginDialog;

import io.reactivex.CompletableEmitter;

class InstagramLoginListener implements InstagramLoginDialog.OnSourceCodeRetrievalListener {
    final InstagramSource source;
    final Activity activity;
    final CompletableEmitter emitter;

    InstagramLoginListener(InstagramSource source, Activity activity, CompletableEmitter emitter) {
        this.source = source;
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(String token) {
        Log.d("Instagram Source", "access token received");
        source.saveToken(activity, token);
        emitter.onComplete();
    }

    @Override
    public void onError(String error) {
        Log.e("Instagram Source", error);
        // Subscribers see the fixed message access_denied; the dialog's own error text travels
        // only as the cause.
        emitter.onError(new Throwable("access_denied", new Throwable(error)));
    }
}
