/*
 * Keeps the zoomed cart's photo list and order items and changes both in place. The view is
 * attached by subscribe and held as nullable, so view callbacks do nothing after unsubscribe.
 * calculatePhotoList fills the photo list and passes it to the view. The deleteImage overloads
 * remove entries from both lists, report each removal and close the screen once the lists are used
 * up. In the DEFAULT flow, positions follow the order items' preview photos in sequence. In other
 * flows, positions come from the first line item of the first order item.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart.presenter

import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.extensions.safeRemoveAt
import com.zenvatia.printicularandroid.model.CategoryFlow
import com.zenvatia.printicularandroid.model.v2.PhotoFirstOrderItem
import com.zenvatia.printicularandroid.model.v2.V2LineItem
import com.zenvatia.printicularandroid.model.v2.V2OrderItem
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartContract

class ZoomedCartPresenter(
    private val photos: ArrayList<Photo> = arrayListOf(),
    private val orderItems: ArrayList<V2OrderItem>,
    val categoryFlow: CategoryFlow = CategoryFlow.DEFAULT
): ZoomedCartContract.Presenter {

    private var view: ZoomedCartContract.View? = null

    override fun getPhotos(): ArrayList<Photo> {
        return photos
    }

    override fun getOrderItems(): ArrayList<V2OrderItem> = orderItems

    override fun subscribe(view: ZoomedCartContract.View) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    /**
     * Positions are laid out by joining each item's preview photos end to end, and null preview
     * lists count as zero. For example, counts of 2 and 3 give positions 0–1 to the first item and
     * 2–4 to the second, while position 5 returns null.
     */
    override fun getOrderItemByPosition(pos: Int): V2OrderItem? {
        var previewPhotoOccurrences = 0

        // Finds the order item whose preview photos cover the given position
        getOrderItems().forEach { item ->
            val previewPhotoCount = item.previewPhotos?.size ?: 0

            if (pos >= previewPhotoOccurrences
                && pos < previewPhotoOccurrences + previewPhotoCount) {
                return item
            }
            previewPhotoOccurrences += previewPhotoCount
        }
        return null
    }

    override fun getPhotoByPosition(pos: Int): Photo? {
        // Only the first line item of the first order item is used here, which matches how the
        // non-default flow builds its photo list.
        val orderItem = orderItems.firstOrNull()
        val lineItem = orderItem?.lineItems?.firstOrNull()
        return lineItem?.photos?.get(pos)
    }

    override fun deleteImage(pos: Int) {
        if (categoryFlow == CategoryFlow.DEFAULT) {
            // In the DEFAULT flow, the whole order item covering the position is dropped together
            // with every one of its preview photos.
            val orderItem = getOrderItemByPosition(pos)
            getOrderItems().remove(orderItem)

            orderItem?.previewPhotos
                ?.forEach { photo ->
                    val photosIndex = getPhotos().indexOf(photo)

                    // The view is told only when safeRemoveAt reports a removal, and it receives
                    // the list's new size and the index the photo had.
                    if (getPhotos().safeRemoveAt(photosIndex)) {
                        view?.notifyItemRemoved(getPhotos().size, photosIndex)
                    }
                }

            if (getOrderItems().isEmpty() || getPhotos().isEmpty()) {
                view?.closeActivity()
            }
        } else {
            // In other flows, a single photo is removed from the first line item and from the
            // shared photo list.
            val photo = getPhotoByPosition(pos)
            val orderItem = orderItems.firstOrNull()
            val lineItem = orderItem?.lineItems?.firstOrNull()
            lineItem?.removePhoto(photo)

            val photosIndex = getPhotos().indexOf(photo)
            if (getPhotos().safeRemoveAt(photosIndex)) {
                view?.notifyItemRemoved(getPhotos().size, photosIndex)
            }
            if (lineItem?.photos.isNullOrEmpty()) {
                view?.closeActivity()
            }
        }
    }

    /**
     * Only the line item whose product id equals productId as a string is removed, for example
     * productId 7 matches product id "7". The order item itself is dropped once it has no line
     * items left.
     */
    override fun deleteImage(pos: Int, productId: Int) {
        val orderItem = getOrderItemByPosition(pos)

        orderItem?.let {
            val matchingLineItem = it.lineItems.firstOrNull { lineItem -> lineItem.product?.id == productId.toString() }

            matchingLineItem?.let { lineItem ->
                it.removeLineItem(lineItem)
                // The photo tied to that product is looked up in the order item and then removed
                // from the shared photo list.
                val photo = it.getPhoto(lineItem.product)
                val photosIndex = getPhotos().indexOf(photo)
                if (getPhotos().safeRemoveAt(photosIndex)) {
                    view?.notifyItemRemoved(getPhotos().size, photosIndex)
                }
            }

            if (it.lineItems.isEmpty()) {
                getOrderItems().remove(it)
            }

            if (getOrderItems().isEmpty() || getPhotos().isEmpty()) {
                view?.closeActivity()
            }
        }
    }

    /**
     * Photos are appended without clearing the list first. In the DEFAULT flow, a productSelected
     * other than -1 with a PhotoFirstOrderItem adds only that product's photo, and any other case
     * adds every order item's preview photos.
     */
    override fun calculatePhotoList(productSelected: Int, orderItem: V2OrderItem?) {
        if (categoryFlow == CategoryFlow.DEFAULT) {
            if (productSelected != -1 && orderItem is PhotoFirstOrderItem) {
                orderItem.lineItems.firstOrNull { item -> item.product?.id == productSelected.toString() }?.let {
                    getPhotos().add(orderItem.getPhoto(it.product))
                }
            } else getOrderItems().forEach { item ->
                item.previewPhotos?.forEach { photo ->
                    getPhotos().add(photo)
                }
            }
        } else {
            orderItem?.lineItems?.firstOrNull()?.photos?.forEach { photo ->
                getPhotos().add(photo)
            }
        }

        // The view receives the same ArrayList that the deleteImage methods later change.
        view?.setUpRecycleViewAdaptor(getPhotos())
    }
}
