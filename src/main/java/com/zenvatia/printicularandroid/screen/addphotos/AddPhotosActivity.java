package com.zenvatia.printicularandroid.screen.addphotos;

import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;

/**
 * The home screen. It opens with an empty cart, so it is always ready.
 */
public class AddPhotosActivity extends DynamicLinkActivity {

    @Override
    protected String getAnalyticsName() {
        return "AddPhotosScreen";
    }

    @Override
    protected boolean isAppDataReady() {
        return true;
    }
}
