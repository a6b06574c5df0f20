/*
 * Drives the screen that places the order photo into a card template. A view is attached between
 * subscribe and unsubscribe, and lineItem and orderItem must be assigned before any other call.
 * onCoverSelected records the template and the first page, and shows the page overlay.
 * onResourceReady either starts a fresh image matrix or restores the saved one together with its
 * rotation. setLineItemSvg builds the SVG from the selected page and the matrix, stores both on
 * the line item and asks the view for a preview. generateCroppedPhoto turns the written preview
 * file into the line item's thumbnail. setLineItemSvg throws unless a cover page was selected
 * first.
 */
package com.zenvatia.printicularandroid.screen.templates.generic.presenter

import android.graphics.Matrix
import android.net.Uri
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplatePage
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.cropping.ImageViewManipulationListener
import com.zenvatia.printicularandroid.screen.cropping.SvgGenerator
import com.zenvatia.printicularandroid.screen.templates.generic.TemplateContract
import java.io.File
import kotlin.math.atan2

class TemplatePresenter : TemplateContract.Presenter {

    override lateinit var lineItem: LineItem
    override lateinit var orderItem: OrderItem

    override var selectedTemplate: ProductTemplate? = null
    override var selectedTemplateImage: ProductTemplatePage? = null
    override var imageViewListener: ImageViewManipulationListener? = null


    private var view: TemplateContract.View? = null

    override fun subscribe(view: TemplateContract.View) {

        this.view = view
    }

    override fun unsubscribe() {

        view = null
    }

    override fun onResourceReady() {

        // A saved matrix with no thumbnail is reset to identity, and the next check then treats it
        // as a new image.
        if (lineItem.matrix != null &&
                lineItem.croppedPhotoThumbnail == null) {

            //Create new matrix when an existing one has no respective photo
            lineItem.matrix = Matrix()
        }

        if (lineItem.matrix == null ||
                lineItem.matrix!!.isIdentity) {

            //Load new image into Image View
            val newMatrix = Matrix ()
            lineItem.matrix = newMatrix
            view?.loadImage(newMatrix)
        } else {

            //Load existing image into Image View
            val values = FloatArray(9)
            lineItem.matrix!!.getValues(values)

            // MSKEW_X is -scale*sin, so atan2 returns the negated rotation.
            val radianAngle = atan2(values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_X].toDouble())
            // A 90° rotation gives MSKEW_X = -1 and MSCALE_X = 0, so atan2 returns -π/2 and this
            // rounds to -90.
            val degreeAngle = Math.round(radianAngle * (180 / Math.PI))

            // This maps the negated angle to a positive one: -90 becomes 360 - 270 = 90, 90
            // becomes 270, and 0 becomes 360, which is the same as no rotation.
            val adjustedDegreeAngle = ( 360 - (360 + degreeAngle) % 360 ).toFloat()
            imageViewListener?.setRotation(adjustedDegreeAngle)
            view?.loadImage(lineItem.matrix!!)
        }
    }

    override fun onCoverSelected(template: ProductTemplate) {

        selectedTemplate = template

        template.variants
                ?.get(0)?.let {
                    it.pages
                            ?.get(0)?.let { page ->

                                if(page.productTemplateTemplates == null ||
                                        page.productTemplateTemplates.url == null) return

                                // Only the first image region of the page is used for placing the
                                // photo.
                                view?.setOverlay(page.productTemplateTemplates.url,
                                        page.productTemplateImageRegions[0],
                                        page.width,
                                        page.height)

                                selectedTemplateImage = page
                            }
                }
    }

    override fun setLineItemTemplateIndex(index: Int) {

        lineItem.setSelectedTemplateIndex(index)
    }

    override fun setLineItemSvg(matrix: Matrix, imageWidth: Double, imageHeight: Double, imageScaleX: Double, imageScaleY: Double) {

        // This uses the page stored by onCoverSelected, and the !! throws if no page with an
        // overlay was selected.
        val svgContent =
                SvgGenerator().addImageToTemplateCoverSvg(this.selectedTemplateImage!!,
                                                          matrix,
                                                          imageWidth,
                                                          imageHeight,
                                                          imageScaleX,
                                                          imageScaleY)

        lineItem.matrix = matrix
        lineItem.setSvg(svgContent)

        // A page whose width is less than its height counts as vertical; a square page does not.
        lineItem.setVertical(selectedTemplateImage!!.width < selectedTemplateImage!!.height)

        // The preview is requested only after the matrix and SVG are stored on the line item.
        view?.generatePreviewBitmap()
    }

    override fun generateCroppedPhoto(previewFile: File) {

        val uri = Uri.fromFile(previewFile)

        val previewPhoto = Photo(previewFile.path,
                                  uri,
                                  uri,
                                  orderItem.originalPhoto.sourceTypeEnum)
        // The thumbnail size is the template page size cut to an Int, or 0 when no page is
        // selected.
        previewPhoto.width = selectedTemplateImage?.width?.toInt() ?: 0
        previewPhoto.height = selectedTemplateImage?.height?.toInt() ?: 0

        lineItem.croppedPhotoThumbnail = previewPhoto
        // The cropped preview is marked as high enough resolution every time, without checking its
        // size.
        lineItem.setResolutionHighEnough(true)
    }
}
