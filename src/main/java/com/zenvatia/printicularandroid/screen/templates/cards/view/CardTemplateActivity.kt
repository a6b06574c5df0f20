/*
 * Lets the user fit an order item's photo into a card template and saves the placement on the line
 * item. The launching intent supplies order and line item positions, which are handed to a
 * TemplatePresenter and a TemplateCoverListPresenter. Covers load into a recycler, then the saved
 * or first cover is selected and scrolled to the centre. setOverlay sizes the card frame, loads
 * the overlay, clips the photo view to the template's image region and only then loads the photo.
 * Done, back and up store the photo matrix, and finding no covers finishes with a result that
 * sends the caller to cropping.
 */
package com.zenvatia.printicularandroid.screen.templates.cards.view

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity
import com.zenvatia.printicularandroid.screen.cropping.ImageViewManipulationListener
import com.zenvatia.printicularandroid.screen.templates.getTemplateUrl
import com.zenvatia.printicularandroid.screen.templates.toBitmap
import com.zenvatia.printicularandroid.screen.templates.toUri
import com.zenvatia.printicularandroid.screen.templates.generic.TemplateContract
import com.zenvatia.printicularandroid.screen.templates.generic.model.TemplateRepository
import com.zenvatia.printicularandroid.screen.templates.generic.presenter.TemplateCoverListPresenter
import com.zenvatia.printicularandroid.screen.templates.generic.presenter.TemplatePresenter
import com.zenvatia.printicularandroid.screen.templates.generic.view.TemplateAdapter
import com.zenvatia.printicularandroid.ui.EditTextBackEvent
import com.zenvatia.printicularandroid.util.BitmapUtil
import com.zenvatia.printicularandroid.util.FileUtil
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateImageRegion
import kotlinx.android.synthetic.main.activity_set_template.*

class CardTemplateActivity : DynamicLinkActivity(), TemplateContract.View {

    // Photo view that receives the touch gestures; its margins are set by clipImageBounds and its
    // image matrix is read back in onDoneClicked.
    private lateinit var img: ImageView
    // Template overlay view; its measured size is the scale reference for clipping the photo.
    private lateinit var overlayImg: ImageView
    private lateinit var adapter: TemplateAdapter
    private lateinit var messageLayout: TextInputLayout
    private lateinit var messageTxt: EditTextBackEvent

    // Subscribed in onResume and unsubscribed in onPause, so view callbacks reach this activity
    // only while it is in the foreground.
    private lateinit var presenter: TemplateContract.Presenter
    private lateinit var coverListPresenter: TemplateContract.CoverListPresenter

