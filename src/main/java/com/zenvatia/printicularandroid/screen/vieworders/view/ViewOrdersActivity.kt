/*
 * Shows the user's orders under a toolbar whose spinner picks the sort order for the order list. A
 * presenter is built from a UserAccountSdk backed by shared preferences. The presenter is
 * subscribed in onCreate and again in onResume, and unsubscribed in onPause. Each resume also
 * checks the login state and sends a logged-out user to the login screen. Choosing a spinner entry
 * passes a sort key to the attached OrderListFragment and logs an analytics event with the
 * resulting sort order.
 */
package com.zenvatia.printicularandroid.screen.vieworders.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.galvaren.printicularsdk.UserAccountSdk
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.analytics.AnalyticsInterface
import com.zenvatia.printicularandroid.core.AlwaysReadyActivity
import com.zenvatia.printicularandroid.core.BaseCoroutine
import com.zenvatia.printicularandroid.databinding.ActivityMyOrdersBinding
import com.zenvatia.printicularandroid.screen.dynamicLink.view.DynamicLinkActivityKotlin
import com.zenvatia.printicularandroid.screen.login.view.LoginActivity
import com.zenvatia.printicularandroid.screen.orderlist.view.OrderListFragment
import com.zenvatia.printicularandroid.screen.vieworders.ViewOrdersContract
import com.zenvatia.printicularandroid.screen.vieworders.presenter.ViewOrdersPresenter

class ViewOrdersActivity : DynamicLinkActivityKotlin(), ViewOrdersContract.View,
    BaseCoroutine, AlwaysReadyActivity {

    private lateinit var binding: ActivityMyOrdersBinding
    private lateinit var presenter: ViewOrdersContract.Presenter
    private lateinit var spinner: Spinner
    private lateinit var toolbar: Toolbar
    override fun getAnalyticsName(): String = "ViewOrdersActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        initPresenter()
        presenter.subscribe(this)
    }

    override fun onResume() {
        super.onResume()
        // A fresh presenter is built on every resume, so the one unsubscribed in onPause is
        // replaced rather than reattached.
        initPresenter()
        presenter.subscribe(this)

        // Because this runs on each resume, coming back to this screen after logging out elsewhere
        // leads straight to the login screen.
        if (!presenter.isLoggedIn) {
            revertToLoginScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView() {
        spinner = binding.layoutToolbar.spinnerSortOrder
        toolbar = binding.layoutToolbar.sortToolbar
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        // The order of these labels must match the positions handled in the when block of the
        // selection listener.
        val sortOrderLabels: ArrayList<String> = arrayListOf(
            getString(R.string.newest),
            getString(R.string.oldest),
            getString(R.string.price_lowest),
            getString(R.string.price_highest)
        )

        // The closed spinner uses item_spinner, while the open list uses the platform dropdown row
        // layout.
        val adapter: ArrayAdapter<*>  = ArrayAdapter(this, R.layout.item_spinner, sortOrderLabels)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(position < 0) return
                // This expects an OrderListFragment to be attached already, and only the first one
                // found gets the new sort order.
                val orderListFragment: OrderListFragment = supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()[0]

                // Spinner positions map to fixed sort keys, for example position 2 (the
                // price_lowest label) sends "Price Lowest". Any other position changes nothing.
                when (position) {
                    0 -> orderListFragment.setSortOrder("Newest")
                    1 -> orderListFragment.setSortOrder("Oldest")
                    2 -> orderListFragment.setSortOrder("Price Lowest")
                    3 -> orderListFragment.setSortOrder("Price Highest")
                }

                // The logged value is read back from the fragment rather than taken from the
                // label, so the event records whatever sort order the fragment now holds.
                tracker.logEvent(
                    AnalyticsInterface.Category.USER_INTERACTION,
                    AnalyticsInterface.SubCategory.NAVIGATION,
                    "change_sort_order",
                    orderListFragment.getSortOrder(),
                    null)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun initPresenter() {
        // UserAccountSdk.getInstance is given this named preferences file as its store.
        val sharedPreferences = this.getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE)
        val userAccountSdk = UserAccountSdk.getInstance(sharedPreferences)

        this.presenter = ViewOrdersPresenter(userAccountSdk)
    }

    override fun revertToLoginScreen() {
        // Finishing first takes this screen off the back stack, so pressing Back on the login
        // screen does not return here.
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
