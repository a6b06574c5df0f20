/*
 * Supplies composable content to place inside a button's RowScope, rendering a localized label
 * looked up from string resources at composition time.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvatia.printicularandroid.R

object RetryViewContent {

    // Content of the retry button: the "try again" label.
    internal val tryAgainLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_try_again))
    }
}
