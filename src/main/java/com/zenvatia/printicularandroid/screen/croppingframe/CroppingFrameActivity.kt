/*
 * Lets the user position and rotate a photo inside the transparent window of a product frame, then
 * hands the result to a presenter. onCreate reads two positions from the launching intent, finds
 * the order item and line item in the shared sPrinticularOrder, and builds the presenter. onResume
 * subscribes the presenter before calling onViewReady, and onPause unsubscribes it.
 * setFrameAndPhoto waits for three layout passes in turn: it sizes and loads the frame, fits the
 * photo view into the frame window, and loads the photo. Done, back and up all go through
 * onDoneClicked, which sends the photo's matrix and sizes to the presenter; finishSucceed or
 * finishFailure then set the activity result.
 */
package com.zenvatia.printicularandroid.screen.croppingframe

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.galvaren.printicularsdk.model.json.templates.Window
import com.galvaren.printicularsdk.model.jsonapi.ProductImageFrame
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity
import com.zenvatia.printicularandroid.screen.cropping.ImageViewManipulationListener
import com.zenvatia.printicularandroid.screen.templates.toBitmap
import com.zenvatia.printicularandroid.screen.templates.toUri
import com.zenvatia.printicularandroid.util.BitmapUtil
import com.zenvatia.printicularandroid.util.FileUtil
import kotlinx.android.synthetic.main.activity_crop_frame.*

class CroppingFrameActivity : DynamicLinkActivity(), CroppingFrameContract.View {

    private lateinit var presenter: CroppingFrameContract.Presenter

    // Holds the photo's touch transformation; loadPhotoMatrix, setListenerRotationDegree and
    // rotatePhoto all go through this one instance, so gestures and presenter-driven changes share
    // the same state.
    private val imageViewListener = ImageViewManipulationListener(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the app is not ready, this returns before the layout, toolbar and presenter are set
        // up.
        if (!mIsAppReady) return
        setContentView(R.layout.activity_crop_frame)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initViews()
        createPresenters()
        initLayoutListeners()
    }
    private fun initViews() {
        btn_rotate.setOnClickListener { onRotateClicked() }
        btn_reset.setOnClickListener { onResetClicked() }
    }

    private fun createPresenters() {
        // Both extras default to -1 when absent, and they are used directly as indexes into the
        // shared order and its line items.
        val orderItemPosition = intent.getIntExtra("com.galvaren.picdrop.orderItemPosition", -1)
        val lineItemPosition = intent.getIntExtra("com.galvaren.picdrop.lineItemPosition", -1)
        val orderItem = sPrinticularOrder.orderItems[orderItemPosition]
        val lineItem = orderItem.lineItems[lineItemPosition]
        val frameImage = lineItem.productImage
        val frame = lineItem.productImage.productImageFrame
        // The frame geometry and the frame image both come from the same line item's productImage.
        presenter = CroppingFramePresenter(orderItem, lineItem, frameImage, frame)
    }

    private fun initLayoutListeners() {
        iv_photo.setOnTouchListener(imageViewListener)
    }

    override fun onResume() {
        super.onResume()
        // The view is subscribed first so that the presenter has a view to call back into once
        // onViewReady runs.
        presenter.subscribe(this)
        presenter.onViewReady()
    }

