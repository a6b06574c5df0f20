/*
 * Adapts a per-item key function to an index-based lookup over the list.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) =
        key(items[index])
}
