/*
 * Renders one lazy-grid cell by index, showing the item as a GridItem and forwarding taps to the
 * activity's category handler.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zenvatia.printicularandroid.screen.choosecategory2.model.ListItem
import com.zenvatia.printicularandroid.screen.choosecategory2.view.GridItem

internal class GridItemContent(
    private val items: List<Any?>,
    private val activity: ChooseCategory2Activity,
    private val showSheet: MutableState<Boolean>,
    private val showNoProductsErrorDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each element must be a ListItem; null or any other type throws ClassCastException here.
        val item = items[index] as ListItem
        // Both MutableState flags are passed unchanged to onClickCategory on each tap.
        GridItem(
            item,
            { activity.onClickCategory(item, showSheet, showNoProductsErrorDialog) }
        )
    }
}
