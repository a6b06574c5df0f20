package com.zenvatia.printicularandroid.screen

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import com.galvaren.printicularsdk.PrinticularSDK
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker

/**
 * Base of the app's fragments: the SDK, the app's tracker and a network check.
 */
abstract class BaseFragment : Fragment() {

    val sdk: PrinticularSDK
        get() = PrinticularSDK.shared(requireContext())

    val tracker: AnalyticsTracker?
        get() = (context?.applicationContext as? PrinticularApplication)?.analyticsTracker

    /**
     * Logs an error of this screen; the code and message, when given, are added to the description.
     */
    fun logError(eventId: String, description: String, screenName: String?, customCode: Int?, customMessage: String?) {
        val details = listOfNotNull(screenName, description, customCode?.toString(), customMessage).joinToString(": ")
        tracker?.logError(eventId, details)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
