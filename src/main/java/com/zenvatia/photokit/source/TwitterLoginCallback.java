/*
 * Adapts the Twitter SDK authorize callback to the login Completable: a successful session
 * completes it, and a TwitterException fails it unchanged.
 */
package com.zenvatia.photokit.source;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.reactivex.CompletableEmitter;

class TwitterLoginCallback extends Callback<TwitterSession> {
    final TwitterSource source;
    final CompletableEmitter emitter;

    TwitterLoginCallback(TwitterSource source, CompletableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The session in result is not read here; isLoggedIn checks the SDK's active session
        // instead.
        emitter.onComplete();
    }

    @Override
    public void failure(TwitterException exception) {
        emitter.onError(exception);
    }
}
