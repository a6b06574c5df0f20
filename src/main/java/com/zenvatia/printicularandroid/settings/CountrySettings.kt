/*
 * Enumerates the supported countries, each binding country info, currency and a default
 * print-service configuration exposed through ICountrySettings; the companion names the US as the
 * default.
 */
package com.zenvatia.printicularandroid.settings

enum class CountrySettings(override val countryInfo: CountryInfo,
                           override val currencySettings: CurrencySettings,
                           override val defaultPrintServiceSettings: IPrintServiceSettings) : ICountrySettings {
    /**
     * The US allows both delivery through service 7 and pickup, preferring pickup service 21.
     */
    UNITED_STATES_OF_AMERICA(
            countryInfo = CountryInfo.US,
            currencySettings = CurrencySettings.US,
            defaultPrintServiceSettings = PrintServiceSettings(
                    isSingleRetailer = false,
                    isDeliveryAvailable = true,
                    deliveryPrintServiceId = 7,
                    isPickupAvailable = true,
                    preferredPickupPrintServiceId = 21
            )
    ),
    /**
     * Australia has no delivery, so its delivery service id is null; pickup prefers service 67.
     */
    AUSTRALIA(
            countryInfo = CountryInfo.AU,
            currencySettings = CurrencySettings.AU,
            defaultPrintServiceSettings = PrintServiceSettings(
                    isSingleRetailer = false,
                    isDeliveryAvailable = false,
                    deliveryPrintServiceId = null,
                    isPickupAvailable = true,
                    preferredPickupPrintServiceId = 67
            )
    );

    companion object {
        fun getDefaultCountryEnum(): CountrySettings = UNITED_STATES_OF_AMERICA
    }
}
