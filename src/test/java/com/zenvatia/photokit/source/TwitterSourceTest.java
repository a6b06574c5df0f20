/*
 * Initializes the photo kit, starts a bare activity, and checks that a login attempt from it ends
 * with a TwitterException and leaves the source reporting logged out.
 */
package com.zenvatia.photokit.source;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.twitter.sdk.android.core.TwitterException;
import com.zenvatia.photokit.PhotoKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterSourceTest {

  @Test
  public void refusedLoginEndsInAnErrorAndStaysLoggedOut() {
    // The kit is initialized before the source is built and used.
    PhotoKit.initialize(RuntimeEnvironment.getApplication(), false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TwitterSource source = new TwitterSource();

    source.login(activity).test().assertError(TwitterException.class);
    assertFalse(source.isLoggedIn(activity));
  }
}
