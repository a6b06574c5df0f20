/*
 * Stores and clears saved-card details in SharedPreferences. The customer id is kept per print
 * service under a key that embeds the service id, while the last four digits sit under one shared
 * key.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import android.content.SharedPreferences

import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState

class PaymentInfoPresenter : PlaceOrderNewContract.PaymentInfoPresenter {

    var view: PlaceOrderNewContract.PaymentInfoView? = null

    override fun subscribe(view: PlaceOrderNewContract.PaymentInfoView) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    override fun deleteSavedCard(sharedPreferences: SharedPreferences, printServiceId: Int) {
        // Writing null removes the key. The shared last-four key is cleared whatever the print
        // service, and the customer id held in PaymentInfoState is reset as well.
        sharedPreferences.edit().putString("StripeCustomerId:$printServiceId", null).apply()
        sharedPreferences.edit().putString("Last4Digits", null).apply()

        PaymentInfoState.customerId = null
    }

    override fun saveLast4Digits(sharedPreferences: SharedPreferences, lastFourDigits: String) {
        sharedPreferences.edit().putString("Last4Digits", lastFourDigits).apply()
    }

    override fun getLast4Digits(sharedPreferences: SharedPreferences): String? {
        return sharedPreferences.getString("Last4Digits", null)
    }

    override fun getStripeCustomerId(sharedPreferences: SharedPreferences, printServiceId: Int): String? {
        return sharedPreferences.getString("StripeCustomerId:$printServiceId", null)
    }
}