    /*******************
     * Lifecycle Methods
     *******************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the app is not ready, it returns before any view or presenter is set up.
        if (!mIsAppReady) return
        setContentView(R.layout.activity_set_template)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The order matters: views must exist before the presenters are wired to them, the adapter
        // needs the cover list presenter, and the touch listener needs the presenter's
        // imageViewListener. Loading comes last because its callbacks use all of these.
        initViews()
        createPresenters()
        initTemplateRecycler()
        initLayoutListeners()

        loadTemplates()
    }

    private fun initViews() {
        img = imgTemplate
        overlayImg = imgOverlay
        messageLayout = layoutMessage
        messageTxt = txtMessage

        btnRotate.setOnClickListener { onRotateClicked() }
        btnReset.setOnClickListener { onResetClicked() }
        btnAddMessage.setOnClickListener { onAddMessageClicked() }
    }

    private fun createPresenters() {
        presenter = TemplatePresenter()

        // The non-null assertion throws if the order's print service has no template URL.
        coverListPresenter = TemplateCoverListPresenter(TemplateRepository(
                sPrinticularOrder,
                sdk,
                sPrinticularOrder.printService.getTemplateUrl()!!
        ))
        // On a cover pick, the chosen category goes to the presenter and the cover position is
        // stored as the line item's template index. The adapter is then refreshed so the list
        // redraws its selection state.
        coverListPresenter.setItemSelectedListener { selectedCategory, _, coverPosition ->
            presenter.onCoverSelected(selectedCategory)
            presenter.setLineItemTemplateIndex(coverPosition)
            adapter.notifyDataSetChanged()
        }

        // Both positions are expected in the extras; the lookups below index the order's lists
        // directly with them.
        val orderItemPosition = intent.getIntExtra("com.galvaren.picdrop.orderItemPosition", -1)
        val lineItemPosition = intent.getIntExtra("com.galvaren.picdrop.lineItemPosition", -1)

        val orderItem = sPrinticularOrder.orderItems[orderItemPosition]
        val lineItem = orderItem.lineItems[lineItemPosition]

        presenter.imageViewListener = ImageViewManipulationListener(fullPhoto = true)
        presenter.orderItem = orderItem
        presenter.lineItem = lineItem

        // sync on template cover list presenter
        coverListPresenter.lineItem = lineItem
        // The order item must already have a photo, since its URI is asserted non-null here and
        // again whenever the photo is reloaded.
        coverListPresenter.setOrderItemImageUrl(orderItem.photo!!.uri.toString())
    }

    private fun initTemplateRecycler() {
        adapter = TemplateAdapter(coverListPresenter)
        rvTemplates.adapter = adapter
    }

    private fun initLayoutListeners() {
        img.setOnTouchListener(presenter.imageViewListener)
    }

    private fun loadTemplates() {
        showProgressDialog()
        // On a network failure it logs the error, returns the cropping result and closes the
        // progress dialog.
        coverListPresenter.loadTemplateCovers(
                onSuccess = this::onTemplatesLoaded,
                onNetworkFailure = { _ ->
                    mTracker.logError("failed_loading_templates", "failed to load templates, redirect to cropping")
                    finishAndRedirectToCrop()
                    dismissDialog()
                }
        )
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)
    }

    // Called with the number of covers loaded. Zero covers ends the screen with the cropping
    // redirect. Otherwise the selection is posted to frameImages' message queue so that it runs
    // after the current pass.
    override fun onTemplatesLoaded(templateCoverCount: Int) {
        dismissDialog()
        if (templateCoverCount == 0) {
            mTracker.logError("no_templates_available", "no templates available, redirect to cropping")
            finishAndRedirectToCrop()
        } else {
            frameImages.post(object : Runnable {
                override fun run() {
                    // use the template index saved on the line item, or the first template
                    val lineItemSelectedTemplateIndex = if (presenter.lineItem.selectedTemplateIndex != -1) {
                        presenter.lineItem.selectedTemplateIndex
                    } else {
                        0
                    }
                    coverListPresenter.onCoverSelected(lineItemSelectedTemplateIndex)

                    // we need to calculate everything after the recycler
                    // view is measured
                    val recycler = rvTemplates
                    // The listener removes itself the first time the recycler has a non-zero size,
                    // so the scroll is requested only once.
                    recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (recycler.measuredWidth > 0 && recycler.measuredHeight > 0) {
                                recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                scrollToSelectedTemplate(lineItemSelectedTemplateIndex)
                            }
                        }
                    })
                }
            })
        }
    }

    // Returns the same positions it was launched with, so the caller can open cropping for that
    // exact line item.
    private fun finishAndRedirectToCrop() {
        val orderItemPosition = intent.getIntExtra("com.galvaren.picdrop.orderItemPosition", -1)
        val lineItemPosition = intent.getIntExtra("com.galvaren.picdrop.lineItemPosition", -1)
        val result = Intent()
        result.putExtra("com.galvaren.picdrop.orderItemPosition", orderItemPosition)
        result.putExtra("com.galvaren.picdrop.lineItemPosition", lineItemPosition)
        // result code that sends the caller to the cropping screen
        setResult(ChooseSizeActivity.RESULT_NO_TEMPLATES, result)
        finish()
    }

    override fun onPause() {
        presenter.unsubscribe()
        super.onPause()
    }

    /****************
     * Action methods
     ****************/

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

