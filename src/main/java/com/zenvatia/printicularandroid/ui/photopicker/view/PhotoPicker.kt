/*
 * Builds a photo picker from the view model's list of photo data sources, with a scrollable tab
 * row above a horizontal pager. A tab click writes the chosen source into the view model, then
 * passes the pager to selectDataSource in a coroutine. Each page reads the view model's selected
 * source and, based on its state, shows a login, retry, loading, album list, empty or grid view,
 * and may start album or photo loads. A web view URL set on the view model opens in a Custom Tab,
 * and its result goes back through handleWebViewResult.
 */
package com.zenvatia.printicularandroid.ui.photopicker.view

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.zenvatia.photokit.models.Photo
import com.zenvatia.photokit.models.googlephotos.GooglePhotosLoginObserver
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType
import com.zenvatia.printicularandroid.ui.photopicker.model.DataSourceState
import com.zenvatia.printicularandroid.ui.photopicker.model.PhotoDataSource
import com.zenvatia.printicularandroid.ui.photopicker.viewmodel.PhotoDataSourceViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PhotoPicker(
    googlePhotosLoginObserver: GooglePhotosLoginObserver,
    viewModel: PhotoDataSourceViewModel,
    onClick: (Photo) -> Unit
) {
    // Recomputed on each recomposition from where the selected source sits in the list, so the
    // highlighted tab follows the view model rather than local state.
    var tabIndex = viewModel.photoDataSources.indexOf(viewModel.selectedDataSource.value)

    // The page count is a lambda, so the pager uses the list size at the time it reads it.
    val pagerState = rememberPagerState(
        pageCount = { viewModel.photoDataSources.size }
    )
    val coroutineScope = rememberCoroutineScope()
    val accentColor = colorResource(R.color.colorAccent)
    val unselectedColor = colorResource(R.color.colorUnselected)
    val indicatorHeight = dimensionResource(id = R.dimen.tab_indicator_height)
    val pagerBackgroundColor = colorResource(R.color.material_grey_100)

    ScrollableTabRow(
        selectedTabIndex = tabIndex,
        modifier = Modifier
            .background(Color.White),
        edgePadding = 2.dp,
        indicator = { tabPositions ->
            Box(
                modifier = with(TabRowDefaults) {
                    // The indicator is placed over the tab at tabIndex, so it moves along with the
                    // selected source.
                    Modifier.tabIndicatorOffset(tabPositions[tabIndex])
                }
                    .background(accentColor)
                    .height(indicatorHeight)
            )
        },
        tabs = {
            viewModel.photoDataSources.forEachIndexed { index, source ->
                val selected = tabIndex == index
                // Title text needs a non-wall-art source with more than two albums: a local source
                // with 3 albums shows it, while one with 2 albums or a null list (counted as 0)
                // does not.
                val includeTitleText = source.sourceType != EnumSourceType.WALL_ART && (source.albumList?.size ?: 0) > 2
                // Inside onClick, `selected` still holds whether this tab was selected before the
                // click, while tabIndex has just been set to this tab's index.
                Tab(
                    selected = selected,
                    onClick = {
                        tabIndex = index
                        viewModel.setSelectedDataSource(source)
                        coroutineScope.launch {
                            // The coroutine runs after the view model has already been updated, so
                            // selectDataSource sees the new selection.
                            selectDataSource(pagerState, index, selected, includeTitleText, viewModel, source, tabIndex, coroutineScope)
                        }
                    },
                    modifier = Modifier.wrapContentWidth(),
                    text = {
                        tabText(
                            source,
                            selected,
                            accentColor,
                            unselectedColor,
                            includeTitleText
                        )
                    },
                    icon = {
                        tabIcon(
                            source,
                            selected,
                            accentColor,
                            unselectedColor
                        )
                    }
                )
            }
        }
    )

    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(pagerBackgroundColor)
    ) {
        // Every page renders the same view for the view model's selected source, whatever page the
        // pager is on.
        PagerView(googlePhotosLoginObserver, coroutineScope, pagerState, viewModel, onClick)
    }
}

@Composable
@OptIn(ExperimentalFoundationApi::class)
private fun PagerView(
    observer: GooglePhotosLoginObserver,
    scope: CoroutineScope,
    pagerState: PagerState,
    model: PhotoDataSourceViewModel,
    onClick: (Photo) -> Unit
) {
    // Remembers the state holder itself, not its value, so reading `.value` below still recomposes
    // when the selection changes.
    val selected = remember {
        model.selectedDataSource
    }
    val context = LocalContext.current
    val webViewUrl = model.launchWebView
    val webViewLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The Custom Tab's result code is passed on together with the context and the login
        // observer.
        model.handleWebViewResult(it.resultCode, context, observer)
    }
    // Keyed on the URL value, so the effect runs again whenever a new URL is set.
    LaunchedEffect(webViewUrl.value) {
        val url = webViewUrl.value
        if (url != null) {
            val customTabsIntent = CustomTabsIntent.Builder()
                .build()
            customTabsIntent.intent.data = Uri.parse(url)
            webViewLauncher.launch(customTabsIntent.intent)
            // Resetting the URL to null keeps a recomposition from launching it again; the rerun
            // caused by the null value does nothing, because of the null check.
            model.showWebView(null)
        }
    }

    // Nothing is drawn below the tabs until a source is selected.
    val datasource = selected.value ?: return
    when (datasource.state) {
        DataSourceState.LOGGED_IN -> {
            val albumList = datasource.albumList
            if (albumList == null) {
                // Google Photos with no album list shows an empty view, whose retry starts a new
                // session. Other sources call loadAlbums straight from composition, so the call
                // repeats on each recomposition while the list stays null.
                if (datasource.sourceType == EnumSourceType.GOOGLE_PHOTOS) {
                    GoogleNoItemsView(onRetry = {
                        model.createSession(context, observer)
                    })
                } else {
                    model.loadAlbums(context)
                }
            } else {
                val selectedAlbum = datasource.selectedAlbum
                // A local album whose photosCount is zero or negative shows the empty view instead
                // of a grid.
                if (datasource.sourceType == EnumSourceType.LOCAL && selectedAlbum != null && selectedAlbum.photosCount <= 0) {
                    NoItemsView(scope, model, pagerState)
                } else if (selectedAlbum != null && datasource.photos == null && datasource.sourceType != EnumSourceType.WALL_ART) {
                    LoadingView()
                    // Called during composition, so it can run again on each recomposition until
                    // photos is no longer null.
                    model.loadPhotos(context, selectedAlbum)
                } else {
                    // Used also when no album is selected and for wall art, whose photos are never
                    // loaded here.
                    PhotoGrid(observer, datasource, model, onClick)
                }
            }
        }

        DataSourceState.LOGGED_OUT -> DataSourceLogInView(datasource, model, observer)
        DataSourceState.FAILED_TO_LOAD -> RetryView(model)
        DataSourceState.LOADING -> LoadingView()
        DataSourceState.SHOWING_ALBUMS -> AlbumListView(datasource, model)
    }
}
