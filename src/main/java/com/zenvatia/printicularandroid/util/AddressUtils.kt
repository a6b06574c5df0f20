package com.zenvatia.printicularandroid.util

import com.galvaren.printicularsdk.model.jsonapi.Store

object AddressUtils {
    /**
     * "City, ST 94103", leaving out the parts the store lacks.
     */
    fun getStoreCityStatePostCodeString(store: Store): String =
        listOf(store.city, listOf(store.state, store.postcode).filterNot { it.isNullOrBlank() }.joinToString(" "))
            .filterNot { it.isNullOrBlank() }.joinToString(", ")
}
