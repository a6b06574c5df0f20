/*
 * Checks that opening the home screen logs an app event named AddPhotosScreen through the Facebook
 * SDK. It turns on the SDK's debug logging for app events and waits until Robolectric's captured
 * log shows the event.
 */
package com.zenvatia.printicularandroid.analytics;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends SdkServerBase {

    /**
     * A screen's visit goes through the application's tracker to the Facebook app events.
     */
    @Test
    public void aScreenVisitIsLoggedAsAnAppEvent() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Robolectric.buildActivity(AddPhotosActivity.class).setup();
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("\"_eventName\":\"AddPhotosScreen\"")));
    }
}
