// Stand-in for Twitter Kit's SessionManager (not served): sign-in is refused, so no session is ever active.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
