/*
 * Stores the user's country code and favourite store in one private preferences file and turns the
 * saved code into the app's country, currency and print-service settings. getCurrentCountry is the
 * hub: getCurrencySettings reads through it, and getPrintServiceSettings falls back to it when the
 * app-wide order has no settings of its own. Until saveCountryInfo has stored a code, every lookup
 * yields the default country. Prices take their layout from the device locale but their currency
 * from the order's print service.
 */
package com.zenvatia.printicularandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.CurrencySettings;
import com.zenvatia.printicularandroid.settings.IPrintServiceSettings;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * The user's country: where it came from, where it is kept ("com.galvaren.picdrop.settings",
 * "CountryCode") and the app's settings for it.
 */
public class GeneralUtils {
    private static final String PREFS_SETTINGS = "com.galvaren.picdrop.settings";
    private static final String KEY_COUNTRY_CODE = "CountryCode";
    private static final String KEY_FAVOURITE_STORE = "FavouriteStore";

    public static String getSavedCountryCode(Context context) {
        return settings(context).getString(KEY_COUNTRY_CODE, null);
    }

    public static void saveCountryInfo(Context context, String countryCode) {
        // Upper-casing with Locale.US keeps the stored code independent of the device language. A
        // null code throws here before anything is written.
        settings(context).edit().putString(KEY_COUNTRY_CODE, countryCode.toUpperCase(Locale.US)).apply();
    }

    /**
     * The SIM's country, else the mobile network's; null when neither is known.
     */
    public static String getCountryCodeBySimAndMobileNetwork(Context context, AnalyticsTracker tracker) {
        try {
            // The returned ISO code may be lower case, e.g. "au", and is upper-cased on return to
            // "AU" so it compares like a saved code.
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
        // equalsIgnoreCase with a null argument is false, so with nothing saved the loop matches
        // nothing. A saved "au" and "AU" pick the same entry.
        String code = getSavedCountryCode(context);
        for (CountrySettings country : CountrySettings.values()) {
            if (country.getCountryInfo().getCountryCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return CountrySettings.Companion.getDefaultCountryEnum();
    }

    /**
     * Follows the saved country, not the order's print service, so it can differ from the currency
     * getPriceString shows.
     */
    public static CurrencySettings getCurrencySettings(Context context) {
        return getCurrentCountry(context).getCurrencySettings();
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * The print-service settings of the client's region once it is known, else the country's.
     */
    public static PrintServiceSettings getPrintServiceSettings(Context context) {
        // Settings on the app-wide order win once present. Either result is cast to the concrete
        // PrintServiceSettings, so any other IPrintServiceSettings implementation throws
        // ClassCastException.
        IPrintServiceSettings settings = PrinticularApplication.getPrinticularOrder().getPrintServiceSettings();
        return (PrintServiceSettings) (settings != null ? settings : getCurrentCountry(context).getPrintServiceSettings());
    }

    public static boolean isSingleRetailer(Context context) {
        return getPrintServiceSettings(context).isSingleRetailer();
    }

    public static Store getFavouriteStore(Context context) {
        // Gson returns null for a null string, so a device with no saved store gets null.
        // Otherwise the JSON from saveStoreAsFavour is read back into a new Store.
        return new Gson().fromJson(settings(context).getString(KEY_FAVOURITE_STORE, null), Store.class);
    }

    public static void saveStoreAsFavour(Context context, Store store) {
        settings(context).edit().putString(KEY_FAVOURITE_STORE, new Gson().toJson(store)).apply();
    }

    public static Locale getCurrentLocale(Context context) {
        return Locale.getDefault();
    }

    public static String getPrinticularClientName() {
        return PrinticularApplication.getInstance().getString(R.string.app_name);
    }

    /**
     * The amount in the currency of the order's print service, e.g. "$1.50".
     */
    public static String getPriceString(Context context, double price) {
        NumberFormat format = NumberFormat.getCurrencyInstance(getCurrentLocale(context));
        // Currency.getInstance throws for null or a code that is not ISO 4217. The currency also
        // sets the fraction digits, so JPY shows no decimals.
        format.setCurrency(Currency.getInstance(PrintServiceUtils.getCurrentCurrency(context, PrinticularApplication.getPrinticularOrder())));
        return format.format(price);
    }

    public static String getDiscountString(Context context, Double discount) {
        // 2.0 in USD under an en-US locale becomes "-$2.00". A null discount throws on unboxing.
        return "-" + getPriceString(context, discount);
    }

    public static String capitalize(String text) {
        // Null and "" come back unchanged. Only the first character changes, so "hello world"
        // becomes "Hello world".
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static Double mileToKM(Double miles) {
        return miles * 1.609344;
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            inputMethodManager(activity).showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void moveCursorToEndAndShowKeyboard(Activity activity, TextInputLayout textInputLayout) {
        EditText editText = textInputLayout.getEditText();
        // Focus comes first because showKeyboard acts only on the focused view. Selecting at the
        // text length puts the caret after the last character.
        editText.requestFocus();
        editText.setSelection(editText.length());
        showKeyboard(activity);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
