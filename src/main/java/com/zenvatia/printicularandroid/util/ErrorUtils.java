/*
 * Shows errors as snackbars or dialogs. The convenience overloads all route through one snackbar
 * call and one dialog builder. Also formats a throwable as text, and checks connectivity before
 * showing a no-connection dialog.
 */
package com.zenvatia.printicularandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.zenvatia.printicularandroid.R;

public class ErrorUtils {

    /**
     * For example, an IOException with message "timeout" gives "IOException: timeout". A null
     * message prints as "null", and a null throwable gives an empty string.
     */
    public static String getErrorFromThrowable(Throwable throwable) {
        return throwable == null ? "" : throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
    }

    public static void displaySnackBar(View view, @StringRes int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void displaySnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Without a message the general error is shown.
     */
    public static void displaySnackBar(Context context, View view, String message) {
        // The general error text comes from the given context, or from the view's context when
        // none is given.
        displaySnackBar(view, message != null ? message
                : (context != null ? context : view.getContext()).getString(R.string.error_general));
    }

    public static void displayGeneralErrorDialog(Activity activity, String message) {
        displayGeneralErrorDialog(activity, message, null);
    }

    /**
     * The resource is resolved here, and the String overload does the rest.
     */
    public static void displayGeneralErrorDialog(Activity activity, @StringRes int message) {
        displayGeneralErrorDialog(activity, activity.getString(message), null);
    }

    /**
     * A dialog with the message (the general error when there is none) and OK, which runs the
     * callback when one is given.
     */
    public static void displayGeneralErrorDialog(Activity activity, String message, MaterialDialog.SingleButtonCallback onOk) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(message != null ? message : activity.getString(R.string.error_general))
                .positiveText(R.string.btn_ok)
                .cancelable(onOk == null);
        if (onOk != null) {
            builder.onPositive(onOk);
        }
        builder.show();
    }

    /**
     * A snackbar whose action opens the app's settings, where a denied permission can be granted.
     */
    public static void displaySnackBarWithPermissionAction(Activity activity, View view, @StringRes int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.btn_settings, v -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }

    /**
     * True when the device is online; otherwise shows the no-connection dialog.
     */
    public static boolean checkNetworkAndDisplayErrorDialogIfNeeded(Activity activity) {
        // No active network gives null and counts as offline.
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        // The no-connection title string is shown as the dialog's body.
        displayGeneralErrorDialog(activity, R.string.ncd_title);
        return false;
    }
}
