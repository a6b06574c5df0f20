/*
 * Pairs a view and a presenter for placing a photo inside a product frame. The presenter is
 * subscribed to a view, then called at view-ready, photo-ready, reset, rotate and finish. The view
 * receives the frame and photo, a matrix and a rotation to apply, and ends with an order item on
 * success or failure.
 */
package com.zenvatia.printicularandroid.screen.croppingframe

import android.graphics.Matrix
import android.net.Uri
import com.galvaren.printicularsdk.model.jsonapi.ProductImageFrame
import com.zenvatia.printicularandroid.model.OrderItem
import java.io.File

interface CroppingFrameContract {

    interface View {
        fun setFrameAndPhoto(frameUrl: String, frameInfo: ProductImageFrame, photoUri: Uri)
        fun loadPhotoMatrix(matrix: Matrix)
        fun onResetClicked()
        fun setListenerRotationDegree(degree: Double)
        fun onRotateClicked()
        fun rotatePhoto()
        fun onDoneClicked()
        fun generatePreviewBitmap()
        fun finishSucceed(orderItem: OrderItem)
        fun finishFailure(orderItem: OrderItem)
        fun showSnackbar(message: String)
    }

    interface Presenter {
        fun subscribe(view: View)
        fun unsubscribe()
        fun onViewReady()
        fun onPhotoReady()
        fun onResetPhoto()
        fun onRotatePhoto()
        /**
         * The image view's matrix arrives with the view's size and the drawable's bound size, so
         * the presenter can relate the on-screen placement to the photo.
         */
        fun onFinishSucceed(matrix: Matrix, imageViewWidth: Int, imageViewHeight: Int,
                            imageViewDrawableBoundWidth: Int, imageViewDrawableBoundHeight: Int)
        fun onFinishFailure()
        /**
         * The preview bitmap the view generates is handed back as a file for the cropped photo.
         */
        fun generateCroppedPhoto(previewFile: File)
    }
}
