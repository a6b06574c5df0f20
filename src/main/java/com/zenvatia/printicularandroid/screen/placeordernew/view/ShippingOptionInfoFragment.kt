/*
 * Shows the delivery-option picker and the order's line items for an order being placed.
 * onCreateView builds the presenters, then the views, then restores any saved shipping method and
 * subscribes the presenter. The presenter is unsubscribed in onPause and subscribed again in
 * onResume. ShippingOptionInfoState and the application-wide order hold the shipping state:
 * choosing a method writes to both and calls orderChangingEventOccurredListener with false.
 * updateViews and setOrderInformation launch their UI work on the main dispatcher, and the
 * line-item list is refreshed through listPresenter followed by notifyDataSetChanged.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.ShippingOptionInfoPresenter
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.ShippingOptionOrderItemListPresenter
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PrintServiceUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the shipping-option view that its presenter drives between subscribe and unsubscribe,
 * and also exposes the line-item list.
 */
class ShippingOptionInfoFragment : BaseFragment(), PlaceOrderNewContract.ShippingOptionInfoView {
    private lateinit var listPresenter: PlaceOrderNewContract.LineItemListPresenter
    private lateinit var titleTextView: TextView
    private lateinit var placeHolderTextView: TextView
    private lateinit var shippingOptionsRecyclerView: RecyclerView
    private lateinit var lineItemRecyclerView: RecyclerView
    private lateinit var presenter: PlaceOrderNewContract.ShippingOptionPresenter
    private lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * The owner sets this through setOrderChangingEventListener. Inside this class it is only ever
     * called with false: on each resume and on each shipping-method selection.
     */
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before initView, because initLineItemAdapter reads listPresenter.
        initPresenter()
        val view = inflater.inflate(R.layout.fragment_shipping_option_info, container, false)
        initView(view)
        restoreUserInformation()
        // The presenter is also subscribed in onResume, so both calls happen when the fragment is
        // first shown.
        presenter.subscribe(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)
        orderChangingEventOccurredListener?.invoke(false)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView(view: View) {
        titleTextView = view.findViewById(R.id.text_view_delivery_options)
        shippingOptionsRecyclerView = view.findViewById(R.id.recycler_view_shipping_methods)
        placeHolderTextView = view.findViewById(R.id.text_view_delivery_options_placeholder)
        lineItemRecyclerView = view.findViewById(R.id.rv_order_item)
        initLineItemAdapter()
    }

    private fun initPresenter() {
        // When there is no context, neither presenter is assigned here.
        context?.let { aContext ->
            val printicularOrder = PrinticularApplication.getPrinticularOrder()
            this.presenter = ShippingOptionInfoPresenter()
            val currentCountry = GeneralUtils.getCurrentCountry(aContext)
            val currencySettings = GeneralUtils.getCurrencySettings(aContext)
            // Worked out once at creation, using whatever available methods
            // ShippingOptionInfoState holds at that moment.
            val isShippingOptionsEnable = PrintServiceUtils.isShippingOptionEnabled(aContext, printicularOrder, ShippingOptionInfoState.getAvailableShippingMethods())
            listPresenter = ShippingOptionOrderItemListPresenter(printicularOrder, null, currentCountry, currencySettings, isShippingOptionsEnable)
        }
    }

    override fun restoreUserInformation() {
        val printicularOrder = PrinticularApplication.getPrinticularOrder()
        // State is restored only when the order already has a chosen method. Otherwise the grid
        // keeps its XML visibility until updateViews runs.
        if (printicularOrder.shippingMethod != null) {
            ShippingOptionInfoState.setSelectedShippingMethod(printicularOrder.shippingMethod)
            // Sorted highest sortOrder first, so sortOrder values 3, 1, 2 display as 3, 2, 1.
            ShippingOptionInfoState.setAvailableShippingMethods(printicularOrder.availableShippingMethods.sortedByDescending {
                printServiceShippingMethod -> printServiceShippingMethod.sortOrder })
            updateShippingOptionDisplay()
        }
    }

    override fun showShippingOptionsPlaceholder() {
        placeHolderTextView.visibility = View.VISIBLE
    }

    override fun showShippingOptionsRecyclerView() {
        shippingOptionsRecyclerView.visibility = View.VISIBLE
    }

