/*
 * A composite sink that forwards each call, in list order, to the sinks given at construction.
 * Calling the inherited category overload on a tracker flattens it first and then fans out through
 * the string logEvent.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.util.Arrays;
import java.util.List;

/**
 * The app's tracker: passes everything logged on to each of its sinks.
 */
public class AnalyticsTracker implements AnalyticsInterface {
    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so sinks cannot be added or
     * removed after construction.
     */
    private final List<AnalyticsInterface> mSinks;

    public AnalyticsTracker(Application application, AnalyticsInterface... sinks) {
        mSinks = Arrays.asList(sinks);
        // Each sink is initialized here once; calling init again would initialize every sink a
        // second time.
        init(application);
    }

    @Override
    public void init(Application application) {
        // The loops run sequentially, so a sink that throws stops the loop, and the sinks after it
        // miss that call.
        for (AnalyticsInterface sink : mSinks) {
            sink.init(application);
        }
    }

    @Override
    public void logPurchase(PrinticularOrder order, Order updatedOrder, CountrySettings settings) {
        for (AnalyticsInterface sink : mSinks) {
            sink.logPurchase(order, updatedOrder, settings);
        }
    }

    @Override
    public void logScreen(String screenName) {
        for (AnalyticsInterface sink : mSinks) {
            sink.logScreen(screenName);
        }
    }

    @Override
    public void logEvent(String type, String name, String details, Integer value) {
        for (AnalyticsInterface sink : mSinks) {
            sink.logEvent(type, name, details, value);
        }
    }

    @Override
    public void logError(String eventName, String details) {
        for (AnalyticsInterface sink : mSinks) {
            sink.logError(eventName, details);
        }
    }
}
