package com.zenvatia.printicularandroid.screen.dynamicLink.view

import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.core.AlwaysReadyActivity
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity

/**
 * The base of the Kotlin screens: the dynamic-link and promo handling of DynamicLinkActivity over
 * BaseActivity. An AlwaysReadyActivity opens even when the order has no items.
 */
abstract class DynamicLinkActivityKotlin : DynamicLinkActivity() {
    val tracker: AnalyticsTracker
        get() = mTracker

    override fun isAppDataReady(): Boolean = this is AlwaysReadyActivity || super.isAppDataReady()
}