    override fun hideShippingOptionsPlaceholder() {
        placeHolderTextView.visibility = View.GONE
    }

    override fun hideShippingOptionsRecyclerView() {
        shippingOptionsRecyclerView.visibility = View.GONE
    }

    override fun updateShippingOptionDisplay() {
        val availableShippingMethods = ShippingOptionInfoState.getAvailableShippingMethods()
        // A null list means methods are not known yet, so the placeholder is shown in place of the
        // grid.
        if (availableShippingMethods == null) {
            showShippingOptionsPlaceholder()
            hideShippingOptionsRecyclerView()
            return
        }

        // No grid for zero or one method, two columns for an even count, otherwise three
        val numberOfColumns = when {
            // An empty list or a single method hides the grid but leaves the placeholder as it is.
            // Four methods give two columns; five give three.
            availableShippingMethods.isEmpty() || availableShippingMethods.size == 1 -> 0
            availableShippingMethods.size % 2 == 0 -> 2
            else -> 3
        }

        if (numberOfColumns == 0) {
            hideShippingOptionsRecyclerView()
            return
        }

        context?.let { localContext ->
            var layoutManager = shippingOptionsRecyclerView.layoutManager
            // The layout manager is replaced only when none is set or a grid's span count differs.
            // Any manager that is not a grid is kept.
            if (layoutManager == null || (layoutManager is GridLayoutManager && layoutManager.spanCount != numberOfColumns)) {
                layoutManager = GridLayoutManager(localContext, numberOfColumns)
                shippingOptionsRecyclerView.layoutManager = layoutManager
            }
            if (shippingOptionsRecyclerView.adapter == null) {
                // The adapter is created only once. After that, later calls push the new list into
                // it, and the initially selected method is passed only at creation.
                shippingOptionsRecyclerView.adapter = ShippingOptionAdapter(
                        availableShippingMethods,
                        ShippingOptionInfoState.getSelectedShippingMethod(),
                        { printServiceShippingMethod ->
                            ShippingOptionInfoState.setSelectedShippingMethod(printServiceShippingMethod)
                            // Writes to the order as well as to the state object, so
                            // restoreUserInformation can recover the choice later.
                            PrinticularApplication.getPrinticularOrder().shippingMethod = printServiceShippingMethod
                            orderChangingEventOccurredListener?.invoke(false)
                        }
                )
            } else {
                (shippingOptionsRecyclerView.adapter as? ShippingOptionAdapter)?.setPrintServiceShippingMethods(
                        ShippingOptionInfoState.getAvailableShippingMethods() ?: emptyList())
                // Redraws every cell, because the whole list may have been replaced.
                shippingOptionsRecyclerView.adapter?.notifyDataSetChanged()
            }
            showShippingOptionsRecyclerView()
            hideShippingOptionsPlaceholder()
        }
    }

    override fun setOrderChangingEventListener(listener: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = listener
    }

    override fun updateViews(showErrors: Boolean) {
        launch(Dispatchers.Main) {
            val printicularOrder = PrinticularApplication.getPrinticularOrder()
            // Reads the current available methods from ShippingOptionInfoState rather than the
            // flag computed in initPresenter.
            if (PrintServiceUtils.isShippingOptionEnabled(context, printicularOrder, ShippingOptionInfoState.getAvailableShippingMethods())) {
                updateShippingOptionDisplay()
                // Order totals are refreshed only when OrderInfoState holds an order.
                OrderInfoState.order?.run {
                    setOrderInformation(this, ShippingOptionInfoState.getSelectedShippingMethod())
                }
            } else {
                hideShippingOptionsRecyclerView()
            }
        }
    }

    override fun initLineItemAdapter() {
        // Starts with an empty list; the rows are filled in later through listPresenter.
        adapter = LineItemAdapter(listOf<ListType>(), listPresenter)
        lineItemRecyclerView.adapter = adapter
    }

    override fun setOrderInformation(order: Order, printServiceShippingMethod: PrintServiceShippingMethod?) {
        launch(Dispatchers.Main) {
            // A null list of available methods is passed on as a count of 0.
            listPresenter.setPrintServiceShippingMethod(printServiceShippingMethod, ShippingOptionInfoState.getAvailableShippingMethods()?.size ?: 0)
            listPresenter.setOrderValue(order)
            lineItemRecyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
