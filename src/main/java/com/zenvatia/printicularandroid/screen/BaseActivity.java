/*
 * Base class for the app's screens. All of them share one static PrinticularOrder, which is
 * written to a file in onSaveInstanceState and read back in onCreate so it survives process death.
 * onCreate then checks that the order has photos and restarts the app if it has none; otherwise it
 * picks up the tracker and fetches print services when the order has none, publishing sticker and
 * gift products to the application's product processor. Each resume logs the screen and checks the
 * installed version against a server blacklist. Dialogs share the dialog field and the
 * isShowingDialog flag, which onStop resets.
 */
package com.zenvatia.printicularandroid.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerWorker;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.FileUtil;
import com.zenvatia.printicularandroid.util.FirebaseSettings;
import com.zenvatia.printicularandroid.util.FixedProductUtils;
import com.zenvatia.printicularandroid.util.PromoUtils;
import com.zenvatia.printicularandroid.util.SpecialProductValidator;

import io.reactivex.Notification;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import moe.banana.jsonapi2.ArrayDocument;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * File key under which the order is saved and restored.
     */
    public static final String KEY_PRINTICULAR_ORDER_SINGLETON = "PRINTICULAR_SINGLETON";
    /**
     * Tag marking a dialog that dismissDialog must leave open.
     */
    public static final String KEY_DELIVERY_DIALOG = "DELIVERY";

    protected boolean mIsAppReady;
    protected AnalyticsTracker mTracker;
    /**
     * isShowingDialog and dialog together track the single dialog a screen shows; each show method
     * dismisses a flagged dialog before replacing it.
     */
    protected boolean isShowingDialog = false;
    protected MaterialDialog dialog;
    protected CompositeDisposable mCompositeDisposable;
    protected PromoUtils promoUtils = new PromoUtils();

    /**
     * Static, so every screen reads and changes the same order instance.
     */
    protected static PrinticularOrder sPrinticularOrder;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, so the file holds the latest order whenever the system may kill
        // the process.
        FileUtil.writeObjectToFile(this, sPrinticularOrder, KEY_PRINTICULAR_ORDER_SINGLETON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when the activity is recreated and the static order is gone, as after the process
        // was killed; the copy read from file is then handed back to the application.
        if (savedInstanceState != null && sPrinticularOrder == null) {
            sPrinticularOrder = (PrinticularOrder) FileUtil.readObjectFromFile(this, KEY_PRINTICULAR_ORDER_SINGLETON);
            PrinticularApplication.restorePrinticularOrder(sPrinticularOrder);
            Timber.i("savedInstanceState is not null, restored sPrinticularOrder");
        }
        // Checks the application's order, not the static field, because the field is reassigned
        // only below.
        mIsAppReady = isAppDataReady();
        if (!mIsAppReady) {
            // The restart starts before finish closes this screen; the return skips the rest of
            // setup, leaving the tracker and disposables unset.
            restartApp();
            finish();
            return;
        }
        // Reassigned from the application so the static field and the application hold the same
        // order, including after a restore from file.
        sPrinticularOrder = PrinticularApplication.getPrinticularOrder();
        mTracker = ((PrinticularApplication) getApplication()).getAnalyticsTracker();
        mCompositeDisposable = new CompositeDisposable();

        getPrintServiceIfNeed();
    }

    private void getPrintServiceIfNeed() {
        List<PrintService> availableServices = sPrinticularOrder.getAvailablePrintServices(this);
        // A null or empty list triggers the fetch; a non-empty list means the services are already
        // loaded and nothing is requested.
        if (availableServices == null || availableServices.size() <= 0) {
            getSdk()
                    .getPrintServices("null", new PrinticularCallback<ArrayDocument<PrintService>>() {
                        @Override
                        public void onSuccess(ArrayDocument<PrintService> result) {
                            sPrinticularOrder.setAvailablePrintServices(result);

                            new SpecialProductValidator((PrinticularApplication) getApplication()).checkSpecialProductAvailability();

                            // Sticker products are emitted before gift products, as two separate
                            // notifications that subscribers receive in that order.
                            List<Product> stickerProducts = FixedProductUtils.Companion.getStickerProducts(BaseActivity.this, PrinticularApplication.getPrinticularOrder());
                            List<Product> giftProducts = FixedProductUtils.Companion.getGiftProducts(BaseActivity.this, PrinticularApplication.getPrinticularOrder());

                            ((PrinticularApplication) getApplication()).mProductProcessor.onNext(Notification.createOnNext(stickerProducts));
                            ((PrinticularApplication) getApplication()).mProductProcessor.onNext(Notification.createOnNext(giftProducts));

                            // Client print services come from the included resources of the same
                            // response.
                            ClientPrintServiceUtils.setAvailableClientPrintServices(result.getIncluded(), sPrinticularOrder);
                        }

                        @Override
                        public void onFailure(PrinticularSdkError error) {
                            // The failure is both logged and forwarded as an error notification,
                            // so subscribers waiting on products learn that the fetch failed.
                            mTracker.logError("init_printservice_failed", error.getMsg());
                            ((PrinticularApplication) getApplication()).mProductProcessor.onNext(Notification.createOnError(error));
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.logScreen(getAnalyticsName());
        checkAppBlacklisted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear drops subscriptions made while the screen was visible but keeps the container
        // usable for later ones.
        mCompositeDisposable.clear();
        if (dialog != null) {
            // A flagged dialog is dismissed, and the reference is dropped either way, so no dialog
            // is carried past onStop.
            if (isShowingDialog) {
                dialog.dismiss();
                isShowingDialog = false;
            }
            dialog = null;
        }
    }

    @Override
    protected void onPause() {
        // Saves the order each time the screen leaves the foreground, before the superclass pause
        // runs.
        OrderRetainerWorker.Companion.orderRetainerSave(getApplicationContext());
        super.onPause();
    }

    protected abstract String getAnalyticsName();

    protected void logPrintButtonClicked() {
        final String action = "clicked_print_" + getAnalyticsName() + "_" + sPrinticularOrder.getCurrentPrintServiceIdOrEmpty();
        mTracker.logEvent("ORDER", action, getAnalyticsName() + ": an user clicked print btn", null);
    }

    protected void showProgressDialog() {
        // A flagged dialog is closed first, and a flag without a dialog is just cleared; either
        // way a new non-cancelable, indeterminate progress dialog replaces it.
        if (isShowingDialog && dialog != null) {
            dialog.dismiss();
        } else if (isShowingDialog && dialog == null) {
            isShowingDialog = false;
        }
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
        isShowingDialog = true;
        dialog.show();
    }

    protected void dismissDialog() {
        // A dialog tagged KEY_DELIVERY_DIALOG is left showing with the flag untouched; in every
        // other case the flag is cleared, even when dialog is null.
        if (dialog != null && dialog.getTag() != null && dialog.getTag().equals(KEY_DELIVERY_DIALOG)) {
            return;
        }
        isShowingDialog = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Check if the app is ready.
     *
     * @return true if the app is ready, false otherwise.
     */
    protected boolean isAppDataReady() {
        List<OrderItem> orderItems = PrinticularApplication.getPrinticularOrder().getOrderItems();
        // An order with null or no items counts as not ready.
        if (orderItems == null || orderItems.size() == 0) {
            Timber.e("App should restart");
            return false;
        }
        Timber.i("App is fine");
        return true;
    }

    private void restartApp() {
        ((PrinticularApplication) getApplication()).resetOrder();
        // The order is reset first, then the package's launch activity is started with the
        // task-clearing flag, so the app begins again from its entry screen.
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.setAction(Intent.ACTION_VIEW);
        startActivity(launchIntent);
    }

    protected PrinticularSDK getSdk() {
        // The Firebase flag picks the SDK instance: one built on the named shared preferences, or
        // one built on this context.
        if (FirebaseSettings.isNewUploaderEnabled(this)) {
            return PrinticularSDK.shared(getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE));
        } else {
            return PrinticularSDK.shared(this);
        }
    }

    protected boolean removeInvalidPhotos() {
        // Removal goes through the iterator so the list can shrink during the loop; the result is
        // true if at least one item with an invalid photo was removed, and false for an empty
        // list.
        Iterator<OrderItem> iterator = sPrinticularOrder.getOrderItems().iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            OrderItem orderItem = iterator.next();
            if (!orderItem.getPhoto().isValid()) {
                iterator.remove();
                found = true;
            }
        }
        return found;
    }

    protected void revertToFirstScreen() {
        // Finishes this screen, then starts AddPhotosActivity on top of whatever remains in the
        // back stack.
        finish();

        // Get first intent
        startActivity(new Intent(this, AddPhotosActivity.class));
    }

    private void checkAppBlacklisted() {
        PrinticularCallback<Version> callback = new PrinticularCallback<Version>() {
            @Override
            public void onSuccess(Version result) {
                // Stops at the first matching pattern, so one check shows the dialog at most once.
                for (String version : result.getBlackList()) {
                    if (isVersionBlacklisted(version)) {
                        showBlacklistDialog();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                mTracker.logError("CONFIG", "Failed to get version blacklist");
            }
        };

        // Runs on every resume and uses the context-based SDK instance directly, not the one
        // getSdk would choose.
        PrinticularSDK.shared(this).getVersionBlacklist(callback);
    }

    private boolean isVersionBlacklisted(String versionPattern) {
        // Each entry is a regular expression matched against the whole installed version name,
        // e.g. "7.6.1": "7\\.6\\..*" and "7.6.1" both match, "7.6" does not, and an invalid
        // pattern throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(versionPattern);
        try {
            return pattern.matcher(getPackageManager().getPackageInfo(getPackageName(), 0).versionName).matches();
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's info cannot be read, the version counts as not blacklisted.
            return false;
        }
    }

    private void showBlacklistDialog() {
        // A dialog already marked as showing is dismissed, and the blacklist dialog takes its place.
        if (isShowingDialog && dialog != null) {
            dialog.dismiss();
        }
        isShowingDialog = false;

        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.layout_blacklist_version, null);
        Button button = customView.findViewById(R.id.button_okay_got_it);
        // Opens the store app's page for this package and falls back to the web store page when no
        // activity handles the market scheme; the click does not dismiss the non-cancelable
        // dialog.
        button.setOnClickListener(v -> {
            String appPackageName = getPackageName();
            isShowingDialog = false;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        dialog = new MaterialDialog.Builder(this)
                .positiveColor(R.color.colorAccent)
                .customView(customView, false)
                .cancelable(false)
                .build();
        //Preventing crashes due to dialogs happening while activity not there.
        if (!isFinishing()) {
            isShowingDialog = true;
            dialog.show();
        }
    }
}
