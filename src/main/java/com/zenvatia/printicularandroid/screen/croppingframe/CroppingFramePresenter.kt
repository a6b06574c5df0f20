/*
 * Links a frame-cropping screen to the line item being edited. It gives the view the frame image,
 * frame info and photo, and keeps the line item's matrix in step with restore, reset and rotate
 * actions. When cropping finishes, the view's final matrix and image sizes become the item's SVG
 * and orientation flag. Only after that is the view asked for a preview and told the crop
 * succeeded. generateCroppedPhoto records a preview file as the cropped thumbnail, and every view
 * call is skipped while no view is subscribed.
 */
package com.zenvatia.printicularandroid.screen.croppingframe

import android.graphics.Matrix
import android.net.Uri

import com.galvaren.printicularsdk.model.jsonapi.ProductImage
import com.galvaren.printicularsdk.model.jsonapi.ProductImageFrame
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.cropping.SvgGenerator

import java.io.File

import kotlin.math.atan2
import kotlin.math.roundToInt

class CroppingFramePresenter(private val orderItem: OrderItem, private val lineItem: LineItem, private val frameImage: ProductImage, private val frameInfo: ProductImageFrame) : CroppingFrameContract.Presenter {
    private var view: CroppingFrameContract.View? = null

    override fun subscribe(view: CroppingFrameContract.View) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    override fun onViewReady() {
        // Throws if the frame image has no URL.
        view?.setFrameAndPhoto(frameImage.url!!.toString(), frameInfo, orderItem.photo.uri)
    }

    override fun onPhotoReady() {
        // A matrix without a cropped thumbnail is reset.
        if (lineItem.matrix != null && lineItem.croppedPhotoThumbnail == null) {
            lineItem.matrix = Matrix()
        }
        if (lineItem.matrix != null && !lineItem.matrix!!.isIdentity) {
            // Restore the rotation stored in the existing matrix
            val values = FloatArray(9)
            lineItem.matrix!!.getValues(values)
            // For a plain rotation by θ the skew-x entry is −sin θ and scale-x is cos θ, so this
            // yields −θ; for example, a 90° turn gives atan2(−1, 0) = −90.
            val rotationDegree = atan2(values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_X].toDouble()) * (180 / Math.PI)
            val roundedRotationDegree = rotationDegree.roundToInt()
            // atan2 returns −180..180, so adding 360 makes the value positive before the modulo;
            // −90 becomes 270.
            val normalizedRotationDegree = (roundedRotationDegree + 360) % 360
            // Converts the stored angle back into the listener's sense: 270 becomes 90, while 0
            // becomes 360 rather than 0.
            view?.setListenerRotationDegree((360 - normalizedRotationDegree).toDouble())
            view?.loadPhotoMatrix(lineItem.matrix)
        } else {
            lineItem.matrix = Matrix()
            view?.loadPhotoMatrix(lineItem.matrix)
        }
    }

    override fun onResetPhoto() {
        lineItem.matrix = Matrix()
        view?.setListenerRotationDegree(0.0)
        view?.loadPhotoMatrix(lineItem.matrix)
    }

    override fun onRotatePhoto() {
        // Rotation starts from an identity matrix, which discards any earlier pan or zoom.
        lineItem.matrix = Matrix()
        view?.loadPhotoMatrix(lineItem.matrix)
        view?.rotatePhoto()
    }

    override fun onFinishSucceed(matrix: Matrix,
                                 imageViewWidth: Int,
                                 imageViewHeight: Int,
                                 imageViewDrawableBoundWidth: Int,
                                 imageViewDrawableBoundHeight: Int) {
        // Runs first so the line item already holds the SVG and matrix when the view builds the
        // preview and finishes.
        setLineItemSvg(matrix, imageViewWidth, imageViewHeight, imageViewDrawableBoundWidth, imageViewDrawableBoundHeight)
        view?.generatePreviewBitmap()
        view?.finishSucceed(orderItem)
    }

    override fun onFinishFailure() {
        view?.finishFailure(orderItem)
    }

    private fun setLineItemSvg(matrix: Matrix,
                               imageViewWidth: Int,
                               imageViewHeight: Int,
                               imageViewDrawableBoundWidth: Int,
                               imageViewDrawableBoundHeight: Int) {
        val viewBox = SvgGenerator.ViewBox(0, 0, imageViewWidth, imageViewHeight)
        lineItem.svg = SvgGenerator().generateSvgForImage(viewBox,
                matrix,
                imageViewDrawableBoundWidth,
                imageViewDrawableBoundHeight)
        lineItem.matrix = matrix
        // A square frame counts as not vertical, and a missing width or height throws here.
        lineItem.vertical = frameInfo.width!! < frameInfo.height!!
    }

    override fun generateCroppedPhoto(previewFile: File) {
        val previewUri = Uri.fromFile(previewFile)
        val photo = Photo(previewFile.path, previewUri, previewUri,
                orderItem.originalPhoto.sourceTypeEnum)
        // Falls back to 0 when the frame info has no size.
        photo.width = frameInfo.width ?: 0
        photo.height = frameInfo.height ?: 0
        lineItem.croppedPhotoThumbnail = photo
        lineItem.resolutionHighEnough = true
    }
}
