package com.zenvatia.printicularandroid.service.ordersaver

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zenvatia.printicularandroid.PrinticularApplication
import timber.log.Timber

/**
 * Saves the app's cart, and loads it back into the app's order, with the items whose photos are
 * still there; the end of a load is broadcast to OrderRetainerBroadcastReceiver.FILTER.
 */
class OrderRetainerWorker {
    companion object {
        private const val PREFS_ORDER = "com.galvaren.picdrop.order"

        private fun retainer(context: Context): OrderRetainer {
            val app = context.applicationContext as PrinticularApplication
            return PrefsOrderRetainer(app.analyticsTracker, app.getSharedPreferences(PREFS_ORDER, Context.MODE_PRIVATE))
        }

        fun orderRetainerSave(context: Context) {
            retainer(context).saveOrder(PrinticularApplication.getPrinticularOrder())
                    .subscribe({}, { Timber.e(it, "Saving the cart failed") })
        }

        fun orderRetainerLoad(context: Context) {
            val appContext = context.applicationContext
            retainer(appContext).loadOrder(appContext)
                    .doFinally {
                        // Posted, so a load started while a screen is being created ends after it resumed.
                        Handler(Looper.getMainLooper()).post {
                            appContext.sendBroadcast(Intent(OrderRetainerBroadcastReceiver.ACTION_ORDER_LOADED).setPackage(appContext.packageName))
                        }
                    }
                    .subscribe({ PrinticularApplication.getPrinticularOrder().orderItems.apply { clear(); addAll(it) } },
                            { Timber.i(it, "No cart reloaded") })
        }
    }
}
