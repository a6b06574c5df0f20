/*
 * Three callbacks on an order item's photo: edit at a line item index, view, confirm removal.
 */
package com.zenvatia.printicularandroid.screen.choosesize

import com.zenvatia.printicularandroid.model.OrderItem

interface PhotoListener {
    fun editPhoto(orderItem: OrderItem, lineItemIndex: Int)
    fun viewPhoto(orderItem: OrderItem)
    fun confirmPhotoRemove(orderItem: OrderItem)
}
