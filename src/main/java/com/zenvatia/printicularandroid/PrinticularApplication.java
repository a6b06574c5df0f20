/*
 * Android creates the Application before any activity, and onCreate sets up logging, the Facebook
 * SDK, Firebase, PhotoKit and the analytics tracker. Any screen can reach the singleton through
 * getInstance. The order in progress is a static field, so every screen reads and changes the same
 * object. restorePrinticularOrder and resetOrder replace that object outright, so a reference
 * taken earlier keeps pointing at the old order.
 */
package com.zenvatia.printicularandroid;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.analytics.FacebookAnalyticsImpl;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

import java.util.List;

import io.reactivex.Notification;
import io.reactivex.processors.PublishProcessor;
import timber.log.Timber;

/**
 * Holds the order in progress, the analytics tracker and the stream of fixed products, and starts
 * the libraries the app uses.
 */
public class PrinticularApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static PrinticularApplication sInstance;
    /**
     * Created when the class loads, so an order exists even before onCreate or any restore runs.
     */
    private static PrinticularOrder sPrinticularOrder = new PrinticularOrder();

    /**
     * A PublishProcessor passes items only to subscribers present at emission time; anything
     * emitted earlier is lost. Wrapping each result in a Notification lets a failure travel as an
     * ordinary item, leaving the processor open for later results.
     */
    public final PublishProcessor<Notification<List<? extends IProduct>>> mProductProcessor = PublishProcessor.create();
    private AnalyticsTracker mAnalyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The debug tree is planted only when none is planted yet, so every line is not logged
        // twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // App events are kept on the device: they are only sent when flushed explicitly.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        // The application id is set before sdkInitialize, so the SDK starts with it. Automatic
        // app-event logging is switched off.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // initializeApp throws when the default app already exists, so it runs only when no
        // Firebase app is present.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.firebase_application_id))
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setProjectId(getString(R.string.firebase_project_id))
                    .setGcmSenderId(getString(R.string.firebase_sender_id))
                    .build());
        }
        // Runs in Application.onCreate, so any activity calling PhotoKit.shared() comes after this
        // setup.
        PhotoKit.initialize(this, false);
        // The tracker's constructor initializes each sink with this application, so nothing here
        // calls init again.
        mAnalyticsTracker = new AnalyticsTracker(this, new FacebookAnalyticsImpl());
    }

    public static PrinticularApplication getInstance() {
        return sInstance;
    }

    public static PrinticularOrder getPrinticularOrder() {
        return sPrinticularOrder;
    }

    /**
     * Puts back an order read from storage; a failed read (null) keeps the current one.
     */
    public static void restorePrinticularOrder(PrinticularOrder order) {
        if (order != null) {
            sPrinticularOrder = order;
        }
    }

    /**
     * Although this is an instance method, it replaces the static order that every screen shares.
     */
    public void resetOrder() {
        sPrinticularOrder = new PrinticularOrder();
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return mAnalyticsTracker;
    }
}
