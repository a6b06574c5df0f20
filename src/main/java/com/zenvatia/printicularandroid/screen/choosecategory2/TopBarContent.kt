/*
 * Draws the category screen's top bar from the activity's current login state, sending menu clicks
 * to the activity's onMenuItemClick.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2

import androidx.compose.runtime.Composable
import com.zenvatia.printicularandroid.screen.choosecategory.view.CategoryScreenTopBar

internal class TopBarContent(
    private val activity: ChooseCategory2Activity
) {
    @Composable
    operator fun invoke() {
        CategoryScreenTopBar(
            activity.viewModel.isLoggedIn.value,
            activity::onMenuItemClick
        )
    }
}
