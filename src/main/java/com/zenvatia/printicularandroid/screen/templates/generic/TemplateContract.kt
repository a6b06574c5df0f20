/*
 * The template screen is split into a main view and presenter, plus a cover list presenter with
 * its row view. The main presenter holds the line item, the order item, the chosen template and
 * page, and an ImageViewManipulationListener. The view reports when its resource is ready. The
 * presenter answers with the image, the overlay, the clip bounds and a matrix to load. The cover
 * list presenter loads the covers, binds each one to a ListView row, and reports a selection
 * through a listener that gets the template and two integers.
 */
package com.zenvatia.printicularandroid.screen.templates.generic

import android.graphics.Matrix
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateImageRegion
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplatePage
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.cropping.ImageViewManipulationListener
import java.io.File

interface TemplateContract {

    interface View {
        /**
         * Receives the number of covers loaded so the view can size its list.
         */
        fun onTemplatesLoaded(templateCoverCount: Int)
        fun scrollToSelectedTemplate(index: Int)
        fun loadImage(matrix: Matrix)
        fun setImage(imageUrl: String)
        /**
         * The overlay's image region arrives together with the template's width and height, the
         * frame it is measured in.
         */
        fun setOverlay(overlayUrl: String, imageRegion: ProductTemplateImageRegion, templateWidth: Double, templateHeight: Double)
        /**
         * Takes the same region and template size as the overlay, so the clip and the overlay line
         * up.
         */
        fun clipImageBounds(imageRegion: ProductTemplateImageRegion, templateWidth: Double, templateHeight: Double)
        fun onResetClicked()
        fun onRotateClicked()
        fun onAddMessageClicked()
        fun onDoneClicked()
        fun onHideMessageInput()
        fun generatePreviewBitmap()
        fun showSnackbar(msg: String)
    }

    interface Presenter {
        var lineItem: LineItem
        var orderItem: OrderItem
        var selectedTemplate: ProductTemplate?
        var selectedTemplateImage: ProductTemplatePage?
        var imageViewListener: ImageViewManipulationListener?

        fun subscribe(view: View)
        fun unsubscribe()
        fun onResourceReady()
        fun onCoverSelected(template: ProductTemplate)
        fun setLineItemTemplateIndex(index: Int)
        /**
         * Records the placement in the line item: the image matrix, the image size and its x and y
         * scale.
         */
        fun setLineItemSvg(matrix: Matrix, imageWidth: Double, imageHeight: Double, imageScaleX: Double, imageScaleY: Double)
        /**
         * The preview bitmap the view generates is handed back as a file for the cropped photo.
         */
        fun generateCroppedPhoto(previewFile: File)
    }

    interface CoverListPresenter {
        var lineItem: LineItem

        /**
         * The success callback receives the cover count; the failure callback receives the network
         * error.
         */
        fun loadTemplateCovers(onSuccess: (itemCount: Int) -> Unit, onNetworkFailure: (Throwable) -> Unit)
        fun itemCount(): Int
        /**
         * Gives each position an id, which a list can use to tell rows apart.
         */
        fun idForPosition(position: Int): Int
        fun bindToView(view: ListView, position: Int)
        /**
         * The listener gets the chosen template and two integers.
         */
        fun setItemSelectedListener(listener: (ProductTemplate, Int, Int) -> Unit)
        /**
         * The order item's image URL, which setCoverPreview needs for each cover.
         */
        fun setOrderItemImageUrl(url: String)
        fun onCoverSelected(position: Int)
    }

    /**
     * One cover row: it shows a page's preview, clips it, and marks whether the row's frame is
     * selected.
     */
    interface ListView {
        fun setCoverPreview(page: ProductTemplatePage, imageUrl: String)
        fun clipPreviewBounds(page: ProductTemplatePage)
        fun setSelectedFrameEnabled(enabled: Boolean)
    }
}
