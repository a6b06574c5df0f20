/*
 * Contract between the orders screen and its presenter: login state, and attaching and detaching
 * the view.
 */
package com.zenvatia.printicularandroid.screen.vieworders

interface ViewOrdersContract {
    interface View {
        fun revertToLoginScreen()
    }

    interface Presenter {
        val isLoggedIn: Boolean

        fun subscribe(view: View)

        fun unsubscribe()
    }
}
