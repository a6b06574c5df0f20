/*
 * Item-key function that returns null for every item, whatever it receives.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) =
        null
}
