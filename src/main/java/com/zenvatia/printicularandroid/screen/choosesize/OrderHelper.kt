/*
 * Adds, finds and removes the sizes chosen for one photo, each working on the order item's own
 * list of line items. gatherLineItem returns the line item for a product or null, addNewLineItem
 * appends a one-copy line item with its orientation set, and removeLineItem takes one out.
 */
package com.zenvatia.printicularandroid.screen.choosesize

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.ProductMetaData
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem

object OrderHelper {

    /**
     * The first line item whose product equals the given one, or null when there is none.
     */
    fun gatherLineItem(orderItem: OrderItem, product: Product): LineItem? =
            orderItem.lineItems.firstOrNull { it.product == product }

    /**
     * One copy of the product, upright when the product says so, else as the photo is.
     */
    fun addNewLineItem(orderItem: OrderItem, product: Product): LineItem {
        val lineItem = LineItem(orderItem)
        lineItem.quantity = 1
        lineItem.setProduct(product)
        // Which photo is read depends on the product, through the order item's getPhoto.
        val photo = orderItem.getPhoto(product)
        val orientation = product.productMetaData?.orientationOverride
        // A product's orientation override wins: PORTRAIT means vertical and any other override
        // means horizontal. Without one, the photo decides, so 3000×4000 gives vertical and a
        // square photo gives horizontal.
        lineItem.setVertical(if (orientation != null) orientation == ProductMetaData.OrientationOverride.PORTRAIT else photo.height > photo.width)
        orderItem.lineItems.add(lineItem)
        return lineItem
    }

    fun removeLineItem(orderItem: OrderItem, lineItem: LineItem) {
        orderItem.lineItems.remove(lineItem)
    }
}
