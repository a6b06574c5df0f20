/*
 * Tells whether a photo came from the designer-prints source; a null photo never does.
 */
package com.zenvatia.printicularandroid.util

import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.Photo

object PhotoKitUtils {
    fun isPhotoDesignerPrint(photo: Photo?): Boolean = photo?.sourceTypeEnum == SourceTypeEnum.DESIGNER_PRINTS
}
