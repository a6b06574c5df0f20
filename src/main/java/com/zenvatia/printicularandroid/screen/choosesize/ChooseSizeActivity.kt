/*
 * Lets the user set print sizes for each photo in the shared order before checkout. onCreate stops
 * early if the base activity reports the app as not ready. Otherwise it drops sizes the current
 * print service does not offer, gives each photo left without a size one default size, and binds
 * NewPhotoRvAdapter to the order. The adapter calls back through PhotoListener to edit, view or
 * remove a photo. Editing opens a card, frame or plain crop screen depending on the size, and a
 * card screen with no templates sends the user on to the plain cropper. onResume redraws the list,
 * or closes the screen once the order is empty.
 */
package com.zenvatia.printicularandroid.screen.choosesize

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity
import com.zenvatia.printicularandroid.screen.choosesize.newproductpicker.IOnProductAddedListener
import com.zenvatia.printicularandroid.screen.choosesize.newproductpicker.NewPhotoRvAdapter
import com.zenvatia.printicularandroid.screen.cropping.CropActivity
import com.zenvatia.printicularandroid.screen.croppingframe.CroppingFrameActivity
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity
import com.zenvatia.printicularandroid.screen.templates.cards.view.CardTemplateActivity
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartActivity
import com.zenvatia.printicularandroid.ui.ButtonInflater
import com.zenvatia.printicularandroid.util.FixedProductUtils
import com.zenvatia.printicularandroid.util.ProductUtils

/**
 * The cart's photos with the sizes of the order's print service; opened by home's pickup and
 * delivery buttons once they have set the print service. Confirm goes on to checkout.
 */
class ChooseSizeActivity : DynamicLinkActivity(), PhotoListener, IOnProductAddedListener {

    /**
     * Set in onCreate after the readiness check.
     */
    private lateinit var adapter: NewPhotoRvAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On this early return no layout, adapter or button is set up.
        if (!mIsAppReady) {
            return
        }
        setContentView(R.layout.activity_choose_size)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The offered sizes are the print service's products minus the sticker, gift and voucher
        // categories; a null product list counts as empty.
        val products = sPrinticularOrder.printService.products.orEmpty().filter { it.categoryId !in FIXED_PRODUCT_CATEGORY_IDS }
        // Photos come from home without a size, or with sizes of another print service.
        for (orderItem in sPrinticularOrder.orderItems) {
            // Fixed-product items keep their line items unchanged.
            if (orderItem.isProductOrderItem) continue
            // Drops any size the current list does not contain.
            orderItem.lineItems.removeAll { it.product !in products }
            if (orderItem.lineItems.isEmpty()) {
                // The first size the photo is large enough for becomes its default. For example,
                // if only the third of three sizes fits, the third is used with
                // resolutionHighEnough true; if none fits, the first size is used with false.
                val product = products.firstOrNull { ProductUtils.isPhotoLargeEnough(orderItem.originalPhoto, it) }
                OrderHelper.addNewLineItem(orderItem, product ?: products[0]).resolutionHighEnough = product != null
            }
        }
        // This activity is passed as both the photo listener and the product-added listener.
        adapter = NewPhotoRvAdapter(sPrinticularOrder, this, products, this, mTracker)
        findViewById<RecyclerView>(R.id.rv_photos).adapter = adapter

