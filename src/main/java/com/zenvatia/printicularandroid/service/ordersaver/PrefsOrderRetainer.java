/*
 * Saves the cart's order items as a JSON array in SharedPreferences and restores them, all as lazy
 * RxJava types subscribed on the io scheduler. saveOrder writes the items under "Order" plus a
 * save timestamp; loadOrder reads and parses them, broadcasts how many were found, checks each
 * item's photo, broadcasts once per checked item and emits only the items whose photo is valid.
 * clearOrder removes the saved JSON but keeps the timestamp. Failures and successes are logged to
 * AnalyticsTracker.
 */
package com.zenvatia.printicularandroid.service.ordersaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.service.ordersaver.validation.PhotoKitPhotoValidator;
import com.zenvatia.printicularandroid.service.ordersaver.validation.PhotoValidator;
import com.zenvatia.printicularandroid.service.ordersaver.validation.ValidatedPhoto;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PrefsOrderRetainer implements OrderRetainer {

    /**
     * Extra key of the image-count broadcast, readable by receivers in this package.
     */
    static final String IMAGE_COUNT = "image_count";

    private final AnalyticsTracker tracker;
    private final SharedPreferences prefs;
    private final Gson gson;

    PrefsOrderRetainer(AnalyticsTracker tracker, SharedPreferences prefs) {
        this.prefs = prefs;
        this.gson = new Gson();
        this.tracker = tracker;
    }

    @Override
    public Completable saveOrder(PrinticularOrder order) {
        // Nothing is written until the Completable is subscribed.
        return Completable.create(emitter -> {
            if (order == null) {
                String errorMessage = "Attempted to save a null order.";
                tracker.logError("cache_order", errorMessage);
                emitter.onError(new NullPointerException(errorMessage));
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();
            // Only the item list is serialized, which is why loadOrder parses an OrderItem array
            // rather than a whole order.
            String orderJson = gson.toJson(order.getOrderItems());

            if (orderJson == null) {
                String errorMessage = "Could not serialize order to JSON.";
                tracker.logError("cache_order", errorMessage);
                emitter.onError(new NullPointerException(errorMessage));
            }

            editor.putString("Order", orderJson);
            editor.putLong("LastSaveTimestamp", System.currentTimeMillis());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so completion can precede the disk write.
            editor.apply();
            emitter.onComplete();
            tracker.logEvent("ORDER", "cache_order", "Order cached successfully.", 1);
        }).subscribeOn(Schedulers.io());
    }



    @Override
    public Single<List<OrderItem>> loadOrder(Context context) {
        return Single.<List<OrderItem>>create(emitter -> {
            String orderJson = prefs.getString("Order", null);

            if (orderJson == null) {
                String errorMessage = "No order saved.";
                tracker.logError("cache_order", errorMessage);
                emitter.onError(new IllegalStateException(errorMessage));
                return;
            }

            OrderItem[] loadedOrderItems = gson.fromJson(orderJson, OrderItem[].class);

            if (loadedOrderItems == null) {
                String errorMessage = "Could not deserialize order from JSON.";
                tracker.logError("cache_order", errorMessage);
                emitter.onError(new NullPointerException(errorMessage));
                return;
            }

            // Sent before validation so listeners learn the total first; example: 4 saved items
            // broadcast a count of 4, then 4 image-checked broadcasts follow.
            sendImageCountKnownBroadcast(context, loadedOrderItems.length);

            // Copied into an ArrayList because Arrays.asList returns a fixed-size view of the
            // array.
            List<OrderItem> orderItemList = new ArrayList<>(Arrays.asList(loadedOrderItems));
            // The result reaches the outer emitter from doOnSuccess; the subscribe success
            // callback is empty and only forwards errors.
            validateLoadedImages(context, orderItemList)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess(orderItemListFiltered -> {
                        tracker.logEvent("ORDER", "cache_order", "Order loaded successfully.", 1);
                        emitter.onSuccess(orderItemListFiltered);
                    })
                    .subscribe(orderItemListFiltered -> { }, emitter::onError);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Completable clearOrder() {
        return Completable.create(emitter -> {
            SharedPreferences.Editor editor = prefs.edit();
            // LastSaveTimestamp is left in place, so getLastSaveTimestamp still reports the last
            // save after a clear.
            editor.remove("Order");
            editor.apply();
            tracker.logEvent("ORDER", "cache_order", "Order cleared successfully.", 1);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public long getLastSaveTimestamp() {
        // Returns 0 when no save has happened.
        return prefs.getLong("LastSaveTimestamp", 0);
    }

    private Single<List<OrderItem>> validateLoadedImages(Context context, List<OrderItem> orderItems) {
        return Single.create(emitter -> {
            PhotoValidator photoValidator = new PhotoKitPhotoValidator(false);
            List<ValidatedPhoto> validatedPhotos = new ArrayList<>();
            List<OrderItem> nonExpiredItems = new ArrayList<>();

            for (OrderItem item : orderItems) {
                // Every item is validated synchronously here before any image-checked broadcast is
                // sent.
                validatedPhotos.add(photoValidator.isPhotoAccessible(item));
            }

            // Example: 3 items with only the second invalid emit items 1 and 3 and send 3
            // image-checked broadcasts.
            Flowable.fromIterable(validatedPhotos)
                    .doOnNext(validatedPhoto -> {
                    if (validatedPhoto.isValid()) {
                        nonExpiredItems.add(validatedPhoto.getOrderItem());
                    }

                    sendImageCheckedBroadcast(context);
                })
                .toList()
                .doFinally(() -> emitter.onSuccess(nonExpiredItems))
                .subscribe();
        });
    }

    private void sendImageCountKnownBroadcast(Context context, int imageCount) {
        Intent intent = new Intent();
        // Action string that receivers must register for to learn the image count.
        intent.setAction("com.zenvatia.printicularandroid.service.ordersaver.action_image_count_known");
        intent.putExtra(IMAGE_COUNT, imageCount);
        context.sendBroadcast(intent);
    }

    private void sendImageCheckedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenvatia.printicularandroid.service.ordersaver.action_image_checked");
        context.sendBroadcast(intent);
    }
}
