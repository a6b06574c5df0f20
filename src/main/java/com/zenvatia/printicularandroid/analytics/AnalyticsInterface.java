/*
 * The contract each analytics sink implements. The default logEvent overload flattens a category
 * and subcategory into the type string, so implementations only handle the string form.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

/**
 * A place analytics go: screens, events, errors and purchases.
 */
public interface AnalyticsInterface {
    enum Category { USER_INTERACTION }

    enum SubCategory { NAVIGATION }

    void init(Application application);

    void logPurchase(PrinticularOrder order, Order updatedOrder, CountrySettings settings);

    void logScreen(String screenName);

    void logEvent(String type, String name, String details, Integer value);

    void logError(String eventName, String details);

    /**
     * An event typed by its category and subcategory, e.g. "USER_INTERACTION/NAVIGATION".
     */
    default void logEvent(Category category, SubCategory subCategory, String name, String details, Integer value) {
        // An enum concatenated into a string yields its constant name, so this passes
        // "USER_INTERACTION/NAVIGATION" as the type to the four-argument logEvent.
        logEvent(category + "/" + subCategory, name, details, value);
    }
}
