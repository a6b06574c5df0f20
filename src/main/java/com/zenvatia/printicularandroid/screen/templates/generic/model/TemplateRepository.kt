/*
 * Loads the card templates for the order and caches them on the order. If the cache has items,
 * they are returned at once. Otherwise the repository subscribes to the SDK's template stream and
 * keeps only templates in the "card" category, adding them to one list. When the stream completes,
 * that list is stored on the order and passed to onNextItems. Stream errors reach the caller as a
 * PrinticularSdkError.
 */
package com.zenvatia.printicularandroid.screen.templates.generic.model

import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate
import com.zenvatia.printicularandroid.model.PrinticularOrder
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class TemplateRepository(private val printicularOrder: PrinticularOrder,
                         private val printicularSdk: PrinticularSDK,
                         private val templateUrl: String) {

    companion object {
        private const val CARD = "card"
    }

    fun getCardTemplates(onNextItems: (items: List<ProductTemplate>) -> Unit,
                         onError: (error: Throwable) -> Unit) {

        // A null cache gives a fresh list, but an empty cached list is reused, and the subscriber
        // below fills that same instance.
        val templates = printicularOrder.cardProductTemplates ?: mutableListOf()

        if (templates.isNotEmpty()) {

            onNextItems(templates)
            return
        }

        printicularSdk.getTemplates(object: Subscriber<List<ProductTemplate>> {
            override fun onComplete() {

                printicularOrder.cardProductTemplates = templates

                onNextItems(templates)
            }

            // Each emitted batch is appended to templates, so batches add up until onComplete
            // hands over the whole list.
            override fun onNext(freshTemplates: List<ProductTemplate>?) {

                freshTemplates?.forEach { productTemplate: ProductTemplate ->

                    val coverCategory = productTemplate.categories?.find {

                        // The category name must equal "card" exactly, including case.
                        it.category.name == CARD
                    }

                    if (coverCategory != null) {

                        templates.add(productTemplate)
                    }
                }
            }

            override fun onSubscribe(s: Subscription?) {
                // This requests every item up front, so the publisher is never held back by
                // demand.
                s?.request(Long.MAX_VALUE)
            }

            override fun onError(t: Throwable?) {

                // The error code is always 0, and a null message becomes "Unknown error".
                onError(PrinticularSdkError(0,
                                            t?.message ?: "Unknown error",
                                            Any()))
            }
        }, false)
    }
}
