/*
 * Binds each order item to a row that shows a thumbnail of its photo and a nested size list
 * (NewSizeRvAdapter) holding only the standard products whose resolution the photo can support. A
 * size tapped in the nested list comes back through a callback to sizeSelected, which records it
 * in selectedProductMap, may swap a designer print's photo for a related photo of matching ratio,
 * and redraws the thumbnail. showThumbnail picks one of five ways to draw: fixed-image product
 * items, canvas with its wrap cut off, framed products with the photo placed in the frame window,
 * designer prints with a zoom preview, and plain prints with cropping. Aspect ratios are applied
 * through ConstraintSets cloned from the inner layout, and framed rows wait for layout passes so
 * measured sizes exist before margins are computed.
 */
package com.zenvatia.printicularandroid.screen.choosesize.newproductpicker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galvaren.printicularsdk.model.jsonapi.PrintService
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.ProductImageFrame
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper
import com.zenvatia.printicularandroid.screen.choosesize.PhotoListener
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartActivity
import com.zenvatia.printicularandroid.ui.shadowimageview.ShadowImageView
import com.zenvatia.printicularandroid.util.FirebaseSettings
import com.zenvatia.printicularandroid.util.ProductUtils
import com.zenvatia.printicularandroid.util.isCanvas

/**
 * standardProducts is the catalog that gets filtered for every row; onProductAddedListener,
 * photoListener and mTracker are handed to each nested size adapter.
 */
