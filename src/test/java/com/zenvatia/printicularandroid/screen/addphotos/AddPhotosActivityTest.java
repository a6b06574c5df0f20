package com.zenvatia.printicularandroid.screen.addphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class AddPhotosActivityTest extends ScreenTestBase {

    private AddPhotosActivity open(Intent intent) {
        return Robolectric.buildActivity(AddPhotosActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(AddPhotosActivity activity, EnumSourceType tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab.ordinal()).requireView()
                .findViewById(com.galvaren.picdrop.R.id.rv_thumbnails);
    }

    private static int cartSize(AddPhotosActivity activity) {
        return activity.<RecyclerView>findViewById(R.id.rv_cart).getAdapter().getItemCount();
    }

    private static View dialogView(int id) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void emptyCartShowsTheEmptyMessage() {
        AddPhotosActivity activity = open(null);
        assertEquals(0, cartSize(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_cart_message).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void blacklistedVersionShowsTheUpdateDialog() throws Exception {
        ((Map<String, Object>) server.resources("versions").get("android").get("attributes")).put("blackList", List.of("7\\.6\\..*"));
        open(null);
        assertNotNull(dialogView(R.id.button_okay_got_it));
        assertEquals(false, shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void promoLinkShowsThePromo() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.link/open?promotion_id=spring")));
        assertEquals("Spring sale", ((TextView) dialogView(R.id.tv_promo_title)).getText().toString());
    }

    @Test
    public void twoDevicePhotosPickedAreTwoInTheCart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AddPhotosActivity activity = open(null);
        RecyclerView photos = grid(activity, EnumSourceType.LOCAL);
        waitUntil(() -> photos.getChildCount() == 2);

        photos.getChildAt(0).performClick();
        photos.getChildAt(1).performClick();
        assertEquals(2, cartSize(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_cart_message).getVisibility());
    }

    @Test
    public void stickersTabListsTheServersStickersAndATapAddsOne() throws Exception {
        AddPhotosActivity activity = open(null);
        waitUntil(() -> !PrinticularApplication.getPrinticularOrder().getAvailablePrintServices(app).isEmpty());
        activity.<TabLayout>findViewById(R.id.tabLayout).getTabAt(EnumSourceType.STICKERS.ordinal()).select();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + EnumSourceType.STICKERS.ordinal()) != null);
        RecyclerView stickers = grid(activity, EnumSourceType.STICKERS);
        waitUntil(() -> stickers.getAdapter().getItemCount() == 2 && stickers.getChildCount() > 0);
        assertEquals("Photo Stickers", stickers.getChildAt(0).<TextView>findViewById(R.id.tv_product_name).getText().toString());

        stickers.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, stickers.getChildAt(0).findViewById(R.id.iv_tick).getVisibility());
        assertEquals(1, cartSize(activity));
    }

    /** MediaStore with two photos in one folder; like SQL, a selection of "null" matches nothing. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= 2 && selection == null; id++) {
                if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals(String.valueOf(id))) continue;
                Map<String, Object> row = Map.of("_id", id, "bucket_id", "7", "bucket_display_name", "Camera",
                        "_data", "/sdcard/DCIM/photo" + id + ".jpg", "date_added", id, "width", 800, "height", 600, "orientation", 0);
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
