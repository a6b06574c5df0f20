package com.zenvatia.printicularandroid.screen.choosesize.newproductpicker

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.OrderItem
import kotlin.math.max
import kotlin.math.min

class ImageSizeCalculator {

    /**
     * The photo printed on the product: a designer print's variant for it, else the item's photo.
     */
    fun getPhotoFromOrderItem(orderItem: OrderItem, product: Product): Photo? = orderItem.getPhoto(product)

    fun isSquarePhoto(photo: Photo?): Boolean = photo != null && photo.width == photo.height

    fun isLandscapePhoto(photo: Photo?): Boolean = photo != null && photo.width > photo.height

    /**
     * The product's shape as a ConstraintLayout ratio with the width following the height, e.g.
     * "W, 1200:1800" for a 4x6 print stood upright.
     */
    fun getProductRatioAsString(product: Product, isPortrait: Boolean): String {
        val long = max(product.pixelWidthWithWraps, product.pixelHeightWithWraps)
        val short = min(product.pixelWidthWithWraps, product.pixelHeightWithWraps)
        return if (isPortrait) "W, $short:$long" else "W, $long:$short"
    }
}
