/*
 * Reports purchases, screens, events and errors to Facebook App Events through AppEventsLogger.
 * init stores the Application each logger is created from, so it must run before any log call.
 * logError is logEvent with type "ERROR" and the default count.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalyticsImpl implements AnalyticsInterface {
    private Application mApplication;


    @Override
    public void init(Application application) {
        mApplication = application;
    }

    @Override
    public void logPurchase(PrinticularOrder order, Order updatedOrder, CountrySettings settings) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mApplication);
        Bundle params = new Bundle();
        // The order's currency code feeds both this parameter and Currency.getInstance below,
        // which throws IllegalArgumentException for a code it does not recognize.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, updatedOrder.getCurrency());
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, order.getPrintService().getDisplayName());
        // The total passes through a double before becoming a BigDecimal, e.g. a total of 12.5 is
        // logged as 12.5 in the order's currency.
        logger.logPurchase(BigDecimal.valueOf(updatedOrder.getTotal().doubleValue()), Currency.getInstance(updatedOrder.getCurrency()), params);
    }

    @Override
    public void logScreen(String screenName) {
        if (screenName != null) {
            AppEventsLogger.newLogger(mApplication).logEvent(screenName);
        }
    }

    @Override
    public void logEvent(String type, String name, String details, Integer value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mApplication);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, details);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        // A null value counts the event as 1; otherwise the given number is the value to sum.
        logger.logEvent(name, value == null ? 1 : value, params);
    }

    @Override
    public void logError(String eventName, String details) {
        logEvent("ERROR", eventName, details, null);
    }
}
