/*
 * One callback that is handed an order item together with the product added for it.
 */
package com.zenvatia.printicularandroid.screen.choosesize.newproductpicker

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.model.OrderItem

interface IOnProductAddedListener {
    fun onProductAdded(orderItem: OrderItem, product: Product)
}
