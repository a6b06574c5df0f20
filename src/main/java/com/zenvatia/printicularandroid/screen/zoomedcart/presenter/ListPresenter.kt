/*
 * Supplies a fixed photo list to a zoomed-cart list. Each row's image loads from the photo's
 * preview URL when designer previews are enabled and the photo has one, and otherwise from its
 * URI.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart.presenter

import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartContract

class ListPresenter(
    private val photos: List<Photo>,
    private val shouldShowDesignerPrintPreview: Boolean
) : ZoomedCartContract.ListPresenter {
    override fun getPhotos(): List<Photo> {
        return photos
    }

    override fun bindView(holder: ZoomedCartContract.ZoomedCartViewHolder, position: Int) {
        // Out-of-range positions leave the holder untouched.
        if (position < 0 || position >= photos.size) return

        val photo = photos[position]
        if (shouldShowDesignerPrintPreview && photo.isApiPhotoAndHasPreview) {
            holder.loadImage("${photo.previewUrlString}")
        } else {
            holder.loadImage("${photo.uri}")
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }
}
