/*
 * Runs one registered callback each time the order-loaded broadcast arrives. FILTER matches only
 * that action. An exception from the callback is logged, not rethrown.
 */
package com.zenvatia.printicularandroid.service.ordersaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.functions.Action;
import timber.log.Timber;

/**
 * Tells its listener when a reload of the retained cart has ended.
 */
public class OrderRetainerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Package-private, so outside code registers through FILTER instead.
     */
    static final String ACTION_ORDER_LOADED = "com.zenvatia.printicularandroid.service.ordersaver.action_order_loaded";
    public static final IntentFilter FILTER = new IntentFilter(ACTION_ORDER_LOADED);

    private Action mOnComplete;

    public void setOnComplete(Action onComplete) {
        mOnComplete = onComplete;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback set, the broadcast is ignored.
        if (mOnComplete != null) {
            // Action.run declares Exception, so it has to be caught here; it is logged and
            // dropped.
            try {
                mOnComplete.run();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
