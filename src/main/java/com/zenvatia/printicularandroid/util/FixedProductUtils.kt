/*
 * Turns a product's images into Photo objects whose IDs are built from the product ID and image
 * index. Recognises order items by the category of their line items' products. Picks products of a
 * category from the print services an order can use.
 */
package com.zenvatia.printicularandroid.util

import android.content.Context
import android.net.Uri
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.ProductImage
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct
import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder

/**
 * Fixed products (stickers, gifts, vouchers) are ordered as they are, without a photo of the user:
 * an order item of one shows the product's own images.
 */
class FixedProductUtils {
    companion object {
        /**
         * These IDs are compared with a product's categoryId; items and products are classified by
         * them alone.
         */
        const val STICKER_CATEGORY_ID = 70
        const val GIFT_CATEGORY_ID = 56
        const val VOUCHER_CATEGORY_ID = 86

        /**
         * Uses only the first image. Returns null when the product has no images or its image list
         * is null.
         */
        fun getThumbnailPhoto(product: IProduct): Photo? =
                product.productImages.orEmpty().firstOrNull()?.let { toPhoto(product, 0, it as ProductImage) }

        /**
         * The index keeps IDs distinct per image; for example, product 12's second image gets
         * product_12_1.
         */
        fun getPreviewPhotos(product: IProduct): List<Photo> =
                product.productImages.orEmpty().mapIndexed { i, image -> toPhoto(product, i, image as ProductImage) }

        private fun toPhoto(product: IProduct, index: Int, image: ProductImage): Photo {
            // One parsed URL fills both URI arguments of Photo.
            val uri = Uri.parse(image.url)
            return Photo("product_${product.id}_$index", uri, uri, SourceTypeEnum.API_PHOTO)
        }

        /**
         * True when any line item's product is in the category. An item with no line items, or
         * whose products are null, gives false.
         */
        fun isStickerOrderItem(orderItem: OrderItem): Boolean = hasCategory(orderItem, STICKER_CATEGORY_ID)

        fun isGiftOrderItem(orderItem: OrderItem): Boolean = hasCategory(orderItem, GIFT_CATEGORY_ID)

        fun isVoucherOrderItem(orderItem: OrderItem): Boolean = hasCategory(orderItem, VOUCHER_CATEGORY_ID)

        private fun hasCategory(orderItem: OrderItem, categoryId: Int): Boolean =
                orderItem.lineItems.any { it.product?.categoryId == categoryId }

        /**
         * The stickers of the print services of the user's country.
         */
        fun getStickerProducts(context: Context, order: PrinticularOrder): List<Product> =
                productsOf(order.getAvailablePrintServices(context).flatMap { it.products.orEmpty() }, STICKER_CATEGORY_ID)

        /**
         * Uses the application instance as the context.
         */
        fun getStickerProducts(order: PrinticularOrder): List<IProduct> =
                getStickerProducts(PrinticularApplication.getInstance(), order)

        fun getGiftProducts(context: Context, order: PrinticularOrder): List<Product> =
                productsOf(order.getAvailablePrintServices(context).flatMap { it.products.orEmpty() }, GIFT_CATEGORY_ID)

        fun getGiftProducts(order: PrinticularOrder): List<IProduct> =
                getGiftProducts(PrinticularApplication.getInstance(), order)

        /**
         * The vouchers of the given delivery print service, by default the country's.
         */
        fun getVoucherProducts(order: PrinticularOrder, deliveryPrintServiceId: Int?): List<IProduct> {
            val context = PrinticularApplication.getInstance()
            // A given ID wins, otherwise the country's default delivery service. With neither, the
            // list is empty. The ID is turned into a string to compare with print service IDs.
            val id = (deliveryPrintServiceId ?: GeneralUtils.getCurrentCountry(context).defaultPrintServiceSettings.deliveryPrintServiceId)
                    ?.toString() ?: return emptyList()
            return productsOf(order.getAvailablePrintServices(context).filter { it.id == id }.flatMap { it.products.orEmpty() },
                    VOUCHER_CATEGORY_ID)
        }

        /**
         * Keeps input order, so products stay grouped by print service, and the same product from
         * several services is not merged.
         */
        private fun productsOf(products: List<Product>, categoryId: Int): List<Product> =
                products.filter { it.categoryId == categoryId }
    }
}
