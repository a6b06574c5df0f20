/*
 * Robolectric tests of the photo-picking home screen against the test server. Its tabs follow
 * EnumSourceType order, and each shows device photos, server products, designer albums, or a login
 * placeholder for an online source. Taps add to or remove from the one cart that every tab shares.
 * Helpers select a tab, wait for its page fragment (tagged "f" plus the tab's ordinal), and then
 * wait for the page's grid to fill. MediaProvider serves two device photos under the media store
 * authority.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.facebook.FacebookActivity;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig;
import com.google.android.material.tabs.TabLayout;
import com.zenvatia.photokit.util.InstagramLoginDialog;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Map;

public class AddPhotosActivityTest extends SdkServerBase {
    /**
     * The application holds the order statically, and its shadow is used to grant permissions and
     * read started activities.
     */
    private final PrinticularApplication app = (PrinticularApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, because the order lives on the application and a cart filled by one
     * test would otherwise carry into the next.
     */
    @Before
    public void emptyCart() {
        app.resetOrder();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first tab
     * pages exist on return.
     */
    private AddPhotosActivity open() {
        return Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
    }

    /**
     * Counts the cart through the cart list's adapter rather than the order, so the tests check
     * what the screen shows.
     */
    private static int cartSize(AddPhotosActivity activity) {
        return activity.<RecyclerView>findViewById(R.id.rv_cart).getAdapter().getItemCount();
    }

    @Test
    public void emptyCartShowsTheEmptyMessage() {
        AddPhotosActivity activity = open();
        assertEquals(0, cartSize(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_cart_message).getVisibility());
    }

    @Test
    public void twoDevicePhotosPickedAreTwoInTheCart() throws Exception {
        // Storage permission is granted up front so the device tab reads photos instead of showing
        // its denied placeholder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaProvider for the "media" authority, so media store queries get its two
        // rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AddPhotosActivity activity = open();
        RecyclerView photos = openTab(activity, EnumSourceType.LOCAL, 2);
        // Adapter count and laid-out children differ; the clicks below need both photos laid out
        // as child views.
        waitFor(() -> photos.getChildCount() == 2);

        photos.getChildAt(0).performClick();
        photos.getChildAt(1).performClick();
        assertEquals(2, cartSize(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_cart_message).getVisibility());

        // Waits for the print services to arrive from the server before tapping pickup.
        waitFor(() -> !PrinticularApplication.getPrinticularOrder().getAvailablePrintServices(app).isEmpty());
        activity.findViewById(R.id.cl_pick_up_button).performClick();
        // Pickup picks service "21" with pay-in-store payment and then opens the size screen.
        assertEquals("21", PrinticularApplication.getPrinticularOrder().getPrintService().getId());
        assertTrue(PrinticularApplication.getPrinticularOrder().getPaymentConfig() instanceof PayInStoreConfig);
        assertEquals(ChooseSizeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Selecting by ordinal relies on the tabs being in EnumSourceType order. The page fragment is
     * created asynchronously, so the tag lookup is polled before requireView is called.
     */
    private static View page(AddPhotosActivity activity, EnumSourceType tab) throws InterruptedException {
        activity.<TabLayout>findViewById(R.id.tabLayout).getTabAt(tab.ordinal()).select();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + tab.ordinal()) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab.ordinal()).requireView();
    }

    /**
     * Waits for exactly the expected number of items in the adapter and at least one laid-out
     * child. A count that never matches the server's data keeps waitFor polling, so products must
     * equal what that tab offers.
     */
    private static RecyclerView openTab(AddPhotosActivity activity, EnumSourceType tab, int products) throws InterruptedException {
        RecyclerView grid = page(activity, tab).findViewById(com.galvaren.picdrop.R.id.rv_thumbnails);
        waitFor(() -> grid.getAdapter().getItemCount() == products && grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Reads the product name of the first laid-out cell only.
     */
    private static String name(RecyclerView grid) {
        return grid.getChildAt(0).<TextView>findViewById(R.id.tv_product_name).getText().toString();
    }

    @Test
    public void productTabsListTheServersProductsAndATapAddsOne() throws Exception {
        AddPhotosActivity activity = open();
        waitFor(() -> !PrinticularApplication.getPrinticularOrder().getAvailablePrintServices(app).isEmpty());
        // The stickers tab lists a single product from the server.
        RecyclerView stickers = openTab(activity, EnumSourceType.STICKERS, 1);
        assertEquals("Photo Stickers", name(stickers));

        stickers.getChildAt(0).performClick();
        // The tick on the cell marks the product as being in the cart.
        assertEquals(View.VISIBLE, stickers.getChildAt(0).findViewById(R.id.iv_tick).getVisibility());
        assertEquals(1, cartSize(activity));
        // Stickers are delivered only: pickup warns, delivery goes on.
        activity.findViewById(R.id.cl_pick_up_button).performClick();
        // The warning is a MaterialDialog tagged KEY_DELIVERY_DIALOG. Its text names each
        // delivery-only product, and no print service is chosen while it is open.
        assertEquals(BaseActivity.KEY_DELIVERY_DIALOG, ((MaterialDialog) ShadowDialog.getLatestDialog()).getTag());
        assertEquals("These items can only be delivered: Photo Stickers. Remove them or choose delivery.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_view_text));
        assertNull(PrinticularApplication.getPrinticularOrder().getPrintService());
        // The dialog's delivery button picks service "7" and goes on to the size screen.
        activity.findViewById(R.id.btn_delivery).performClick();
        assertEquals("7", PrinticularApplication.getPrinticularOrder().getPrintService().getId());
        assertEquals(ChooseSizeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each tab keeps its own products, though all share one stream.
        openTab(activity, EnumSourceType.GIFTS, 1);
        assertEquals("Gift Voucher $25", name(openTab(activity, EnumSourceType.VOUCHER, 1)));
    }

    @Test
    public void deniedStorageAccessShowsItsPlaceholder() throws Exception {
        // No storage permission is granted here, and the device page is the first tab, tagged
        // "f0".
        PhotoGridLocalAlbumFragment device = (PhotoGridLocalAlbumFragment) open().getSupportFragmentManager().findFragmentByTag("f0");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The rationale flag decides which message appears. True means the user can still be asked
        // again, so the plain denied message is shown.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // The result goes straight to the fragment, as if the system had answered its request with
        // a denial.
        device.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, device.requireView().findViewById(R.id.cl_local_permission_placeholder).getVisibility());
        assertEquals(app.getString(R.string.permission_denied_msg), text(device.requireView(), R.id.tv_permission_msg));

        // No rationale after a denial means the user chose never to be asked, so the never-ask
        // message replaces the denied one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        device.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_never_ask_msg), text(device.requireView(), R.id.tv_permission_msg));
    }

    @Test
    public void aSourceLoggedOutShowsItsLoginAndLoginEndsInItsAnswer() throws Exception {
        // The controller is kept so the activity can be paused and resumed after leaving for a
        // sign-in screen.
        ActivityController<AddPhotosActivity> controller = Robolectric.buildActivity(AddPhotosActivity.class).setup();
        AddPhotosActivity activity = controller.get();
        View twitter = page(activity, EnumSourceType.TWITTER);
        // Without a stored login, the page shows its placeholder, labelled with the source's name.
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.cl_login_placeholder).getVisibility());
        assertEquals("Twitter", text(twitter, R.id.tv_source_type));

        twitter.findViewById(R.id.btn_login).performClick();
        // Polled because the sign-in outcome reaches the page asynchronously.
        waitFor(() -> text(twitter, R.id.tv_login_msg).equals("Twitter sign-in is not available"));

        // The SDKs' own sign-in screens open; the user comes back without signing in.
        View dropbox = page(activity, EnumSourceType.DROPBOX);
        // Cleared so the next started activity is the one the Dropbox button starts, not one left
        // over from setup.
        shadowOf(activity).clearNextStartedActivities();
        dropbox.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No auth result comes back. The failure message is expected only after resume, when the
        // page sees the user returned without signing in.
        controller.pause().resume();
        waitFor(() -> text(dropbox, R.id.tv_login_msg).equals("Dropbox Login Failure"));

        View facebook = page(activity, EnumSourceType.FACEBOOK);
        facebook.findViewById(R.id.btn_login).performClick();
        // This sign-in starts its screen for a result, so the for-result queue is checked rather
        // than the plain one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        // A cancelled result with no data, as when the user backs out of the sign-in screen.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(facebook, R.id.tv_login_msg).equals("Login cancelled"));

        // Instagram's login page: an image on it failing leaves the login open, the page itself failing ends it.
        page(activity, EnumSourceType.INSTAGRAM).findViewById(R.id.btn_login).performClick();
        // The login is a dialog holding a WebView, not a separate activity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstagramLoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        WebView web = login.findViewById(com.zenvatia.photokit.R.id.webview);
        // A host-lookup error, the kind of failure a request gets when its host cannot be
        // resolved.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The shadow exposes the WebViewClient the dialog installed, so its error handler is
        // called directly with the proxy request.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error);
        assertTrue(login.isShowing());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error);
        assertFalse(login.isShowing());
    }

    /**
     * A dynamic proxy implements only what the client is expected to read. isForMainFrame returns
     * the flag, and getUrl returns the authorize page for a main frame or an image otherwise.
     * Every other method answers null.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame
                        : method.getName().equals("getUrl") ? Uri.parse(mainFrame ? "https://api.instagram.com/oauth/authorize" : "https://api.instagram.com/logo.png") : null);
    }

    @Test
    public void designerPrintsShowTheServersAlbumsAndATapAgainTakesThePhotoOut() throws Exception {
        // With the server down, the wall-art page first shows its retry view.
        server.stop();
        AddPhotosActivity activity = open();
        View designs = page(activity, EnumSourceType.WALL_ART);
        waitFor(() -> designs.findViewById(com.galvaren.picdrop.R.id.cl_retry).getVisibility() == View.VISIBLE);

        // The server is back before the retry, so the tap reloads real data.
        startServer();
        designs.findViewById(com.galvaren.picdrop.R.id.btn_retry).performClick();
        // Three photos in the grid and four album entries, both counts coming from the server's
        // wall-art data.
        RecyclerView photos = openTab(activity, EnumSourceType.WALL_ART, 3);
        assertEquals(4, designs.<RecyclerView>findViewById(R.id.rv_albums).getAdapter().getItemCount());
        photos.getChildAt(0).performClick();
        assertEquals(1, cartSize(activity));
        // A second tap on the same cell takes the photo out again, back to an empty cart.
        photos.getChildAt(0).performClick();
        assertEquals(0, cartSize(activity));
    }

    /**
     * Reads a TextView's text under the given root, so it works on a page, a dialog decor view or
     * a whole screen.
     */
    private static String text(View root, int id) {
        return root.<TextView>findViewById(id).getText().toString();
    }

    /** MediaStore with two photos in one folder; like SQL, a selection of "null" matches nothing. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries can reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection. Each row supplies values only for the
            // requested names, and a name not in the row map gets null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The loop condition makes any non-null selection return an empty cursor; with a null
            // selection, ids 1 and 2 are considered.
            for (int id = 1; id <= 2 && selection == null; id++) {
                // A URI ending in "media" lists both photos. One ending in an id yields only that
                // photo, so a URI ending in 2 gives just the row with _id 2.
                if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals(String.valueOf(id))) continue;
                // Both rows share bucket "7", named Camera, so the device tab sees one folder.
                // date_added equals the id, so photo 2 is the newer one.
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

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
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
