package com.zenvatia.printicularandroid.util

import com.zenvatia.printicularandroid.model.PrinticularOrder

object UploadUtils {
    /**
     * True when the photo of every line item with a product is uploaded and registered.
     */
    fun isImageReady(order: PrinticularOrder): Boolean = order.allLineItems.all { it.product == null || it.image != null }
}