    override fun onPause() {
        // The presenter is detached before super.onPause, so it holds no view while the activity
        // is paused.
        presenter.unsubscribe()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.templates, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_done -> {
                onDoneClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onBackPressed() {
        // Back saves the current crop through onDoneClicked and then closes the screen.
        onDoneClicked()
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Navigating up also reports the crop before the default up handling runs.
        onDoneClicked()
        return super.onSupportNavigateUp()
    }

    override fun setFrameAndPhoto(frameUrl: String, frameInfo: ProductImageFrame, photoUri: Uri) {
        // A global layout listener can fire on every layout pass. Each listener in this chain
        // waits for a non-zero measured size, removes itself, and then runs its step exactly once.
        cl_images.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (cl_images.measuredWidth > 0 && cl_images.measuredHeight > 0) {
                    cl_images.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // The container must already be measured here, because setFrameSize reads its
                    // measured width and height.
                    setFrameSize(frameInfo)
                    GlideApp.with(cl_images)
                            .load(frameUrl.toUri())
                            .into(object : DrawableImageViewTarget(iv_frame) {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    super.onResourceReady(resource, transition)
                                    // Once the frame drawable is set, the code waits for iv_frame
                                    // to lay out at its new ratio, because setPhotoImageViewSize
                                    // reads its final width and height.
                                    iv_frame.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                        override fun onGlobalLayout() {
                                            if (iv_frame.measuredWidth > 0 && iv_frame.measuredHeight > 0) {
                                                iv_frame.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                                setPhotoImageViewSize(frameInfo.window, frameInfo.width, frameInfo.height, photoUri)
                                            }
                                        }
                                    })
                                }
                            })
                }
            }
        })
    }

    // Picks which side of iv_frame is derived from the frame's aspect ratio. Example: a 1000x1500
    // container has a ratio of 0.667, and an 800x600 frame has a ratio of 1.333, which is greater
    // or equal, so "H" derives the height from the width and the frame fills the width. A taller
    // frame gets "W" and fills the height instead.
    fun setFrameSize(frame: ProductImageFrame) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(cl_images)
        val containerWidth = cl_images.measuredWidth
        val containerHeight = cl_images.measuredHeight
        val containerRatio = containerWidth.toDouble() / containerHeight
        val frameTargetWidth = frame.width
        val frameTargetHeight = frame.height
        val frameTargetRatio = frameTargetWidth.toDouble() / frameTargetHeight
        if (frameTargetRatio >= containerRatio) {
            constraintSet.setDimensionRatio(R.id.iv_frame, "H, $frameTargetWidth:$frameTargetHeight")
        } else {
            constraintSet.setDimensionRatio(R.id.iv_frame, "W, $frameTargetWidth:$frameTargetHeight")
        }
        constraintSet.applyTo(cl_images)
    }

    // Converts the window rectangle from frame units into pixel margins. Example: a frame 1000
    // units wide shown 500px wide gives a factor of 0.5. A window with x=100 and width=600 then
    // gets a left margin of 50 and a right margin of (1000-100-600)*0.5=150. Each margin is
    // truncated by toInt.
    fun setPhotoImageViewSize(window: Window, frameWidth: Int, frameHeight: Int, photoUri: Uri) {
        val frameWidthFactor = iv_frame.width / frameWidth.toDouble()
        val frameHeightFactor = iv_frame.height / frameHeight.toDouble()
        val leftMargin = window.x * frameWidthFactor
        val topMargin = window.y * frameHeightFactor
        val rightMargin = (frameWidth - window.x - window.width) * frameWidthFactor
        val bottomMargin = (frameHeight - window.y - window.height) * frameHeightFactor
        // Assigning layoutParams again triggers the relayout that the listener below waits for.
        iv_photo.layoutParams = (iv_photo.layoutParams as ConstraintLayout.LayoutParams).also {
            it.leftMargin = leftMargin.toInt()
            it.topMargin = topMargin.toInt()
            it.rightMargin = rightMargin.toInt()
            it.bottomMargin = bottomMargin.toInt()
        }
        // Load the photo once the resized view has been measured
        iv_photo.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (iv_photo.measuredWidth > 0 && iv_photo.measuredHeight > 0) {
                    iv_photo.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setPhoto(photoUri)
                }
            }
        })
    }

    fun setPhoto(photoUri: Uri) {
        // presenter.onPhotoReady is called only after Glide has placed the drawable in iv_photo.
        GlideApp.with(this)
                .load(photoUri)
                .into(object : DrawableImageViewTarget(iv_photo) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        super.onResourceReady(resource, transition)
                        presenter.onPhotoReady()
                    }
                })
    }

    override fun loadPhotoMatrix(matrix: Matrix) {
        // The touch listener receives the matrix together with the photo view, so later gestures
        // continue from that state.
        imageViewListener.load(iv_photo, matrix)
    }

    override fun onResetClicked() {
        presenter.onResetPhoto()
    }

    override fun setListenerRotationDegree(degree: Double) {
        imageViewListener.setRotation(degree)
    }

    override fun onRotateClicked() {
        presenter.onRotatePhoto()
    }

    override fun rotatePhoto() {
        // The rotation is done through the touch listener, so its stored state stays in step with
        // the view.
        imageViewListener.snapRotate(iv_photo)
    }

    override fun onDoneClicked() {
        // A null drawable means the photo never loaded, so the failure path runs. Otherwise the
        // presenter gets the matrix together with the view size and the drawable size, so the
        // matrix can be related to both.
        if (iv_photo.drawable != null) {
            presenter.onFinishSucceed(iv_photo.imageMatrix, iv_photo.width, iv_photo.height, iv_photo.drawable.bounds.width(), iv_photo.drawable.bounds.height())
        } else {
            presenter.onFinishFailure()
        }
    }

    override fun generatePreviewBitmap() {
        // The not-null assertion throws if no internal file is returned. The photo view's rendered
        // bitmap is written to that file before the presenter receives it.
        val file = FileUtil.getInternalJpegFile(this, null)!!
        BitmapUtil.saveBitmap(iv_photo.toBitmap(), file, 100)
        presenter.generateCroppedPhoto(file)
    }

    override fun finishSucceed(orderItem: OrderItem) {
        val data = Intent().apply {
            // The result carries the item's current index in the shared order. List.indexOf gives
            // -1 if the item is no longer in it.
            putExtra("com.galvaren.picdrop.orderItemPosition", sPrinticularOrder.orderItems.indexOf(orderItem))
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun finishFailure(orderItem: OrderItem) {
        val data = Intent().apply {
            putExtra("com.galvaren.picdrop.orderItemPosition", sPrinticularOrder.orderItems.indexOf(orderItem))
        }
        // The failure path returns the same extra but with RESULT_CANCELED, so the caller can find
        // the item either way.
        setResult(Activity.RESULT_CANCELED, data)
        finish()
    }

    override fun showSnackbar(message: String) {
        Snackbar.make(iv_photo, message, Snackbar.LENGTH_LONG).show()
    }

    override fun getAnalyticsName(): String {
        // Reports the fully qualified class name as the analytics name.
        return this::class.java.name
    }
}
