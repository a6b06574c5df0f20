/*
 * Robolectric tests of two things the home screen does at startup against the test server. A
 * blacklisted installed version gets an update dialog that back cannot close, and a promo link
 * from a browser shows its promo dialog once. Both dialogs appear only after asynchronous work, so
 * each test waits through awaitDialog before checking.
 */
package com.zenvatia.printicularandroid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class DynamicLinkActivityTest extends SdkServerBase {

    /**
     * Polls until the most recent dialog exists and is showing. A dialog that is created but not
     * yet shown would fail the later view and back-press checks.
     */
    private static Dialog awaitDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBlacklistedVersionGetsTheUpdateDialog() throws InterruptedException {
        // The installed version is checked, here one upgraded from the manifest's.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.7.0";
        // The blacklist entry is a regular expression. With its dots escaped, 7\.7\..* matches
        // 7.7.0, while 7.8.0 would not match.
        attributes("versions", "android").put("blackList", Collections.singletonList("7\\.7\\..*"));
        Robolectric.buildActivity(AddPhotosActivity.class).setup();

        Dialog dialog = awaitDialog();
        assertNotNull(dialog.findViewById(R.id.button_okay_got_it));
        // Back must not close it, so a blacklisted version cannot get past the update dialog this
        // way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPromoLinkShowsThePromoDialog() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Sent as a browser would send it: ACTION_VIEW, category BROWSABLE, the app's dynamic link
        // host, and promotion_id=spring in the query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.dynamic_link_host) + "/open?promotion_id=spring"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved through the manifest's intent filters rather than by naming the class, so the
        // assertion checks that the link really routes to the home screen.
        ResolveInfo home = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(AddPhotosActivity.class.getName(), home.activityInfo.name);
        ActivityController<AddPhotosActivity> controller = Robolectric.buildActivity(AddPhotosActivity.class, link.setClassName(app, home.activityInfo.name)).setup();

        Dialog dialog = awaitDialog();
        assertEquals("Spring sale", ((TextView) dialog.findViewById(R.id.tv_promo_title)).getText().toString());
        // The order now holds promo "spring", and its show flag is cleared; the cleared flag is
        // what should stop a second dialog.
        assertEquals("spring", PrinticularApplication.getPrinticularOrder().getPromo().getId());
        assertFalse(PrinticularApplication.getPrinticularOrder().shouldShowPromoDialog());

        // Back on the screen after closing it, the same link brings no second promo.
        dialog.dismiss();
        // Resuming with the same intent is where a repeat dialog would come from. The sleep and
        // the looper idle give delayed work time to post any dialog before the count.
        controller.pause().resume();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
