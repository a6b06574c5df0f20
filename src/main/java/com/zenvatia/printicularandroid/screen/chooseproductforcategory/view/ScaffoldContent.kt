/*
 * Builds the product-choice screen for one category inside a Material 3 Scaffold, with a top bar
 * and a body driven by the view model's UI state. While that state reports loading, the body shows
 * a loading view. Otherwise it saves print service settings through the activity, lists every
 * product with its own click handler, and can overlay a warning dialog. The dialog's visibility
 * flag and photo count are remembered state local to this composable.
 */
package com.zenvatia.printicularandroid.screen.chooseproductforcategory.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.CategoryListItem
import com.zenvatia.printicularandroid.screen.chooseproductforcategory.model.ChooseProductForCategoryUIState
import com.zenvatia.printicularandroid.screen.chooseproductforcategory.viewmodel.ChooseProductForCategoryViewModel

@Composable
internal fun ScaffoldContent(
    categoryListItem: CategoryListItem,
    activity: ChooseProductForCategoryActivity,
    uiState: State<ChooseProductForCategoryUIState>,
    viewModelDelegate: Lazy<ChooseProductForCategoryViewModel>
) {
    // Remembered so that both values survive recomposition; they start fresh when this composable
    // re-enters composition.
    val showDialog = remember { mutableStateOf(false) }
    val photosToRemove = remember { mutableIntStateOf(0) }
    val defaultPadding = dimensionResource(id = R.dimen.default_padding)
    Scaffold(
        topBar = {
            ChooseProductForCategoryScreenTopBar(categoryListItem) {
                // Back navigation from the top bar is handed to the activity.
                activity.onBackPressed()
            }
        },
        content = {
            Box(
                modifier = Modifier
                    .padding(it)
            ) {
                // Reading uiState.value here subscribes the body to state changes, so a change in
                // isLoading recomposes it into the other branch.
                if (uiState.value.isLoading) {
                    LoadingView()
                } else {
                    // This is a plain call, not an effect, so it runs again on every recomposition
                    // of the non-loading branch.
                    activity.savePrintServiceSettings()
                    LazyColumn(
                        modifier = Modifier
                            .padding(defaultPadding)
                            .fillMaxWidth()
                    ) {
                        // Builds one row per product in list order; each handler gets that
                        // product, the activity and the view model delegate, which is passed
                        // unresolved as a Lazy.
                        items(uiState.value.products) { product ->
                            ProductListItem(
                                product,
                                ProductClickHandler(
                                    product,
                                    activity,
                                    viewModelDelegate
                                )
                            )
                        }
                    }
                    if (showDialog.value) {
                        // The count fills the message template through String.format, so a count
                        // of 3 appears as 3. Dismiss hides the dialog; proceed opens the
                        // add-photos screen only when a product is selected, does nothing on null,
                        // and leaves the flag as it is.
                        PopupDialog(
                            title = stringResource(id = R.string.changing_products_warning_dialog_title),
                            message = String.format(stringResource(id = R.string.changing_products_warning_dialog_message), photosToRemove.intValue),
                            proceed = stringResource(id = R.string.btn_continue),
                            cancel = stringResource(id = R.string.btn_cancel),
                            onDialogDismiss = {
                                showDialog.value = false
                            },
                            onDialogProceed = {
                                uiState.value
                                    .selectedProduct
                                    ?.let { product ->
                                        activity.goToAddPhotosScreen(product)
                                    }
                            }
                        )
                    }
                }
            }
        }
    )
}
