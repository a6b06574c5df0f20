package com.zenvatia.printicularandroid.util

import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.settings.CountrySettings

object OrderUtils {
    /**
     * The order's total before the server prices it: quantity times unit price of each line item,
     * without freight, tax or discount.
     */
    fun getTotal(countrySettings: CountrySettings, order: PrinticularOrder): Double =
        order.allLineItems.sumOf { it.quantity * (it.product?.price ?: 0.0) }
}