    // The matrix is stored on every back press. If the message input is open, the first press only
    // closes it and keeps the screen.
    override fun onBackPressed() {
        // store the current cropping config before leaving
        onDoneClicked()

        // if still writing the message, hide the keyboard
        if (messageLayout.visibility == View.VISIBLE) {
            onHideMessageInput()
            return
        }

        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onDoneClicked()
        return super.onSupportNavigateUp()
    }

    /***********
     * Listeners
     ***********/

    override fun scrollToSelectedTemplate(index: Int) {
        // once the recycler view laid out (got a scroll range)
        // we'll then scroll to the correct position

        val rvCenter = rvTemplates.width / 2

        // a child is needed in order to properly calculate the scroll position
        val child = rvTemplates.getChildAt(0)
        // The first child's width is used as the width of the target item. Example: a 1080 px
        // recycler gives a centre of 540. A 300 px child gives an offset of 540 - 150 = 390, which
        // puts the item's left edge at 390 and its middle at 540.
        child.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (child.measuredWidth > 0 && child.measuredHeight > 0) {
                    child.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // scroll so the item is right at the center
                    (rvTemplates.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            index,
                            rvCenter - (child.width / 2))
                }
            }
        })
    }

    // The matrix is applied through the presenter's manipulation listener; with no listener,
    // nothing happens.
    override fun loadImage(matrix: Matrix) {
        presenter.imageViewListener?.load(img, matrix)
    }

    // Loads the photo with Glide, caching all data on disk. The presenter is told only after the
    // drawable has been set on img.
    override fun setImage(imageUrl: String) {
        GlideApp.with(this)
                .load(imageUrl.toUri())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : DrawableImageViewTarget(img) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        super.onResourceReady(resource, transition)
                        presenter.onResourceReady()
                    }
                })
    }

    // The frame's shape follows the template's proportions. A portrait template such as 1000x1500
    // wraps its width and stretches its height to the constraints. Landscape or square templates
    // do the opposite.
    override fun setOverlay(overlayUrl: String, imageRegion: ProductTemplateImageRegion, templateWidth: Double, templateHeight: Double) {
        // Set outer wrapping constraints according to template dimensions
        // this way the overlay will be properly aligned when loaded
        val layoutParams = cardWrapper.layoutParams as ConstraintLayout.LayoutParams
        if (templateHeight > templateWidth) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        } else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        cardWrapper.layoutParams = layoutParams

        // load overlay
        val overlayTarget = object : DrawableImageViewTarget(imgOverlay) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)
                // The clipping math needs the overlay's on-screen size. It therefore waits for a
                // layout pass with a non-zero measurement and then runs once.
                overlayImg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (overlayImg.measuredWidth > 0 && overlayImg.measuredHeight > 0) {
                            overlayImg.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            clipImageBounds(imageRegion, templateWidth, templateHeight)
                        }
                    }
                })
            }
        }
        GlideApp.with(this).load(overlayUrl.toUri()).diskCacheStrategy(DiskCacheStrategy.ALL).into(overlayTarget)
    }

    override fun clipImageBounds(imageRegion: ProductTemplateImageRegion, templateWidth: Double, templateHeight: Double) {
        // image must be hidden until it is loaded
        img.visibility = View.INVISIBLE

        // These are screen pixels per template unit. Example: a 500 px overlay over a 1000-wide
        // template gives 0.5. A region at x=100 with width 600 then gets a left margin of 50 and a
        // right margin of (1000-100-600)*0.5 = 150.
        val overlayWidthRatio = overlayImg.width / templateWidth
        val overlayHeightRatio = overlayImg.height / templateHeight

        // calculate margins
        val leftMargin = imageRegion.x * overlayWidthRatio
        val topMargin = imageRegion.y * overlayHeightRatio
        val rightMargin = (templateWidth - imageRegion.x - imageRegion.width) * overlayWidthRatio
        val bottomMargin = (templateHeight - imageRegion.y - imageRegion.height) * overlayHeightRatio

        val layoutParams = img.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = leftMargin.toInt()
        layoutParams.topMargin = topMargin.toInt()
        layoutParams.rightMargin = rightMargin.toInt()
        layoutParams.bottomMargin = bottomMargin.toInt()

        // Reassigning the params triggers a relayout with the new margins, which the listener
        // below waits for.
        img.layoutParams = layoutParams

        // The photo is loaded only after img has been laid out inside the clipped region with a
        // non-zero size, and then the view is shown.
        img.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (img.measuredWidth > 0 && img.measuredHeight > 0) {
                    img.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    setImage(presenter.orderItem.photo!!.uri.toString())
                    imgTemplate.visibility = View.VISIBLE
                }
            }
        })
    }

    // Reset installs a fresh identity matrix on the line item and sets rotation to 0. It then
    // reloads the photo and applies that identity matrix.
    override fun onResetClicked() {
        presenter.lineItem.matrix = Matrix()
        presenter.imageViewListener?.setRotation(0.0)
        setImage(presenter.orderItem.photo!!.uri.toString())
        presenter.imageViewListener?.load(img, presenter.lineItem.matrix)
    }

    // The current transform is cleared to identity before snapRotate is applied to the view.
    override fun onRotateClicked() {
        presenter.imageViewListener?.load(img, Matrix())
        presenter.imageViewListener?.snapRotate(img)
    }

    // Shows the message input in place of its button, focuses it and opens the keyboard;
    // onHideMessageInput reverses each step.
    override fun onAddMessageClicked() {
        messageLayout.visibility = View.VISIBLE
        btnAddMessage.visibility = View.GONE
        messageTxt.requestFocus()
        GeneralUtils.showKeyboard(this)
    }

    // Does nothing until a photo drawable is set. The width and height passed on are template
    // units per view pixel, taken from the first image region. For example, a 600-wide region in a
    // 300 px view gives 2.0. The presenter receives these together with the view's matrix and the
    // photo's intrinsic size.
    override fun onDoneClicked() {
        if (img.drawable != null) {
            val matrix = img.imageMatrix
            val originalWidth = img.drawable.intrinsicWidth.toDouble()
            val originalHeight = img.drawable.intrinsicHeight.toDouble()
            // The presenter must have a selected template image with at least one image region, or
            // this throws.
            val width = (presenter.selectedTemplateImage!!.productTemplateImageRegions[0].width /
                    img.width.toDouble()
                    )
            val height = (presenter.selectedTemplateImage!!.productTemplateImageRegions[0].height /
                    img.height.toDouble()
                    )
            presenter.setLineItemSvg(matrix, originalWidth, originalHeight, width, height)
        }
    }

    override fun onHideMessageInput() {
        messageLayout.visibility = View.GONE
        btnAddMessage.visibility = View.VISIBLE
        GeneralUtils.hideKeyboard(this)
    }

    // Renders the whole card frame to an internal JPEG at quality 100 and passes the file to the
    // presenter.
    override fun generatePreviewBitmap() {
        val file = FileUtil.getInternalJpegFile(this, null)
        BitmapUtil.saveBitmap(frameImages.toBitmap(), file!!, 100)
        presenter.generateCroppedPhoto(file)

        // send the item back to its details screen so the item can be updated
        val result = Intent()
        // The index comes from List.indexOf, so it is -1 if the presenter's order item is not in
        // the order's list.
        result.putExtra("com.galvaren.picdrop.orderItemPosition", sPrinticularOrder.orderItems.indexOf(presenter.orderItem))
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun showSnackbar(msg: String) {
        Snackbar.make(img, msg, Snackbar.LENGTH_LONG).show()
    }

    // Analytics use the class's fully qualified name.
    override fun getAnalyticsName(): String {
        return javaClass.name
    }
}
