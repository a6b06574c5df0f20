package com.zenvatia.printicularandroid.util

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct
import com.zenvatia.photokit.models.DesignerPrintsPhoto
import com.zenvatia.photokit.models.Photo
import kotlin.math.abs

object PhotoUtils {
    /**
     * The design's variant (its related photos) whose ratio is nearest the product's; null when
     * the design has no variants or the product no ratio.
     */
    fun getCorrectDesignerPrintsPhotoForProduct(photo: DesignerPrintsPhoto, product: IProduct): Photo? {
        val ratio = (product as? Product)?.productRatio ?: return null
        return photo.relatedPhotos.orEmpty()
                .filter { it.width > 0 && it.height > 0 }
                .minByOrNull { abs(it.photoRatio - ratio) }
    }
}