        val confirmButton = findViewById<View>(R.id.cl_confirm_button)
        // Pickup puts the confirm view in the first button slot and delivery puts it in the
        // second; the other slot gets null.
        val isPickup = sPrinticularOrder.printService.isPickup
        val confirmText = findViewById<TextView>(R.id.tv_pick_up_text)
        ButtonInflater.setConfirmOrderButtons(this, mTracker, sPrinticularOrder, if (isPickup) confirmButton else null,
                if (isPickup) null else confirmButton, confirmText, findViewById(R.id.iv_pick_up_logo),
                findViewById(R.id.tv_store_name_in_btn))
        // Delivery services change the button's label.
        if (!isPickup) confirmText.setText(R.string.btn_delivery)
        confirmButton.setOnClickListener {
            logPrintButtonClicked()
            startActivity(Intent(this, PlaceOrderActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart preview may have deleted the last photo.
        showCartOrFinish()
    }

    private fun showCartOrFinish() {
        // Called after a removal and on every resume: an empty order closes the screen, otherwise
        // every row is rebound.
        if (sPrinticularOrder.orderItems.isEmpty()) finish() else adapter.notifyDataSetChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun editPhoto(orderItem: OrderItem, lineItemIndex: Int) {
        val lineItem = orderItem.lineItems[lineItemIndex]
        // The card category is checked first, so a card size that is also framed still opens the
        // card template screen.
        val screen = when {
            lineItem.product.categoryId == CARD_CATEGORY_ID -> CardTemplateActivity::class.java
            lineItem.product.isWithFrame -> CroppingFrameActivity::class.java
            else -> CropActivity::class.java
        }
        // The intent carries indexes rather than objects: the item's index in the order and the
        // line item's index within that item.
        startEditor(screen, sPrinticularOrder.orderItems.indexOf(orderItem), lineItemIndex)
    }

    private fun startEditor(screen: Class<*>, orderItemPosition: Int, lineItemPosition: Int) {
        startActivityForResult(Intent(this, screen)
                .putExtra(EXTRA_ORDER_ITEM_POSITION, orderItemPosition)
                .putExtra(EXTRA_LINE_ITEM_POSITION, lineItemPosition), REQUEST_EDIT_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The card screen had no templates to offer: the photo is cropped plainly instead.
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == RESULT_NO_TEMPLATES && data != null) {
            // The card screen returns the same two indexes in its result, so the same line item
            // opens in the plain cropper; a missing extra reads as -1.
            startEditor(CropActivity::class.java, data.getIntExtra(EXTRA_ORDER_ITEM_POSITION, -1),
                    data.getIntExtra(EXTRA_LINE_ITEM_POSITION, -1))
        }
    }

    override fun viewPhoto(orderItem: OrderItem) {
        // Opens the zoomed cart at this item's index in the order.
        startActivity(Intent(this, ZoomedCartActivity::class.java)
                .putExtra(ZoomedCartActivity.IMAGE_POSITION, sPrinticularOrder.orderItems.indexOf(orderItem)))
    }

    override fun confirmPhotoRemove(orderItem: OrderItem) {
        // The photo is removed only through the positive button; cancel leaves the order
        // unchanged. The dialog and its flag are stored in the base activity's fields.
        dialog = MaterialDialog.Builder(this)
                .content(R.string.dialog_remove_photo_msg)
                .positiveText(R.string.btn_delete)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ -> removePhoto(orderItem) }
                .show()
        isShowingDialog = true
    }

    private fun removePhoto(orderItem: OrderItem) {
        // Removes the whole photo from the order, together with all of its sizes.
        sPrinticularOrder.orderItems.remove(orderItem)
        showCartOrFinish()
    }

    override fun onProductAdded(orderItem: OrderItem, product: Product) {
        // Only logs the added product's code as an ORDER event.
        mTracker.logEvent("ORDER", "add_product", product.productCode, null)
    }

    override fun getAnalyticsName(): String = "ChooseSizeScreen"

    companion object {
        private const val EXTRA_ORDER_ITEM_POSITION = "com.galvaren.picdrop.orderItemPosition"
        private const val EXTRA_LINE_ITEM_POSITION = "com.galvaren.picdrop.lineItemPosition"
        private const val REQUEST_EDIT_PHOTO = 1
        /**
         * A result with this code, when it answers REQUEST_EDIT_PHOTO with data, makes
         * onActivityResult reopen the edit in CropActivity.
         */
        const val RESULT_NO_TEMPLATES = 33
        /**
         * editPhoto compares a size's category with this id to choose the card template screen.
         */
        private const val CARD_CATEGORY_ID = 18
        private val FIXED_PRODUCT_CATEGORY_IDS = listOf(FixedProductUtils.STICKER_CATEGORY_ID,
                FixedProductUtils.GIFT_CATEGORY_ID, FixedProductUtils.VOUCHER_CATEGORY_ID)
    }
}
