/*
 * Bridges the Facebook SDK login outcome into an RxJava Completable: success completes the
 * emitter, while cancellation and SDK errors both end it with an error.
 */
package com.zenvatia.photokit.source;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import io.reactivex.CompletableEmitter;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final FacebookSource source;
    final CompletableEmitter emitter;

    FacebookLoginCallback(FacebookSource source, CompletableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("FacebookSource", "@@@login onSuccess");
        emitter.onComplete();
    }

    @Override
    public void onCancel() {
        Log.d("FacebookSource", "@@@login onCancel");
        // Cancelling is reported as a failure, so a subscriber can tell it apart from other errors
        // only by this message.
        emitter.onError(new Throwable("Login cancelled"));
    }

    @Override
    public void onError(FacebookException exception) {
        Log.d("FacebookSource", "@@@login onError: " + exception.getMessage());
        // Only the message is kept; the original exception and its stack trace are not passed on.
        emitter.onError(new Throwable(exception.getMessage()));
    }
}
