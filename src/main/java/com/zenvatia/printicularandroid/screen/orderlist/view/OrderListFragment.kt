/*
 * The fragment builds a bare RecyclerView as its view and fetches the orders once, when that view
 * is created. It keeps them in server order in orders. showOrders derives the adapter's list from
 * orders and selectedSortOrder, and runs whenever either changes. setSortOrder may be called
 * before or after the fetch returns; an unknown value falls back to newest first. With no
 * logged-in user, no request is made and the list stays empty.
 */
package com.zenvatia.printicularandroid.screen.orderlist.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvaren.printicularsdk.UserAccountSdk
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.util.ErrorUtils

/**
 * The logged-in user's orders from the server, in the chosen sort order: "Newest", "Oldest",
 * "Price Lowest" or "Price Highest".
 */
class OrderListFragment : BaseFragment() {
    /**
     * The default is "Newest"; getSortOrder lets the host read the current choice back.
     */
    private var selectedSortOrder = "Newest"
    /**
     * Kept unsorted, so each sort change starts from the server's list rather than from the
     * previous sort.
     */
    private var orders: List<Order> = emptyList()
    private val adapter = OrderAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the same preferences file as LoginActivity, so the logged-in state set there is
        // found here.
        val userAccountSdk = UserAccountSdk.getInstance(view.context.getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE))
        if (!userAccountSdk.isLoggedIn()) return
        userAccountSdk.getOrders(object : PrinticularCallback<Array<Order>> {
            override fun onSuccess(result: Array<Order>) {
                // A copy of the array is stored before sorting, so later sorts never touch the
                // result array.
                orders = result.toList()
                showOrders()
            }

            override fun onFailure(error: PrinticularSdkError) {
                logError("failed_loading_orders", "Failed to get the user's orders", "OrderListFragment", error.code, error.msg)
                // getView is null once the view has been destroyed, and then no snackbar is shown.
                getView()?.let { ErrorUtils.displaySnackBar(context, it, error.msg) }
            }
        })
    }

    fun setSortOrder(sortOrder: String) {
        selectedSortOrder = sortOrder
        showOrders()
    }

    fun getSortOrder(): String = selectedSortOrder

    private fun showOrders() {
        // sortedBy puts null keys first, so orders with no createdAt lead under "Oldest" and trail
        // under "Newest".
        adapter.orders = when (selectedSortOrder) {
            "Oldest" -> orders.sortedBy { it.createdAt }
            "Price Lowest" -> orders.sortedBy { it.total }
            "Price Highest" -> orders.sortedByDescending { it.total }
            else -> orders.sortedByDescending { it.createdAt }
        }
        // The whole list is redrawn, since a re-sort can move every row.
        adapter.notifyDataSetChanged()
    }

    private class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var orders: List<Order> = emptyList()

        override fun getItemCount(): Int = orders.size

        /**
         * The holder keeps no view references, so each bind looks up its two TextViews again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val order = orders[position]
            // The first ten characters of createdAt are shown, and a null createdAt stays null.
            holder.itemView.findViewById<TextView>(R.id.tv_item).text =
                holder.itemView.context.getString(R.string.order_number_date, order.id, order.createdAt?.take(10))
            // The total is shown with two decimals after the currency, e.g. a total of 12.5 gives
            // "12.50". The default locale decides the decimal separator.
            holder.itemView.findViewById<TextView>(R.id.tv_total).text = "%s %.2f".format(order.currency, order.total)
        }
    }
}
