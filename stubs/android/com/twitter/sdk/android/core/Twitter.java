// Stand-in for Twitter Kit's Twitter (not served): there is no Twitter service to set up.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
