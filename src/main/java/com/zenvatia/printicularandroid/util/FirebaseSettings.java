package com.zenvatia.printicularandroid.util;

import android.content.Context;

import com.zenvatia.printicularandroid.R;

/**
 * Feature switches of the app, kept as boolean settings (resources).
 */
public class FirebaseSettings {

    public static boolean isNewUploaderEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.new_uploader_enabled);
    }

    public static boolean isCroppingOff(Context context) {
        return context.getResources().getBoolean(R.bool.cropping_off);
    }
}
