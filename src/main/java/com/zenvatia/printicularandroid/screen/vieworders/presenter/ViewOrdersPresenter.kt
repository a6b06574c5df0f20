/*
 * Presenter for the orders screen. Each read of the login state asks the user account SDK again,
 * so the value is never cached. The view is held only between subscribe and unsubscribe.
 */
package com.zenvatia.printicularandroid.screen.vieworders.presenter

import com.galvaren.printicularsdk.UserAccountSdk
import com.zenvatia.printicularandroid.screen.vieworders.ViewOrdersContract

class ViewOrdersPresenter(private val userAccountSdk: UserAccountSdk) : ViewOrdersContract.Presenter {
    /**
     * Null before subscribe and after unsubscribe.
     */
    private var view: ViewOrdersContract.View? = null

    override val isLoggedIn: Boolean
        get() = userAccountSdk.isLoggedIn()

    override fun subscribe(view: ViewOrdersContract.View) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }
}
