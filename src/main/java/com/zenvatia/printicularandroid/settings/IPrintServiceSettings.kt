/*
 * Describes one print-service configuration: implementers must supply the five availability and id
 * properties, while the rest default to null retailer ids and allergen URL, false flags, no price
 * display and a fixed category id list.
 */
package com.zenvatia.printicularandroid.settings

interface IPrintServiceSettings {
    val isSingleRetailer: Boolean
    val isDeliveryAvailable: Boolean
    /**
     * Null where delivery is unavailable, as in CountrySettings.AUSTRALIA.
     */
    val deliveryPrintServiceId: Int?
    val isPickupAvailable: Boolean
    val preferredPickupPrintServiceId: Int?
    val retailerIds: String?
        get() = null
    fun displayPrice(): Boolean =
            false
    val allergenUrl: String?
        get() = null

    // Product category ids offered by default
    val availableProductCategoryId: List<Int>
        get() = arrayListOf(
                11, 18, 15, 2, 5, 22, 47, 51, 10, 3, 19, 25, 20, 50,
                70, 56, 58, 57, 55, 60, 59, 27, 45, 44, 42, 43, 26, 86
        )

    val isOnlyIncludingProvidedListEnabled: Boolean
        get() = false

    val isLastNameRequired: Boolean
        get() = false

    val isUserAddressRequired: Boolean
        get() = false

    val isUserAddressLineTwoRequired: Boolean
        get() = false
}
