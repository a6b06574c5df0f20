/*
 * Tests that the splash screen settles the user's country before handing off to the home screen.
 * It saves the country the server's IP lookup returns, or US when the lookup fails.
 */
package com.zenvatia.printicularandroid.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SplashActivityTest extends SdkServerBase {

    /**
     * Shared by both tests. The saved country is read only after the splash has started the home
     * screen and is finishing.
     */
    private String launchAndGetSavedCountry() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AddPhotosActivity.class.getName(), next.getComponent().getClassName());
        waitFor(splash::isFinishing);
        return GeneralUtils.getSavedCountryCode(splash);
    }

    @Test
    public void withNoSavedCountryTheIpLookupSettlesItAndHomeOpens() throws InterruptedException {
        attributes("ip-ranges", "1").put("countryCode", "AU");
        assertEquals("AU", launchAndGetSavedCountry());
    }

    @Test
    public void aFailedIpLookupSavesTheDefaultCountryAndHomeStillOpens() throws InterruptedException {
        // With no ip-ranges on the server, the lookup has nothing to return.
        server.resources("ip-ranges").clear();
        assertEquals("US", launchAndGetSavedCountry());
    }
}
