/*
 * Contract for persisting the cart through RxJava. Save and clear complete without a value, load
 * emits the stored items, and the last save time is read synchronously.
 */
package com.zenvatia.printicularandroid.service.ordersaver;

import android.content.Context;

import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Keeps the cart between launches.
 */
public interface OrderRetainer {
    Completable saveOrder(PrinticularOrder order);

    Single<List<OrderItem>> loadOrder(Context context);

    Completable clearOrder();

    long getLastSaveTimestamp();
}
