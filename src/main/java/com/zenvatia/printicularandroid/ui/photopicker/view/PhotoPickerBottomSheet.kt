/*
 * Shows the photo picker inside a full-screen-height modal bottom sheet and routes each picked
 * photo to the caller. Visibility is local state that starts true, so the sheet opens on first
 * composition and leaves on dismiss. In single-selection mode a pick also hides the sheet and
 * calls onApply. Nothing here sets the flag back to true, so once hidden the sheet stays gone
 * while this composable remains in composition.
 */
package com.zenvatia.printicularandroid.ui.photopicker.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import com.zenvatia.photokit.models.Photo
import com.zenvatia.photokit.models.googlephotos.GooglePhotosLoginObserver
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.ui.photopicker.viewmodel.PhotoDataSourceViewModel

@Composable
fun PhotoPickerBottomSheet(
    googlePhotosLoginObserver: GooglePhotosLoginObserver,
    viewModel: PhotoDataSourceViewModel,
    onClick: (photo: Photo) -> Unit,
    onApply: () -> Unit
) {
    // Skipping the partial state means the sheet opens fully expanded and dragging down dismisses
    // it rather than stopping at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Held with remember, so it survives recomposition but resets to true if this composable
    // leaves and re-enters composition.
    var showBottomSheet by remember { mutableStateOf(true) }
    val defaultPadding = dimensionResource(id = R.dimen.default_padding)

    if (showBottomSheet) {
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet = false },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            dragHandle = { Image(
                painterResource(R.drawable.card_view_handle),
                contentDescription = "",
                modifier = Modifier.padding(defaultPadding)
            ) },
        ) {
            // In single-selection mode, picking a photo closes the sheet and applies immediately
            val onPhotoSelected = remember(onClick, viewModel, onApply) { { photo: Photo ->
                onClick(photo)
                // onClick runs first so the selection is recorded before onApply; clearing the
                // flag drops ModalBottomSheet from the next recomposition.
                if (viewModel.isSingleSelection()) {
                    showBottomSheet = false
                    onApply()
                }
            } }

            PhotoPicker(
                googlePhotosLoginObserver,
                viewModel,
                onPhotoSelected
            )
        }
    }
}
