/*
 * Specializes the order item list for the shipping-option step. It passes its constructor inputs
 * straight to the parent and shows a fixed number of rows with only final price details.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.galvaren.printicularsdk.model.jsonapi.Order
import com.zenvatia.printicularandroid.model.LineItemRepresentation
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.settings.CurrencySettings

class ShippingOptionOrderItemListPresenter(
        printicularOrder: PrinticularOrder,
        order: Order? = null,
        countrySettings: CountrySettings,
        currencySettings: CurrencySettings,
        isShippingOptionsAvailable: Boolean = false) : OrderItemListPresenter(
        printicularOrder,
        order,
        countrySettings,
        currencySettings,
        isShippingOptionsAvailable) {

    /**
     * The list argument is ignored: the count is 2, or 3 when hasDiscount() is true, however many
     * line items there are.
     */
    override fun itemCount(lineItemRepresentationList: List<LineItemRepresentation>): Int {
        // One extra item when a discount is present.
        return if (hasDiscount()) {
            3
        } else {
            2
        }
    }

    override fun showOnlyFinalPriceCharacteristics(): Boolean = true
}
