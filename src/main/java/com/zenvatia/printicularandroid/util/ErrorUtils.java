package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.zenvatia.printicularandroid.R;

public class ErrorUtils {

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
        displaySnackBar(view, message != null ? message
                : (context != null ? context : view.getContext()).getString(R.string.error_general));
    }
}
