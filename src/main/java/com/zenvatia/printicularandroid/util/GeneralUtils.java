package com.zenvatia.printicularandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.CurrencySettings;

import java.util.Locale;

/**
 * The user's country: where it came from, where it is kept ("com.galvaren.picdrop.settings",
 * "CountryCode") and the app's settings for it.
 */
public class GeneralUtils {
    private static final String PREFS_SETTINGS = "com.galvaren.picdrop.settings";
    private static final String KEY_COUNTRY_CODE = "CountryCode";

    public static String getSavedCountryCode(Context context) {
        return settings(context).getString(KEY_COUNTRY_CODE, null);
    }

    public static void saveCountryInfo(Context context, String countryCode) {
        settings(context).edit().putString(KEY_COUNTRY_CODE, countryCode.toUpperCase(Locale.US)).apply();
    }

    /**
     * The SIM's country, else the mobile network's; null when neither is known.
     */
    public static String getCountryCodeBySimAndMobileNetwork(Context context, AnalyticsTracker tracker) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = telephony.getNetworkCountryIso();
            }
            return TextUtils.isEmpty(code) ? null : code.toUpperCase(Locale.US);
        } catch (RuntimeException e) {
            tracker.logError("country_code_by_SIM_failed", e.toString());
            return null;
        }
    }

    /**
     * The saved country when the app serves it, else the default one.
     */
    public static CountrySettings getCurrentCountry(Context context) {
        String code = getSavedCountryCode(context);
        for (CountrySettings country : CountrySettings.values()) {
            if (country.getCountryInfo().getCountryCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return CountrySettings.Companion.getDefaultCountryEnum();
    }

    public static CurrencySettings getCurrencySettings(Context context) {
        return getCurrentCountry(context).getCurrencySettings();
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            inputMethodManager(activity).showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
