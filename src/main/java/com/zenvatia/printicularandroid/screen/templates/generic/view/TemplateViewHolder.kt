/*
 * Shows a product template cover thumbnail with a user image placed inside the cover's first image
 * region, plus a selection frame. The steps must run in order. setCoverPreview loads the cover
 * with Glide, and once it is drawn and laid out, clipPreviewBounds sizes the inner image view to
 * the region scaled to the cover's on-screen size. Then setPreviewImage loads the user image into
 * that region. The clip has to wait for layout because it divides the cover view's measured width
 * and height by the page size.
 */
package com.zenvatia.printicularandroid.screen.templates.generic.view

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplatePage
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.templates.toggleVisibility
import com.zenvatia.printicularandroid.screen.templates.generic.TemplateContract

class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view), TemplateContract.ListView {

    private val coverThumbImg: ImageView

    private val img: ImageView
    private val frameSelection: FrameLayout
    
    init {
        img = view.findViewById(R.id.imgTemplate)
        coverThumbImg = view.findViewById(R.id.imgCoverThumb)
        frameSelection = view.findViewById(R.id.frameThumbnail)
    }
    
    override fun setCoverPreview(page: ProductTemplatePage, imageUrl: String) {
        // Decodes at THUMB_SCALE of the page size, so a 1000x1500 page is requested at 300x450.
        GlideApp.with(coverThumbImg)
            .load(page.productTemplateTemplates.url)
            .override((page.width * THUMB_SCALE).toInt(), (page.height * THUMB_SCALE).toInt())
            .fitCenter()
            .into(object : DrawableImageViewTarget(coverThumbImg) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    // Once the cover is laid out, fit the preview image into its bounds
                    coverThumbImg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing the listener makes it fire once, because setting img's
                            // layout params requests another layout pass, so a listener left
                            // attached would clip and reload again on every pass.
                            coverThumbImg.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            clipPreviewBounds(page)
                            setPreviewImage(page, imageUrl)
                        }
                    })
                }
        })
    }

    override fun clipPreviewBounds(page: ProductTemplatePage) {
        // Get scale factor for our cover bounds
        val coverScaleX = coverThumbImg.width / page.width.toDouble()
        // Each scale maps page units to displayed pixels, so a 1000-wide page shown 300 pixels
        // wide gives 0.3.
        val coverScaleY = coverThumbImg.height / page.height.toDouble()

        // Get our preview image region (usually the 1st one in our page's regions) and apply cover scale
        val region = page.productTemplateImageRegions[0]
        // Only the first region is used, and an empty region list throws here. With a page of
        // 1000x1500 at scale 0.3 and a region at x=100, y=200 that is 800x600, the margins come
        // out as left 30, top 60, right 30 and bottom 210.
        val leftMargin = region.x * coverScaleX
        val topMargin = region.y * coverScaleY
        val rightMargin = (page.width - region.x - region.width) * coverScaleX
        val bottomMargin = (page.height - region.y - region.height) * coverScaleY

        // Apply our resulting margins to the layout params. These margins act as spacers between our
        // parents (coverThumbImg) edges and the child image view's edges (img), so in effect our child
        // image will shrink in width and height to accommodate our margins.
        val layoutParams = img.layoutParams as ViewGroup.MarginLayoutParams
        // Continuing the example, the view becomes 240x180, and 30+240+30=300 and 60+180+210=450
        // fill the cover exactly. The toInt calls truncate, so sums can fall a pixel short.
        layoutParams.height = (coverScaleY * region.height).toInt()
        layoutParams.width = (region.width * coverScaleX).toInt()
        layoutParams.leftMargin = leftMargin.toInt()
        layoutParams.topMargin = topMargin.toInt()
        layoutParams.rightMargin = rightMargin.toInt()
        layoutParams.bottomMargin = bottomMargin.toInt()
        img.layoutParams = layoutParams
    }

    internal fun setPreviewImage(page: ProductTemplatePage, imageUrl: String) {
        // The image is decoded at the region's size times THUMB_SCALE and centre-cropped, so it
        // fills the region-shaped view without distortion.
        val region = page.productTemplateImageRegions[0]
            GlideApp.with(img)
                .load(imageUrl)
                .priority(Priority.IMMEDIATE)
                .override((region.width * THUMB_SCALE).toInt(), (region.height * THUMB_SCALE).toInt())
                .centerCrop()
                .into(img)

    }

    override fun setSelectedFrameEnabled(enabled: Boolean) {
        frameSelection.toggleVisibility(enabled)
    }

    companion object {

        /**
         * Fraction of the template's page and region sizes used as Glide's decode size for both
         * images.
         */
        const val THUMB_SCALE = 0.3
    }
}
