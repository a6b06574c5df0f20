package com.zenvatia.printicularandroid.util

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.ProductImage
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.LineItem
import com.galvaren.printicularsdk.model.jsonapi.LineItem as SdkLineItem

object ProductUtils {
    const val PHOTO_PRINT_CATEGORY_ID = 11

    /**
     * A photo is large enough when each side has at least this share of the product's pixels.
     */
    private const val MIN_RESOLUTION_SHARE = 0.5

    /**
     * Everything but plain photo prints is special; no product is not.
     */
    fun isSpecialCategoryProduct(product: IProduct?): Boolean =
            product != null && product.categoryId != PHOTO_PRINT_CATEGORY_ID

    /**
     * Long side against long side and short against short; an unknown size passes.
     */
    fun isPhotoLargeEnough(photo: Photo, product: Product): Boolean {
        val productWidth = product.pixelWidthWithWraps ?: return true
        val productHeight = product.pixelHeightWithWraps ?: return true
        if (photo.width <= 0 || photo.height <= 0) return true
        return maxOf(photo.width, photo.height) >= maxOf(productWidth, productHeight) * MIN_RESOLUTION_SHARE &&
                minOf(photo.width, photo.height) >= minOf(productWidth, productHeight) * MIN_RESOLUTION_SHARE
    }

    /**
     * The product's frame image of the photo's orientation, else its first frame image; null when
     * it has none.
     */
    fun getSuitableFrame(photo: Photo?, product: Product): ProductImage? {
        val frames = product.productImages.orEmpty().filter { it.productImageFrame != null }
        val portrait = photo != null && photo.height > photo.width
        return frames.firstOrNull {
            val frame = it.productImageFrame
            frame.width != null && frame.height != null && (frame.height!! > frame.width!!) == portrait
        } ?: frames.firstOrNull()
    }

    fun convertAppLineItemsToProductQtyMap(lineItems: List<LineItem>): LinkedHashMap<Product, Int> =
            toProductQtyMap(lineItems.map { it.product to it.quantity })

    fun convertSdkLineItemsToProductQtyMap(lineItems: List<SdkLineItem>): LinkedHashMap<Product, Int> =
            toProductQtyMap(lineItems.map { it.product to it.quantity })

    /**
     * Quantities of the same product are added up, in the order the products first appear.
     */
    private fun toProductQtyMap(items: List<Pair<Product?, Int>>): LinkedHashMap<Product, Int> {
        val result = LinkedHashMap<Product, Int>()
        for ((product, quantity) in items) {
            if (product != null) result[product] = (result[product] ?: 0) + quantity
        }
        return result
    }
}
