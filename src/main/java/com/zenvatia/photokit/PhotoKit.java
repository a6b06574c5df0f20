/*
 * Holds the app-wide state that social sign-in flows need: initialize registers activity-result
 * handling, configures Twitter from string resources and stores a static feature flag, while
 * shared lazily builds one instance owning a Facebook callback manager, an on-demand Twitter auth
 * client and a pending Dropbox login listener. The host forwards onActivityResult and onResume
 * into that instance, and onResume is where a pending Dropbox login gets its answer.
 */
package com.zenvatia.photokit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.zenvatia.photokit.source.DropboxSource;

import rx_activity_result2.RxActivityResult;

public class PhotoKit {

    public static boolean enableGooglePhotoPartnerAPI = false;
    private static PhotoKit sPhotoKit;

    private CallbackManager mCallbackManager;
    private TwitterAuthClient mTwitterAuthClient;
    private DropboxSource.DropboxListener mDropboxListener;

    private PhotoKit() {
        mCallbackManager = CallbackManager.Factory.create();
    }

    public static void initialize(Application application, boolean enableGooglePhotoPartnerAPI) {
        RxActivityResult.register(application);
        initializeTwitter(application);
        PhotoKit.enableGooglePhotoPartnerAPI = enableGooglePhotoPartnerAPI;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; every later call returns
     * the same one.
     */
    public static synchronized PhotoKit shared() {
        if (sPhotoKit == null) {
            sPhotoKit = createInstance();
        }
        return sPhotoKit;
    }

    private static PhotoKit createInstance() {
        return new PhotoKit();
    }

    private static void initializeTwitter(Application application) {
        String key = application.getString(R.string.twitter_client_key);
        String secret = application.getString(R.string.twitter_client_secret);
        Twitter.initialize(new TwitterConfig.Builder(application)
                .twitterAuthConfig(new TwitterAuthConfig(key, secret))
                .build());
    }

    /**
     * Facebook always sees the result, but Twitter only does once getTwitterAuthClient has created
     * its client, so results arriving before then are not passed to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume(Context context) {
        // The listener is one-shot: it is told success or failure from whether the auth library
        // holds a token, then cleared, so later resumes do nothing until DropboxSource.login sets
        // a new one.
        DropboxSource source = new DropboxSource(context.getString(R.string.app_name), "3.4.2");
        if (mDropboxListener != null) {
            if (source.checkIfLoggedInSuccessfully()) {
                mDropboxListener.onSuccess();
            } else {
                mDropboxListener.onFailure();
            }
            mDropboxListener = null;
        }
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public TwitterAuthClient getTwitterAuthClient() {
        if (mTwitterAuthClient == null) {
            mTwitterAuthClient = new TwitterAuthClient();
        }
        return mTwitterAuthClient;
    }

    public void setDropboxListener(DropboxSource.DropboxListener dropboxListener) {
        mDropboxListener = dropboxListener;
    }
}
