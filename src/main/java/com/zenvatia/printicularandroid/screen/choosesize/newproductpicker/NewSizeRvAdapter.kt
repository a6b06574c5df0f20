/*
 * A RecyclerView adapter shows the sizes for one order item, with one row per product holding a
 * quantity and +/- buttons, and can add a trailing show more/less button. prepareDisplayedProducts
 * builds displayedProducts: products already in the order's line items come first, then available
 * products up to targetDisplayProductCount. Row clicks change orderItem's line items through
 * OrderHelper and notify the listeners. updateViews then moves the selectedProduct highlight. The
 * more/less button switches targetDisplayProductCount between MINIMUM_DISPLAY_COUNT and the full
 * available count, rebuilds the list and reports inserted or removed ranges.
 */
package com.zenvatia.printicularandroid.screen.choosesize.newproductpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.choosesize.OrderHelper
import com.zenvatia.printicularandroid.screen.choosesize.PhotoListener

/**
 * A printQuantityLimitPerLineItem of zero or less applies no limit. selectedProduct is the
 * highlighted row and is replaced whenever a row or its buttons are clicked.
 */
class NewSizeRvAdapter(private val orderItem: OrderItem,
                       private val products: List<Product>,
                       private val printQuantityLimitPerLineItem: Int,
                       private val photoListener: PhotoListener,
                       private val onProductAddedListener: IOnProductAddedListener,
                       private val selectionListener: ProductSelectionListener,
                       private var selectedProduct: Product,
                       private val mTracker: AnalyticsTracker
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ProductSelectionListener {
        fun onSizeSelected(product: Product)
    }

    companion object {
        const val MINIMUM_DISPLAY_COUNT = 3
        const val VIEW_TYPE_CONTROLLER = 0
        const val VIEW_TYPE_MORE_BUTTON = 1
    }

    inner class SizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productNameTextView: TextView = view.findViewById(R.id.tvProductName)
        val productQuantity: TextView = view.findViewById(R.id.tvQuantity)
        val incrementQuantity: ImageButton = view.findViewById(R.id.ibPlus)
        val decrementQuantity: ImageButton = view.findViewById(R.id.ibMinus)
    }

    inner class ShowMoreLessButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val showMoreLessButton: Button = view.findViewById(R.id.button_show_more_less_sizes)
    }

    /**
     * Only ever set to true, in prepareDisplayedProducts. Once there are more than
     * MINIMUM_DISPLAY_COUNT available products, the button row stays for the adapter's lifetime.
     */
    private var shouldShowMoreProductsButton = false
    /**
     * Index i here is adapter position i for every product row; the button, when present, sits
     * after the last entry.
     */
    private val displayedProducts = mutableListOf<Product>()
    /**
     * Caps only the available products that are appended. Line-item products are always shown, so
     * five line items with a target of 3 still give five rows.
     */
    private var targetDisplayProductCount: Int = MINIMUM_DISPLAY_COUNT


    init {
        // Runs after the initializers above, so displayedProducts and targetDisplayProductCount
        // exist. availableProducts is a getter with no backing field, so its later declaration
        // does not matter.
        prepareDisplayedProducts()
    }

    private fun prepareDisplayedProducts() {
        if (availableProducts.size > MINIMUM_DISPLAY_COUNT) {
            shouldShowMoreProductsButton = true
        }

        displayedProducts.clear()
        // Products with line items are added unconditionally and ahead of everything else, so
        // ordered sizes are never hidden by collapsing.
        for (lineItem in orderItem.lineItems) {
            displayedProducts.add(lineItem.product)
        }

        // Example: target 3, a line item for P2, and available [P1, P2, P3, P4]. This gives [P2]
        // and then P1 and P3, making [P2, P1, P3]. P4 is skipped because the size check fails.
        for (product in availableProducts) {
            if (displayedProducts.contains(product)) continue
            if (displayedProducts.size < targetDisplayProductCount) {
                displayedProducts.add(product)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_TYPE_CONTROLLER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_size_controller, parent, false)
                SizeViewHolder(view)
            }
            VIEW_TYPE_MORE_BUTTON -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_size_more_button, parent, false)
                ShowMoreLessButtonHolder(view)
            }
            else -> throw Exception("Wrong ViewType $viewType")
        }

    }

    override fun getItemCount(): Int {
        // One extra slot holds the more/less button.
        return if (shouldShowMoreProductsButton) {
            displayedProducts.size + 1
        } else {
            displayedProducts.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position becomes the button, and only when the button is enabled.
        return if (shouldShowMoreProductsButton && position >= itemCount - 1) {
            VIEW_TYPE_MORE_BUTTON
        } else {
            VIEW_TYPE_CONTROLLER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_CONTROLLER -> bindSizeControllerViewHolder(holder as SizeViewHolder, position)
            VIEW_TYPE_MORE_BUTTON -> bindShowMoreLessButtonViewHolder(holder as ShowMoreLessButtonHolder)
        }
    }

    private fun bindSizeControllerViewHolder(holder: SizeViewHolder, position: Int) {
        // The position indexes displayedProducts directly, which works because the button row
        // always comes after all product rows.
        val product = displayedProducts[position]

        val lineItem = orderItem.lineItems.firstOrNull { it.product == product }

        holder.itemView.isSelected = product == selectedProduct

        holder.productNameTextView.text = product.shortDescription

        // A missing line item and a zero quantity both show "0".
        if (lineItem != null && lineItem.quantity > 0) {
            holder.productQuantity.text = lineItem.quantity.toString()
        } else {
            holder.productQuantity.text = "0"
        }

        // A drawable id of 0 clears any warning icon left on a recycled holder.
        val leftIconRes = getLeftCompoundDrawableId(lineItem)
        holder.productNameTextView.setCompoundDrawablesWithIntrinsicBounds(leftIconRes, 0, 0, 0)

        // Listeners are set again on every bind because holders are recycled and each closure
        // captures this row's product.
        setListeners(holder, product)
        checkLineItemQuantity(lineItem, holder)

    }

    private fun setListeners(holder: SizeViewHolder, product: Product) {

        holder.itemView.setOnClickListener {
            selectionListener.onSizeSelected(product)
            updateViews(holder)
        }

        holder.incrementQuantity.setOnClickListener {
            selectionListener.onSizeSelected(product)
            // For a new product, OrderHelper creates the line item and onProductAdded fires; an
            // existing line item just goes up by one. The per-line-item limit is not checked here
            // and is enforced only by disabling the button.
            val lineItem = OrderHelper.gatherLineItem(orderItem, product)
            if (lineItem == null) {
                OrderHelper.addNewLineItem(orderItem, product)
                onProductAddedListener.onProductAdded(orderItem, product)
            } else {
                lineItem.quantity = lineItem.quantity + 1
            }
            updateViews(holder)
        }

        holder.decrementQuantity.setOnClickListener {
            selectionListener.onSizeSelected(product)
            val lineItem = OrderHelper.gatherLineItem(orderItem, product)
            if (lineItem != null && lineItem.quantity > 0) {
                val updatedQty = lineItem.quantity - 1

                // Taking the order's only line item to zero does not change the quantity and
                // instead asks photoListener to confirm removal. With two line items, a quantity
                // of 1 becomes 0 and that line item is removed.
                if (updatedQty == 0 && orderItem.lineItems.size == 1) {
                    photoListener.confirmPhotoRemove(orderItem)
                } else {
                    lineItem.quantity = updatedQty
                    if (lineItem.quantity == 0) {
                        OrderHelper.removeLineItem(orderItem, lineItem)
                    }
                }
            }
            updateViews(holder)
        }
    }

    private fun checkLineItemQuantity(lineItem: LineItem?, holder: SizeViewHolder) {
        // Example with a limit of 10: a quantity of 10 disables +, while 9 or no line item enables
        // it. A limit of 0 or less leaves isEnabled as it was.
        if (printQuantityLimitPerLineItem > 0) {
            holder.incrementQuantity.isEnabled = lineItem == null || lineItem.quantity < printQuantityLimitPerLineItem
        }
    }

    private fun updateViews(holder: SizeViewHolder) {

        // The old index is read before selectedProduct changes, so the old row is redrawn without
        // the highlight and the new row with it. A value of -1, meaning the old selection is not
        // displayed or the holder is unbound, skips that refresh.
        val previousSelectionPosition = displayedProducts.indexOf(selectedProduct)
        val currentProductPosition = holder.adapterPosition

        if (currentProductPosition >= 0) {
            selectedProduct = displayedProducts[currentProductPosition]
            notifyItemChanged(currentProductPosition)
        }

        if (previousSelectionPosition >= 0) {
            notifyItemChanged(previousSelectionPosition)
        }

    }

    private fun getLeftCompoundDrawableId(lineItem: LineItem?): Int {
        return if (lineItem != null && !lineItem.isResolutionHighEnough) R.drawable.ic_warning else 0
    }

    private fun bindShowMoreLessButtonViewHolder(holder: ShowMoreLessButtonHolder) {
        holder.showMoreLessButton.setOnClickListener {

            val available = availableProducts
            // This guards the ranges below, which would get negative counts if more products were
            // displayed than available.
            if (displayedProducts.size > available.size) {
                Toast.makeText(holder.itemView.context, R.string.error_general, Toast.LENGTH_SHORT).show()
                mTracker.logError("show_size_btn_err", "the displayed product list size is bigger than the available product size")
            } else if (displayedProducts.size == available.size && targetDisplayProductCount != MINIMUM_DISPLAY_COUNT) {
                //Already showed all products : Time to hide products
                targetDisplayProductCount = MINIMUM_DISPLAY_COUNT

                // Collapse example with no line items: 6 available collapse to 3. Rows 0 to 2 are
                // marked changed and 3 rows are removed from position 3; the old size equalled
                // available.size, so the removed count is correct.
                prepareDisplayedProducts()
                notifyItemRangeChanged(0, displayedProducts.size)
                notifyItemRangeRemoved(displayedProducts.size, available.size - displayedProducts.size)

                showMoreButton(holder)

            } else {
                //Did not show all, Time to display new products
                targetDisplayProductCount = available.size
                // The old size is captured before the rebuild so that growing from 3 to 6 inserts
                // 3 rows starting at position 3.
                val currentCount = displayedProducts.size

                prepareDisplayedProducts()

                notifyItemRangeChanged(0, currentCount)
                notifyItemRangeInserted(currentCount, available.size - currentCount)

                showLessButton(holder)
            }
        }
    }

    private fun showMoreButton(holder: ShowMoreLessButtonHolder) {
        holder.showMoreLessButton.setText(R.string.btn_more_products)
        val drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_arrow_selector)
        holder.showMoreLessButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun showLessButton(holder: ShowMoreLessButtonHolder) {
        holder.showMoreLessButton.setText(R.string.btn_less_products)
        val drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_menu_up)
        holder.showMoreLessButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }


    /**
     * @return All possible products. However, it can be filtered because;
     * For Product order items : No Product item Allowed
     * For Designer print: Only Products that the image can be printed on.
     */
    private val availableProducts: List<Product>
        get() = if (orderItem.isDesignerPrint) {
            // For designer prints, a product is kept when any related photo has the same ratio as
            // the product.
            products.filter { product -> orderItem.photo.relatedPhotos.any { it.photoRatio == product.productRatio } }
        } else {
            if (orderItem.isProductOrderItem) {
                // Product order items offer no extra products, so only products already in their
                // line items are listed.
                emptyList()
            } else {
                products
            }
        }
}
