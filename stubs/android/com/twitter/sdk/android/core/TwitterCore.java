// Stand-in for Twitter Kit's TwitterCore (not served): holds the session manager; without a session there is no API client.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        throw new IllegalStateException("No active Twitter session");
    }
}
