/*
 * Adapts a per-item content-type function to an index-based lookup over the items list.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
