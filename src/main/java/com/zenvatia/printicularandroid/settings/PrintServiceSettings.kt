package com.zenvatia.printicularandroid.settings

import java.io.Serializable

/**
 * Print-service settings of a country or a client region. The parameter order is the one the
 * positional call in PrinticularOrder uses.
 */
class PrintServiceSettings(
        override val isSingleRetailer: Boolean,
        override val isPickupAvailable: Boolean,
        override val preferredPickupPrintServiceId: Int?,
        override val isDeliveryAvailable: Boolean,
        override val deliveryPrintServiceId: Int?
) : IPrintServiceSettings, Serializable
