/*
 * Static entry points that return Glide's RequestManager for a context or a view, with a private
 * constructor so the class is never instantiated.
 */
package com.zenvatia.printicularandroid;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
