package com.zenvatia.printicularandroid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class DynamicLinkActivityTest extends SdkServerBase {

    private static Dialog awaitDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBlacklistedVersionGetsTheUpdateDialog() throws InterruptedException {
        attributes("versions", "android").put("blackList", Collections.singletonList("7\\.6\\..*"));
        Robolectric.buildActivity(AddPhotosActivity.class).setup();

        Dialog dialog = awaitDialog();
        assertNotNull(dialog.findViewById(R.id.button_okay_got_it));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPromoLinkShowsThePromoDialog() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.dynamic_link_host) + "/open?promotion_id=spring"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo home = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(AddPhotosActivity.class.getName(), home.activityInfo.name);
        Robolectric.buildActivity(AddPhotosActivity.class, link.setClassName(app, home.activityInfo.name)).setup();

        Dialog dialog = awaitDialog();
        assertEquals("Spring sale", ((TextView) dialog.findViewById(R.id.tv_promo_title)).getText().toString());
        assertEquals("spring", PrinticularApplication.getPrinticularOrder().getPromo().getId());
        assertFalse(PrinticularApplication.getPrinticularOrder().shouldShowPromoDialog());
    }
}
