/*
 * Chooses the styling of the pickup and delivery buttons for a numeric print provider id and, for
 * a few ids, for the selected store, and lists the countries that offer pickup. getSettings maps
 * most ids straight to one PickupDeliveryBtnSettings constant. Ids 7, 2, 15 and 13 defer to
 * private helpers that inspect the Store, and unlisted ids fall back on the current country.
 * getCountryNames keeps the order of the list it is given, so its strings line up index for index
 * with getPickupCountries' result.
 */
package com.zenvatia.printicularandroid.settings;

import android.content.Context;

import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class PickupDeliveryBtnResolver {

    /**
     * The current country is looked up on every call, though only id 7 and the default branch use
     * its code. A null store is accepted for every id because each helper checks for null before
     * reading it.
     */
    public static PickupDeliveryBtnSettings getSettings(Context context, int providerId, Store store) {
        CountrySettings settings = GeneralUtils.getCurrentCountry(context);
        // providerId identifies the print provider
        switch (providerId) {

            case 7: // Kodak
                return getKodakSettings(store, settings.getCountryInfo().getCountryCode());
            case 2: // Walgreens
                return getWalgreensSettings(store);
            case 1: // Warehouse Stationery
                return PickupDeliveryBtnSettings.WAREHOUSE;
            case 15: // Timpson
                return getTimpsonSettings(store);
            case 20: // Sam's Club
                return PickupDeliveryBtnSettings.SAMSCLUB;
            case 19: // Walmart
                return PickupDeliveryBtnSettings.WALMART;
            case 17: // Target
                return PickupDeliveryBtnSettings.TARGET;
            case 18: // Bartell
                return PickupDeliveryBtnSettings.BARTELL;
            case 14: // Fuji UK
                return PickupDeliveryBtnSettings.FUJIUK;
            case 26: // Fuji Africa
                return PickupDeliveryBtnSettings.FUJIAFRICA;
            case 23: // CVS
                return PickupDeliveryBtnSettings.CVS;
            case 13: // Independents
                return getIndependentsSettings(store);
            case 24: // FotoFirst
                return PickupDeliveryBtnSettings.FOTOFIRST;
            case 34: // Kitamura
                return PickupDeliveryBtnSettings.KITAMURA;
            default:
                // Unlisted ids pick by country code, ignoring case: "gb" gives DEFAULT_GB, "NZ"
                // gives DEFAULT_NZ, and anything else gives DEFAULT. A null code also ends in
                // DEFAULT, since equalsIgnoreCase called on a literal returns false for null.
                return "GB".equalsIgnoreCase(settings.getCountryInfo().getCountryCode()) ? PickupDeliveryBtnSettings.DEFAULT_GB : "NZ".equalsIgnoreCase(settings.getCountryInfo().getCountryCode()) ? PickupDeliveryBtnSettings.DEFAULT_NZ : PickupDeliveryBtnSettings.DEFAULT;
        }
    }

    /**
     * Filters every CountrySettings constant in declaration order, keeping those whose print
     * service settings allow pickup. The list is empty if none do.
     */
    public static List<CountrySettings> getPickupCountries() {
        List<CountrySettings> countries = new ArrayList<>();
        for (CountrySettings s : CountrySettings.values()) {
            if (s.getPrintServiceSettings().isPickupAvailable()) {
                countries.add(s);
            }
        }
        return countries;
    }

    public static List<String> getCountryNames(Context context, List<CountrySettings> countryList) {
        List<String> countriesStringList = new ArrayList<>();
        for (CountrySettings s : countryList) {
            countriesStringList.add(context.getString(s.getCountryInfo().getCountryStringId()));
        }

        return countriesStringList;
    }

    /**
     * Only a retailer id exactly equal to the literal, case included, selects the alternate
     * constant. A null store or any other id gets this provider's usual one.
     */
    private static PickupDeliveryBtnSettings getWalgreensSettings(Store store) {
        if (store == null || !"DR".equals(store.getRetailerId())) {
            return PickupDeliveryBtnSettings.WALGREENS;
        } else {
            return PickupDeliveryBtnSettings.DUANE_READE;
        }
    }

    /**
     * Outside the US the plain DEFAULT is returned. In the US, a store name containing the
     * upper-case literal picks its own constant, while any other name, a null name or a null store
     * gets the constant that id 23 also returns.
     */
    private static PickupDeliveryBtnSettings getKodakSettings(Store store, String countryCode) {
        if ("US".equalsIgnoreCase(countryCode)) {
            if (store == null || store.getName() == null || !store.getName().contains("NAVARRO")) {
                return PickupDeliveryBtnSettings.CVS;
            } else {
                return PickupDeliveryBtnSettings.NAVARRO;
            }
        } else {
            return PickupDeliveryBtnSettings.DEFAULT;
        }
    }

    /**
     * The same pattern as the id 2 helper: an exact, case-sensitive retailer id match picks the
     * alternate constant, and anything else, null included, gets the standard one.
     */
    private static PickupDeliveryBtnSettings getTimpsonSettings(Store store) {
        if (store == null || !"snappy".equals(store.getRetailerId())) {
            return PickupDeliveryBtnSettings.TIMPSON;
        } else {
            return PickupDeliveryBtnSettings.SNAPPY;
        }
    }

    /**
     * A store type containing the literal selects its constant. Otherwise this returns the plain
     * DEFAULT whatever the country, not the country-aware fallback used in getSettings.
     */
    private static PickupDeliveryBtnSettings getIndependentsSettings(Store store) {
        boolean isTeds = store != null && store.getStoreType() != null && store.getStoreType().contains("TEDS");
        if (isTeds) {
            return PickupDeliveryBtnSettings.TEDS;
        } else {
            return PickupDeliveryBtnSettings.DEFAULT;
        }
    }
}
