package com.zenvatia.printicularandroid.settings

/**
 * How a country's tax is named and whether it is paid at the store on pickup.
 */
enum class CurrencySettings(val taxName: String, val isTaxInStore: Boolean) {
    US("sales tax", false),
    AU("GST", false)
}
