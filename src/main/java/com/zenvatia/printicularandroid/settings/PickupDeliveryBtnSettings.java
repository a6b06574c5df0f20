/*
 * Fixes, per constant, the resources that style the pickup/delivery button pair: logo drawable,
 * pickup label, pickup background and text colours, delivery colour, and whether the store name is
 * shown. PickupDeliveryBtnResolver picks a constant, and callers read it through getters over
 * private final fields, so nothing changes after class load. getNameOfLogo turns the logo resource
 * back into a short string key.
 */
package com.zenvatia.printicularandroid.settings;

import com.zenvatia.printicularandroid.R;

public enum PickupDeliveryBtnSettings {
    /**
     * A logo of 0 means no drawable. The three DEFAULT variants are the only constants using the
     * local_pickup label, and every other constant uses print_to.
     */
    DEFAULT(0, R.string.local_pickup, R.color.colorPickUp, R.color.colorDeliveryBlue, false),
    WALGREENS(R.drawable.ic_logo_walgreens, R.string.print_to, R.color.colorWalgreens, R.color.colorDeliveryBlue, false),
    DUANE_READE(R.drawable.ic_logo_duane_reade, R.string.print_to, R.color.colorWalgreens, R.color.colorDeliveryBlue, false),
    CVS(R.drawable.ic_logo_cvs, R.string.print_to, R.color.colorWalgreens, R.color.colorDeliveryBlue, false),
    NAVARRO(R.drawable.ic_logo_navarro, R.string.print_to, R.color.colorNavarro, R.color.colorDeliveryBlue, false),
    TARGET(R.drawable.ic_logo_target, R.string.print_to, R.color.colorTarget, R.color.colorDeliveryBlue, false),
    BARTELL(R.drawable.ic_logo_bartell, R.string.print_to, R.color.colorBartell, R.color.colorDeliveryBlue, false),
    WALMART(R.drawable.ic_logo_walmart, R.string.print_to, R.color.colorWalmart, R.color.colorDeliveryBlue, false),
    SAMSCLUB(R.drawable.ic_logo_sams_club, R.string.print_to, R.color.colorSamsClub, R.color.colorDeliveryBlue, false),
    DEFAULT_NZ(0, R.string.local_pickup, R.color.colorWarehouseStationary, R.color.colorDeliveryPink, false),
    DEFAULT_GB(0, R.string.local_pickup, R.color.colorBoots, R.color.colorDeliveryBlue, false),
    WAREHOUSE(R.drawable.ic_logo_warehouse_stationary, R.string.print_to, R.color.colorWarehouseStationary, R.color.colorDeliveryPink, false),
    TIMPSON(R.drawable.ic_logo_max, R.string.print_to, R.color.colorBoots, R.color.colorDeliveryBlue, false),
    SNAPPY(R.drawable.ic_logo_snappy, R.string.print_to, R.color.colorSnappy, R.color.colorDeliveryBlue, false),
    /**
     * One of exactly two constants with showStoreName true. Both have logo 0 and the print_to
     * label.
     */
    FUJIUK(0, R.string.print_to, R.color.colorBoots, R.color.colorDeliveryBlue, true),
    /**
     * This and the next constant pass six arguments, so their pickup text colour is given
     * explicitly instead of the white set by the five-argument constructor.
     */
    TEDS(R.drawable.ic_logo_teds_cameras, R.string.print_to, R.color.colorTeds, R.color.material_light_black, R.color.colorDeliveryBlue, false),
    FOTOFIRST(R.drawable.ic_logo_fotofirst, R.string.print_to, R.color.colorFotoFirstButtonBackground, R.color.colorFotoFirstAccent, R.color.colorDeliveryBlue, false),
    FUJIAFRICA(0, R.string.print_to, R.color.colorFujiBlack, R.color.colorFujiRed, true),
    KITAMURA(R.drawable.ic_logo_kitamura, R.string.print_to, R.color.colorKitamuraRed, R.color.colorDeliveryBlue, false);

    private final int mPickupColorRes;
    private final int mDeliveryColorRes;
    private final int mLogoRes;
    /**
     * White for every constant built with the five-argument constructor.
     */
    private final int mPickupTextColorRes;
    private final int mPickupStringRes;
    private final boolean mShowStoreName;

    PickupDeliveryBtnSettings(int logoRes, int pickupStringRes, int pickupColorRes, int deliveryColorRes, boolean showStoreName) {
        mPickupStringRes = pickupStringRes;
        mPickupColorRes = pickupColorRes;
        mDeliveryColorRes = deliveryColorRes;
        mLogoRes = logoRes;
        mShowStoreName = showStoreName;
        mPickupTextColorRes = R.color.material_light_white;
    }

    /**
     * Both constructors take only ints before the boolean, so adding or dropping one int in a
     * constant's list silently switches constructors and shifts every later colour into the wrong
     * field.
     */
    PickupDeliveryBtnSettings(int logoRes, int pickupStringRes, int pickupColorRes, int pickupTextColorRes, int deliveryColorRes, boolean showStoreName) {
        mPickupStringRes = pickupStringRes;
        mPickupColorRes = pickupColorRes;
        mPickupTextColorRes = pickupTextColorRes;
        mDeliveryColorRes = deliveryColorRes;
        mLogoRes = logoRes;
        mShowStoreName = showStoreName;
    }

    public int getPickupColorRes() {
        return mPickupColorRes;
    }

    public int getDeliveryColorRes() {
        return mDeliveryColorRes;
    }

    public int getLogoRes() {
        return mLogoRes;
    }

    public int getPickupStringRes() {
        return mPickupStringRes;
    }

    public int getPickupTextColorRes() {
        return mPickupTextColorRes;
    }

    public boolean doesShowStoreName() {
        return mShowStoreName;
    }

    /**
     * Switches on the logo resource id. Logo 0 and any drawable without a case here fall to
     * "no_logo", so a new logo needs its own case to get a key.
     */
    public String getNameOfLogo() {
        switch (mLogoRes) {
            case R.drawable.ic_logo_bartell:
                return "bartell";
            case R.drawable.ic_logo_cvs:
                return "cvs";
            case R.drawable.ic_logo_duane_reade:
                return "duane_reade";
            case R.drawable.ic_logo_fotofirst:
                return "foto_first";
            case R.drawable.ic_logo_max:
                return "max_photo";
            case R.drawable.ic_logo_navarro:
                return "navarro";
            case R.drawable.ic_logo_sams_club:
                return "sams_club";
            case R.drawable.ic_logo_snappy:
                return "snappy";
            case R.drawable.ic_logo_target:
                return "target";
            case R.drawable.ic_logo_teds_cameras:
                return "teds_cameras";
            case R.drawable.ic_logo_walgreens:
                return "walgreens";
            case R.drawable.ic_logo_walmart:
                return "walmart";
            case R.drawable.ic_logo_warehouse_stationary:
                return "warehouse_stationary";
            default:
                return "no_logo";
        }
    }
}
