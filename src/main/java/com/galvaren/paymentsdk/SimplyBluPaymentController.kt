/*
 * Turns raw card fields into a Simplify card map and asks the Simplify SDK for a card token,
 * returned as an RxJava Single. Both getCardToken overloads share getCard for the map. The first
 * narrows the token response to its id string. The second also sends an amount, currency and
 * description map as the secure request data and returns the whole response map.
 */
package com.galvaren.paymentsdk

import com.simplify.android.sdk.Simplify
import com.simplify.android.sdk.SimplifyMap

import io.reactivex.Single

class SimplyBluPaymentController(key: String) {
	var simplify: Simplify = Simplify(key)

	fun getCardToken(number: String, expirationMonth: String, expirationYear: String, cvc: String, addressZip: String?): Single<String> {
		return createObservable(getCard(number, expirationMonth, expirationYear, cvc, addressZip))
	}

	/**
	 * The amount goes out in minor units: 19.99 * 100 is about 1998.9999, which Math.round turns
	 * into 1999 before the Int conversion.
	 */
	fun getCardToken(number: String, expirationMonth: String, expirationYear: String, cvc: String, addressZip: String?, amount: Double, currencyCode: String, description: String): Single<SimplifyMap> {
		return createCardObservable(getCard(number, expirationMonth, expirationYear, cvc, addressZip),
				SimplifyMap().set("amount", Math.round(amount * 100).toInt()).set("currency", currencyCode).set("description", description))
	}

	private fun getCard(number: String, expirationMonth: String, expirationYear: String, cvc: String, addressZip: String?): SimplifyMap {
		val card = SimplifyMap()
				.set("number", number)
				.set("expMonth", expirationMonth)
				.set("expYear", expirationYear.substring(2))
				.set("cvc", cvc)
		// A null, empty or whitespace-only zip is left out of the map entirely instead of being
		// sent blank.
		if (!addressZip.isNullOrBlank()) {
			card.set("addressZip", addressZip)
		}
		return card
	}

	// Maps the token response to its id
	private fun createObservable(card: SimplifyMap, secureRequestData: SimplifyMap? = null): Single<String> {
		return simplify
				.createCardToken(card, secureRequestData)
				.flatMap<String> {
					Single.just(it.get("id").toString())
				}
	}

	private fun createCardObservable(card: SimplifyMap, secureRequestData: SimplifyMap? = null): Single<SimplifyMap> {
		return simplify
				.createCardToken(card, secureRequestData)
	}
}
