/*
 * Fills the available space with a centered error message and one button that asks the view model
 * to retry loading photos. The view model's context-taking retry method is called with the current
 * Android context.
 */
package com.zenvatia.printicularandroid.ui.photopicker.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.ui.photopicker.viewmodel.PhotoDataSourceViewModel

@Composable
fun RetryView(viewModel: PhotoDataSourceViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current
        val accentColor = colorResource(id = R.color.colorAccent)
        // Used as the button's corner radius so it matches card corners.
        val radius = dimensionResource(id = R.dimen.cardview_default_radius)
        val defaultMargin = dimensionResource(id = R.dimen.default_margin)
        Text(stringResource(id = R.string.error_failed_to_load_photos), modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(defaultMargin))

        // Keyed on viewModel and context, so the same click lambda is reused across recompositions
        // until either changes, and the retry always uses the current context.
        Button(onClick = remember(viewModel, context) { { viewModel.onRetrySelected(context) } },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                shape = RoundedCornerShape(radius),
                colors = ButtonDefaults.buttonColors(containerColor = accentColor)
            ) {
            // The label is a literal string, while the error text above comes from string
            // resources.
            Text("Confirm", color = Color.White)
        }
    }
}
