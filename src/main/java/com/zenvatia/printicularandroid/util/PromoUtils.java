package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.PrinticularApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * A promo runs from its start day to its end day (yyyy-MM-dd, both included) until its coupon has
 * been used in an order.
 */
public class PromoUtils {
    private static final String PREFS_PROMO = "com.galvaren.picdrop.promo";
    private static final String KEY_USED_COUPONS = "UsedCoupons";

    public boolean isActive(Promo promo, Context context) {
        if (promo == null || usedCoupons(context).contains(promo.getCouponCode()) || couponLock(promo.getCouponCode()).exists()) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return (promo.getStartDate() == null || promo.getStartDate().compareTo(today) <= 0)
                && (promo.getEndDate() == null || promo.getEndDate().compareTo(today) >= 0);
    }

    public void addCouponToSharedPreferences(Context context, String couponCode) {
        Set<String> coupons = new HashSet<>(usedCoupons(context));
        coupons.add(couponCode);
        prefs(context).edit().putStringSet(KEY_USED_COUPONS, coupons).apply();
    }

    private Set<String> usedCoupons(Context context) {
        return prefs(context).getStringSet(KEY_USED_COUPONS, new HashSet<>());
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_PROMO, Context.MODE_PRIVATE);
    }

    /**
     * True for an active promo, whose coupon the order then takes without the coupon field.
     */
    public boolean shouldEnablePromo(Context context, Promo promo) {
        return isActive(promo, context);
    }

    /**
     * As above, when the promo is for the print service (or names none).
     */
    public boolean shouldEnablePromo(Context context, Promo promo, PrintService printService) {
        return isActive(promo, context) && (promo.getPrintServiceIds() == null
                || promo.getPrintServiceIds().contains(Integer.valueOf(printService.getId())));
    }

    /**
     * True when an order's coupon is the promo's.
     */
    public boolean shouldEnablePromo(Context context, String couponCode, Promo promo) {
        return promo != null && couponCode != null && couponCode.equalsIgnoreCase(promo.getCouponCode());
    }

    /**
     * Marks the coupon used in a file of its own, which outlives the preferences.
     */
    public void createCouponFileLock(String couponCode) {
        try {
            couponLock(couponCode).createNewFile();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private File couponLock(String couponCode) {
        return new File(PrinticularApplication.getInstance().getFilesDir(), "coupon-" + couponCode + ".lock");
    }
}
