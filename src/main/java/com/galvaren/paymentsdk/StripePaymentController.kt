/*
 * Parses the expiry strings to Ints, builds a Stripe Card and wraps Stripe's callback-based token
 * request in a Single that emits the token id or the SDK's error. Parse failures come back as an
 * error Single instead of a thrown exception.
 */
package com.galvaren.paymentsdk

import android.content.Context

import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import io.reactivex.Single

class StripePaymentController(context: Context, key: String) {
	var stripe: Stripe = Stripe(context, key)

	fun getCardToken(number: String, expirationMonth: String, expirationYear: String, cvc: String): Single<String> {
		val month: Int
		try {
			// A non-numeric month such as "Jan" ends here as an error Single; no range check is
			// made on the parsed value.
			month = expirationMonth.toInt()
		} catch (exception: NumberFormatException) {
			return Single.error<String>(exception)
		}

		val year: Int
		try {
			year = expirationYear.toInt()
		} catch (exception: NumberFormatException) {
			return Single.error<String>(exception)
		}

		val card = Card.create(number, month, year, cvc)
		// Single.create defers the request until subscription, so each subscriber starts its own
		// token request; the callback forwards exactly one result or error to the emitter.
		return Single.create<String> { emitter ->
			stripe.createCardToken(card, null, object : ApiResultCallback<Token> {
				override fun onError(e: Exception) {
					emitter.onError(e)
				}

				override fun onSuccess(result: Token) {
					emitter.onSuccess(result.id)
				}

			})
		}
	}
}