class NewPhotoRvAdapter(
    printicularOrder: PrinticularOrder,
    private val photoListener: PhotoListener,
    private val standardProducts: List<Product>,
    private val onProductAddedListener: IOnProductAddedListener,
    private val mTracker: AnalyticsTracker
) : RecyclerView.Adapter<NewPhotoRvAdapter.PhotoViewHolder>() {

    /**
     * Row positions index straight into this list, and getItemCount reports its size.
     */
    private val orderItems: List<OrderItem>
    private val printService: PrintService
    /**
     * Size chosen on this screen per order item. On rebind it takes priority over the item's first
     * line item, so a recycled row still shows the last choice. Keys are OrderItem instances, so
     * lookups follow OrderItem's equals and hashCode.
     */
    var selectedProductMap = hashMapOf<OrderItem, Product>()

    init {
        orderItems = printicularOrder.orderItems
        printService = printicularOrder.printService
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_photo_new, parent, false)
        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int = orderItems.size

    /**
     * Returns a new list that may be empty when the photo is too small for every product.
     */
    private fun filterProductsByResolution(photo: Photo, products: List<Product>): MutableList<Product> {
        return products.filter {
            ProductUtils.isPhotoLargeEnough(photo, it)
        }.toMutableList()
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val orderItem = orderItems[position]
        val products: MutableList<Product> = gatherProducts(orderItem)
        // Fallback order: the size chosen here, then the first line item's product, then the first
        // product that passed the filter. The item must have at least one line item. products[0]
        // is reached only when that line item's product is null, and then the filtered list must
        // not be empty.
        val productForThumbnail = selectedProductMap[orderItem] ?: orderItem.lineItems[0].product ?: products[0]
        showThumbnail(orderItem, productForThumbnail, holder)
        // A new nested adapter is built on every bind, so size-list state is never carried over
        // from the position the holder showed before.
        holder.recyclerView.adapter = gatherSizeRecyclerViewAdapter(orderItem, products, holder, productForThumbnail)
        (holder.recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
    }

    private fun gatherProducts(orderItem: OrderItem): MutableList<Product> {
        return filterProductsByResolution(orderItem.originalPhoto, standardProducts)
    }

    private fun gatherSizeRecyclerViewAdapter(
        orderItem: OrderItem,
        products: MutableList<Product>,
        holder: PhotoViewHolder,
        selectedProduct: Product
    ): NewSizeRvAdapter {
        // The service's per-line-item quantity cap is passed on to the nested adapter to enforce.
        val printQuantityLimitPerLineItem = printService.printQuantityLimitPerLineItem
        return NewSizeRvAdapter(orderItem, products, printQuantityLimitPerLineItem, photoListener, onProductAddedListener,
            object : NewSizeRvAdapter.ProductSelectionListener {
                override fun onSizeSelected(product: Product) {
                    sizeSelected(holder, product)
                }
            }, selectedProduct, mTracker
        )
    }

    private fun sizeSelected(holder: PhotoViewHolder, product: Product) {
        // adapterPosition is negative (NO_POSITION) while the holder is unbound or being removed,
        // and using it would index outside orderItems.
        if (holder.adapterPosition < 0) {
            return
        }
        val orderItem = orderItems[holder.adapterPosition]
        // Designer prints swap in the related photo whose photoRatio exactly equals the product's
        // ratio. For example, with a product ratio of 1.5 and related photos of 1.0 and 1.5, the
        // 1.5 photo is used. If none match, the current photo stays.
        if (orderItem.isDesignerPrint) {
            val ratio: Double = product.productRatio
            val relatedPhotos = orderItem.photo.relatedPhotos
            orderItem.originalPhoto = relatedPhotos.find { it.photoRatio == ratio } ?: orderItem.originalPhoto
        }
        // The choice is stored before redrawing so that a later rebind of this row keeps it.
        selectedProductMap[orderItem] = product
        showThumbnail(orderItem, product, holder)
    }

    private fun showThumbnail(orderItem: OrderItem, product: Product, holder: PhotoViewHolder) {
        // If no photo can be resolved for this product, the row keeps whatever it drew before.
        val currentPhoto = ImageSizeCalculator().getPhotoFromOrderItem(orderItem, product) ?: return
        // Checks run in order: product order items come first whatever the product is, then
        // canvas, then framed, then designer prints. Each branch clears the image views it does
        // not use, because the holder may still show another row's images.
        if (orderItem.isProductOrderItem) {
            setViewSize(orderItem, holder, product)
            resetFrame(holder)
            resetCanvasThumbnail(holder)
            disableCropping(holder)
            showFixedImageThumbnail(orderItem, holder)
        } else {
            if (product.isCanvas) {
                setViewSize(orderItem, holder, product)
                resetFrame(holder)
                resetThumbnail(holder)
                showCanvasThumbnail(holder, product, currentPhoto.uri)
                disablePreview(holder)
                enableCropping(holder, orderItem, product)
            } else {
                // This branch skips setViewSize. The frame's ratio comes from setFrameSize, and
                // the photo is sized by margins inside the frame.
                if (product.isWithFrame) {
                    resetCanvasThumbnail(holder)
                    showThumbnailWithFrame(holder, product, currentPhoto.uri, orderItem)
                    disablePreview(holder)
                    enableCropping(holder, orderItem, product)
                } else {
                    if (orderItem.isDesignerPrint) {
                        setViewSize(orderItem, holder, product)
                        resetFrame(holder)
                        resetCanvasThumbnail(holder)
                        showNormalThumbnail(holder, currentPhoto.uri)
                        disableCropping(holder)
                        enablePreview(holder, orderItem)
                    } else {
                        setViewSize(orderItem, holder, product)
                        resetFrame(holder)
                        resetCanvasThumbnail(holder)
                        showNormalThumbnail(holder, currentPhoto.uri)
                        disablePreview(holder)
                        enableCropping(holder, orderItem, product)
                    }
                }
            }
        }
    }

    private fun enableCropping(holder: PhotoViewHolder, orderItem: OrderItem, product: Product) {
        // Cropping is turned off by the remote setting or for designer prints. disableCropping
        // also removes any tap handler.
        if (FirebaseSettings.isCroppingOff(holder.itemView.context) || orderItem.isDesignerPrint) {
            disableCropping(holder)
            return
        }
        holder.cropIconImageView.visibility = View.VISIBLE
        holder.photoImageView.setOnClickListener {
            // Tapping reuses the line item for this product or creates one, so the order item can
            // gain a line item on tap. Its index in lineItems is what editPhoto receives.
            val lineItem: LineItem? = OrderHelper.gatherLineItem(orderItem, product)
            val containingLineItem: LineItem = lineItem ?: OrderHelper.addNewLineItem(orderItem, product)
            photoListener.editPhoto(orderItem, orderItem.lineItems.indexOf(containingLineItem))
        }
    }

    /**
     * disableCropping and disablePreview both clear the single photo click listener. Each branch
     * therefore calls the disable before the enable, so the enabled handler is the one left in
     * place.
     */
    private fun disableCropping(holder: PhotoViewHolder) {
        holder.cropIconImageView.visibility = View.GONE
        holder.photoImageView.setOnClickListener(null)
    }

    /**
     * The position is read when the tap happens, not at bind time. NO_HISTORY keeps the zoom
     * activity off the back stack once the user leaves it.
     */
    private fun enablePreview(holder: PhotoViewHolder, orderItem: OrderItem) {
        holder.previewIconImageView.visibility = View.VISIBLE
        holder.photoImageView.setOnClickListener {
            val context = holder.photoImageView.context
            val intent = Intent(context, ZoomedCartActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            intent.putExtra(ZoomedCartActivity.IMAGE_POSITION, holder.adapterPosition)
            context.startActivity(intent)
        }
    }

    private fun disablePreview(holder: PhotoViewHolder) {
        holder.previewIconImageView.visibility = View.GONE
        holder.photoImageView.setOnClickListener(null)
    }

    private fun resetCanvasThumbnail(holder: PhotoViewHolder) {
        holder.photoShadowImageView.setImageDrawable(null)
    }

    private fun resetThumbnail(holder: PhotoViewHolder) {
        holder.photoImageView.setImageDrawable(null)
    }

    private fun resetFrame(holder: PhotoViewHolder) {
        holder.frameImageView.setImageDrawable(null)
    }

    /**
     * Product order items load their original photo unchanged, and a tap opens the photo viewer
     * instead of cropping or preview.
     */
    private fun showFixedImageThumbnail(orderItem: OrderItem, holder: PhotoViewHolder) {
        GlideApp.with(holder.itemView.context)
            .load(orderItem.originalPhoto.uri)
            .fitCenter()
            .into(holder.photoImageView)
        holder.photoImageView.setOnClickListener { photoListener.viewPhoto(orderItem) }
    }

    private fun showCanvasThumbnail(holder: PhotoViewHolder, product: Product, uri: Uri) {
        // post defers the load until the shadow view has been laid out, so the measured size
        // passed to override is its real size.
        holder.photoShadowImageView.post {
            GlideApp.with(holder.itemView.context)
                .asBitmap()
                .load(uri)
                .override(holder.photoShadowImageView.measuredWidth, holder.photoShadowImageView.measuredHeight)
                .centerCrop()
                .into(object : CustomTarget<Bitmap>() {
                    // ShadowImageView's two-argument setImageDrawable is used for placeholder,
                    // cleared and error states, while the cropped result goes through
                    // setImageBitmap.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        holder.photoShadowImageView.setImageDrawable(placeholder, false)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        holder.photoShadowImageView.setImageDrawable(placeholder, false)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Cut the canvas wrap margin, scaled to the loaded bitmap, off every side
                        val imageScaleFactor = resource.height.toDouble() / product.pixelHeightWithWraps.toDouble()
                        // Example: pixelHeightWithWraps 3000 and a 900x600 bitmap give a factor of
                        // 0.2. A wrap of 150 becomes 30 px, so the kept region starts at (30, 30)
                        // and is 840x540. The scaled wrap must be less than half of each side for
                        // createBitmap to accept the region.
                        val wrap = (product.wrap * imageScaleFactor).toInt()
                        val bitmap = Bitmap.createBitmap(
                            resource,
                            wrap,
                            wrap,
                            resource.width - (wrap * 2),
                            resource.height - (wrap * 2)
                        )
                        holder.photoShadowImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        holder.photoShadowImageView.setImageBitmap(bitmap)
                    }

                    // On failure the error drawable replaces the canvas image.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        holder.photoShadowImageView.setImageDrawable(errorDrawable, false)
                    }
                })
        }
    }

    private fun showThumbnailWithFrame(holder: PhotoViewHolder, product: Product, uri: Uri, orderItem: OrderItem) {
        // With no suitable frame the method returns before hiding the photo or loading anything,
        // so the row keeps its previous state.
        val productImage = ProductUtils.getSuitableFrame(orderItem.photo, product) ?: return
        // The photo stays hidden until it has been fitted into the frame window.
        // showNormalThumbnail makes it visible again.
        holder.photoImageView.visibility = View.INVISIBLE
        val productFrame = productImage.productImageFrame
        setFrameSize(holder, productFrame)
        GlideApp.with(holder.itemView.context)
            .load(productImage.url)
            .fitCenter()
            .into(holder.frameImageView)
        val observerTarget: View = holder.frameImageView
        // Waits for the layout pass that follows the frame's ratio change, so width and height are
        // real. The listener removes itself only once both are positive, so it keeps firing until
        // then.
        observerTarget.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (observerTarget.measuredWidth <= 0 || observerTarget.measuredHeight <= 0) {
                    return
                }
                observerTarget.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setThumbnailImageViewWindowAndDisplay(uri, holder, productFrame, orderItem, product)
            }
        })
    }

    /**
     * The "W," ratio lets ConstraintLayout derive the frame view's width from its height at the
     * frame image's width:height.
     */
    private fun setFrameSize(holder: PhotoViewHolder, frame: ProductImageFrame) {
        val constraintSet = ConstraintSet()
        // Constraints start from the layout resource on each call, not from the row's current
        // state.
        constraintSet.clone(holder.itemView.context, R.layout.item_photo_new_inner)
        constraintSet.setDimensionRatio(com.galvaren.picdrop.R.id.ivFrame, "W, ${frame.width}:${frame.height}")
        // Animates the row from its current constraints to the new ratio.
        TransitionManager.beginDelayedTransition(holder.constraintLayout)
        constraintSet.applyTo(holder.constraintLayout)
    }

    fun setThumbnailImageViewWindowAndDisplay(uri: Uri, holder: PhotoViewHolder, productFrame: ProductImageFrame, orderItem: OrderItem, product: Product) {
        // Factors that map frame-image pixels to view pixels. Example: a 1000x1500 frame drawn at
        // 200x300 gives 0.2 on both axes. A window at (100, 150) sized 800x1200 then gives margins
        // of left 20, top 30, right 20 and bottom 30.
        val targetOffsetPercentageX: Double = holder.frameImageView.width / productFrame.width.toDouble()
        val targetOffsetPercentageY: Double = holder.frameImageView.height / productFrame.height.toDouble()
        val window = productFrame.window
        val offsetLeft = window.x * targetOffsetPercentageX
        val offsetTop: Double = window.y * targetOffsetPercentageY
        val offsetRight = (productFrame.width - window.x - window.width) * targetOffsetPercentageX
        val offsetBottom = (productFrame.height - window.y - window.height) * targetOffsetPercentageY
        // The margins shrink the photo view to the window area. The cast requires the photo view's
        // parent to be a ConstraintLayout.
        val layoutParams = holder.photoImageView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.apply {
            this.leftMargin = offsetLeft.toInt()
            this.topMargin = offsetTop.toInt()
            this.rightMargin = offsetRight.toInt()
            this.bottomMargin = offsetBottom.toInt()
        }
        holder.photoImageView.layoutParams = layoutParams
        val observerTarget: View = holder.photoImageView
        // The photo is loaded only after the view has been laid out again with its new margins.
        observerTarget.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (observerTarget.measuredWidth <= 0 || observerTarget.measuredHeight <= 0) {
                    return
                }
                observerTarget.viewTreeObserver.removeOnGlobalLayoutListener(this)
                showNormalThumbnail(holder, uri)
            }
        })
    }

    /**
     * dontTransform leaves scaling to the view's CENTER_CROP scale type. The method also restores
     * the visibility that the framed path hides.
     */
    fun showNormalThumbnail(holder: PhotoViewHolder, uri: Uri) {
        holder.photoImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideApp.with(holder.itemView.context)
            .load(uri)
            .dontTransform()
            .into(holder.photoImageView)
        holder.photoImageView.visibility = View.VISIBLE
    }

    /**
     * The ratio comes from the photo's own pixel size for product order items. Otherwise
     * orientation comes from an existing line item's isVertical. Without a line item, a square
     * photo follows the product (portrait when its pixel height with wraps is greater than its
     * width), and any other photo is portrait unless it is landscape.
     */
    private fun setViewSize(orderItem: OrderItem, holder: PhotoViewHolder, product: Product) {
        val dimensionRatio: String
        if (orderItem.isProductOrderItem) {
            val width: Int = orderItem.photo.width
            val height: Int = orderItem.photo.height
            dimensionRatio = "W, $width:$height"
        } else {
            val imageSizeCalculator = ImageSizeCalculator()
            val currentPhoto = imageSizeCalculator.getPhotoFromOrderItem(orderItem, product)
            val lineItem = OrderHelper.gatherLineItem(orderItem, product)
            val isPortraitProduct = lineItem?.isVertical ?: (if (imageSizeCalculator.isSquarePhoto(currentPhoto)) {
                product.pixelHeightWithWraps > product.pixelWidthWithWraps
            } else {
                !imageSizeCalculator.isLandscapePhoto(currentPhoto)
            })
            dimensionRatio = imageSizeCalculator.getProductRatioAsString(product, isPortraitProduct)
        }
        val constraintSet = ConstraintSet()
        constraintSet.clone(holder.itemView.context, R.layout.item_photo_new_inner)
        // The same ratio goes on the photo and shadow views, so canvas and plain thumbnails take
        // the same space.
        constraintSet.setDimensionRatio(com.galvaren.picdrop.R.id.ivPhoto, dimensionRatio)
        constraintSet.setDimensionRatio(com.galvaren.picdrop.R.id.ivPhotoShadow, dimensionRatio)
        TransitionManager.beginDelayedTransition(holder.constraintLayout)
        constraintSet.applyTo(holder.constraintLayout)
    }

    /**
     * Looks each view up once per inflated row. The adapter then reconfigures these views on every
     * bind.
     */
    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoImageView: ImageView
        val photoShadowImageView: ShadowImageView
        val cropIconImageView: ImageView
        val previewIconImageView: ImageView
        val recyclerView: RecyclerView
        val constraintLayout: ConstraintLayout
        val frameImageView: ImageView

        init {
            photoImageView = view.findViewById(R.id.ivPhoto)
            photoShadowImageView = view.findViewById(R.id.ivPhotoShadow)
            cropIconImageView = view.findViewById(R.id.ivCropIcon)
            previewIconImageView = view.findViewById(R.id.ivPreviewIcon)
            recyclerView = view.findViewById(R.id.rvSize)
            constraintLayout = view.findViewById(R.id.photoViewLayout)
            frameImageView = view.findViewById(R.id.ivFrame)
        }
    }
}
