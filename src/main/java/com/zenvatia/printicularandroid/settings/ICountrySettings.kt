/*
 * Per-country settings. printServiceSettings falls back to the defaults unless an implementation
 * overrides it.
 */
package com.zenvatia.printicularandroid.settings

interface ICountrySettings {
    val countryInfo: CountryInfo
    val currencySettings: CurrencySettings
    val defaultPrintServiceSettings: IPrintServiceSettings
    val printServiceSettings: IPrintServiceSettings
        get() = defaultPrintServiceSettings
}
