/*
 * Holds the shipping-option info view between subscribe and unsubscribe; it defines no other
 * behaviour, so the stored view is never called.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

class ShippingOptionInfoPresenter : PlaceOrderNewContract.ShippingOptionPresenter {
    private var view: PlaceOrderNewContract.ShippingOptionInfoView? = null

    override fun subscribe(view: PlaceOrderNewContract.ShippingOptionInfoView) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }
}
