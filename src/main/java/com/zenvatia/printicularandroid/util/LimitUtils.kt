package com.zenvatia.printicularandroid.util

import android.app.Activity
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.PrinticularOrder

object LimitUtils {
    /**
     * True, with an error dialog, when the order has more prints than its print service takes in
     * one order or more copies of one size than it takes per line item.
     */
    fun doesExceedQuantityLimitAndDisplayError(activity: Activity, order: PrinticularOrder): Boolean {
        val perLineItem = order.printService.printQuantityLimitPerLineItem
        val message = when {
            order.excessOfTotalQuantity > 0 -> activity.getString(R.string.error_quantity_limit, order.printService.printQuantityLimit)
            perLineItem > 0 && order.allLineItems.any { it.quantity > perLineItem } ->
                activity.getString(R.string.error_quantity_limit_per_item, perLineItem)
            else -> return false
        }
        ErrorUtils.displayGeneralErrorDialog(activity, message)
        return true
    }
}
