/*
 * Backs a category-choice screen by loading the country's product-list sections into ListItem rows
 * and, once a category is picked, filtering the region's products into a digital list and a
 * regional list. getProductLists publishes rows through productListLoadingState and stores the raw
 * lists on the shared PrinticularOrder. fetchProducts either reuses the client and region already
 * cached on that order or calls getClient, which stores them and then runs
 * loadProductsForCategory, whose result goes to clientLoadingState. The licensing path reads the
 * stored product lists and the selected row, so getProductLists and setSelectedListItem must run
 * before products are fetched.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.UserAccountSdk
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.V2Client
import com.galvaren.printicularsdk.model.jsonapi.V2ClientRegionProductList
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegion
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct
import com.galvaren.printicularsdk.model.jsonapi.base.UserFlowType
import com.galvaren.printicularsdk.model.jsonapi.types.FulfillmentType
import com.zenvatia.printicularandroid.analytics.AnalyticsInterface
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.model.CategoryListItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.model.ProductListFlow
import com.zenvatia.printicularandroid.screen.choosecategory.model.CategoryScreenVariant
import com.zenvatia.printicularandroid.screen.choosecategory2.model.ListItem
import com.zenvatia.printicularandroid.screen.choosecategory2.model.state.ClientLoadingState
import com.zenvatia.printicularandroid.screen.choosecategory2.model.state.ProductListLoadingState
import com.zenvatia.printicularandroid.settings.AppSettings
import com.zenvatia.printicularandroid.settings.CountryInfo
import com.zenvatia.printicularandroid.settings.CountrySettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * The PrinticularOrder passed in is written to here (lists, client, region, product group), so
 * every caller holding the same instance sees those writes.
 */
class ChooseCategory2ViewModel(
    private val sdk: PrinticularSDK,
    private val printicularOrder: PrinticularOrder,
    private val tracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress before the first request; getProductLists
     * replaces it with Loading(true), then Loaded or Error.
     */
    private val _productListLoadingState: MutableStateFlow<ProductListLoadingState> = MutableStateFlow(ProductListLoadingState.Loading())
    val productListLoadingState: StateFlow<ProductListLoadingState> = _productListLoadingState

    /**
     * Stays Idle until products are requested; only the getClient path passes through Loading,
     * while the cached path goes straight to Loaded or Error.
     */
    private val _clientLoadingState: MutableStateFlow<ClientLoadingState> = MutableStateFlow(ClientLoadingState.Idle())
    val clientLoadingState: StateFlow<ClientLoadingState> = _clientLoadingState

    /**
     * The productListKey of this item selects the child product list in the licensing flow of
     * getProductsFromProductLists.
     */
    private val _selectedListItem: MutableState<ListItem?> = mutableStateOf(null)
    val selectedListItem: State<ListItem?> = _selectedListItem

    private val _isLoggedIn: MutableState<Boolean> = mutableStateOf(false)
    val isLoggedIn: State<Boolean> = _isLoggedIn

    /**
     * Any product group on the order is cleared whenever the selection changes, including when it
     * is cleared with null, so no group from an earlier choice stays on the order.
     */
    fun setSelectedListItem(listItem: ListItem?) {
        _selectedListItem.value = listItem
        printicularOrder.productGroup = null
    }

    fun getProductLists(
        countrySettings: CountrySettings,
        categoryScreenVariant: CategoryScreenVariant
    ) {
        // Loaded is terminal: later calls do nothing even with other settings, while Error and
        // Loading do not block, so a retry after an error, or a second call during loading, sends
        // a new request.
        if (_productListLoadingState.value is ProductListLoadingState.Loaded) {
            return
        }
        _productListLoadingState.value = ProductListLoadingState.Loading(true)

        sdk.getProductLists(
            clientCountryCode = countrySettings.countryInfo.countryCode,
            callback = object : Subscriber<List<V2ClientRegionProductList>> {
                // The throwable may be null, in which case the message becomes "Unknown error";
                // the failure is logged, then the retry UI is recorded and the state becomes
                // Error.
                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    val message = e?.message ?: "Unknown error"
                    tracker.logError(
                        eventId = "get_client_call_failed",
                        description = message,
                        screenName = null,
                        customCode = null,
                        customMessage = null
                    )
                    tracker.logEvent(
                        category = AnalyticsInterface.Category.DEBUG,
                        subCategory = AnalyticsInterface.SubCategory.NAVIGATION,
                        eventId = "display_retry_ui",
                        description = "Displayed Retry UI on ChooseCategoryUI",
                    )
                    _productListLoadingState.value =
                        ProductListLoadingState.Error(title = "Error", message = message)
                }

                override fun onComplete() {
                    // No action taken
                }

                // A null list is not treated as empty: isEmpty() == true is false, so it takes the
                // else branch, null is stored on the order, and the result is Loaded with no items
                // and null logos.
                override fun onNext(clientRegionProductLists: List<V2ClientRegionProductList>?) {
                    // An empty (but present) response falls back to the locally configured categories
                    if (clientRegionProductLists?.isEmpty() == true) {
                        // Rows, logos and the variant flag all come from local settings for the
                        // chosen country; only this branch passes isNoneVariant.
                        val categoryList = AppSettings.getCategoryList(countrySettings)
                        val leftLogo = AppSettings.getLeftLogo(countrySettings)
                        val rightLogo = AppSettings.getRightLogo(countrySettings)
                        val isNoneVariant = categoryScreenVariant == CategoryScreenVariant.NONE

                        // Each local category becomes one row keyed by its id as text.
                        val listItems = categoryList.map {
                            ListItem(
                                sectionId = it.id.toString(),
                                categoryListItem = it
                            )
                        }

                        _productListLoadingState.value =
                            ProductListLoadingState.Loaded(
                                listItems = listItems,
                                leftLogo = leftLogo,
                                rightLogo = rightLogo,
                                isNoneVariant = isNoneVariant
                            )
                    } else {
                        // Stored so getProductsFromProductLists can later walk the same section
                        // for the licensing flow.
                        printicularOrder.clientRegionProductLists = clientRegionProductLists

                        // Only the first list whose section equals CHOOSE_CATEGORY_SECTION is
                        // used; if none matches, the rows are empty and the logos null.
                        val chooseCategorySection = clientRegionProductLists
                            ?.find { it.getSection() == CHOOSE_CATEGORY_SECTION }
                            ?.getProductList()
                        // Children whose metadata does not map to a CategoryListItem are dropped;
                        // missing key, name or thumbnail become empty strings, except
                        // productListKey, which stays null.
                        val listItems = chooseCategorySection?.getChildProductListLists()
                            ?.mapNotNull { childProductListList ->
                                val categoryListItem = CategoryListItem.getCategoryListItem(
                                    categoryName = childProductListList.getChildProductList()
                                        ?.getProductListMetaData()?.getCategoryName(),
                                    flow = childProductListList.getChildProductList()
                                        ?.getProductListMetaData()?.getFlow()
                                )
                                categoryListItem?.let { item ->
                                    ListItem(
                                        sectionId = childProductListList.getChildProductList()
                                            ?.getListKey() ?: "",
                                        sectionTitle = childProductListList.getChildProductList()
                                            ?.getDisplayName()
                                            ?: "",
                                        sortOrder = childProductListList.getSortOrder(),
                                        sectionDisplayName = childProductListList.getChildProductList()
                                            ?.getDisplayName()
                                            ?: "",
                                        sectionImage = childProductListList.getChildProductList()
                                            ?.getProductListImages()?.find {
                                                // The row image is the URL of the first image whose
                                                // mobile metadata is flagged as a thumbnail.
                                                it.getProductListImageMetaData()
                                                    ?.getMobileMetaData()?.isThumbnail() == true }
                                                    ?.getUrl()
                                            ?: "",
                                        productListKey = childProductListList.getChildProductList()
                                            ?.getListKey(),
                                        categoryListItem = item
                                    )
                                }
                            }?.sortedByDescending { it.sortOrder } ?: emptyList()
                        // Logos come from the section's own metadata and are null when the section
                        // is missing.
                        _productListLoadingState.value =
                            ProductListLoadingState.Loaded(
                                listItems = listItems,
                                leftLogo = chooseCategorySection?.getProductListMetaData()
                                    ?.getLeftLogo(),
                                rightLogo = chooseCategorySection?.getProductListMetaData()
                                    ?.getRightLogo()
                            )
                    }
                }

                override fun onSubscribe(s: Subscription?) {
                    // No action taken
                }
            }
        )
    }

    /**
     * Fetches the client for the country, then continues straight into loadProductsForCategory
     * with the client's default region.
     */
    private fun getClient(
        countryInfo: CountryInfo,
        selectedCategory: CategoryListItem,
        hiddenProductsIds: List<String>
    ) {
        _clientLoadingState.value = ClientLoadingState.Loading()

        sdk.getClientByCountry(
            slug = countryInfo.slug,
            clientCountryCode = countryInfo.countryCode,
            include = "null,photo-book-client-supplied-cover,photo-book-window-cover",
            callback = object : PrinticularCallback<V2Client> {
                // The error object may be null; its code and message are passed to the tracker
                // unchanged, and the message falls back to "Unknown error".
                override fun onFailure(printicularSdkError: PrinticularSdkError?) {
                    val message = printicularSdkError?.message ?: "Unknown error"
                    tracker.logError(
                        eventId = "get_client_call_failed",
                        description = message,
                        screenName = null,
                        customCode = printicularSdkError?.code,
                        customMessage = printicularSdkError?.message
                    )
                    tracker.logEvent(
                        category = AnalyticsInterface.Category.DEBUG,
                        subCategory = AnalyticsInterface.SubCategory.NAVIGATION,
                        eventId = "display_retry_ui",
                        description = "Displayed Retry UI on ChooseCategoryUI"
                    )
                    _clientLoadingState.value =
                        ClientLoadingState.Error(title = "Error", message = message)
                }

                // Client and region are cached before loading, so a later fetchProducts takes the
                // cached path; a null default region is stored too and ends in the Error state.
                override fun onSuccess(client: V2Client) {
                    printicularOrder.client = client
                    val defaultRegion = client.getDefaultRegion()
                    printicularOrder.selectedRegion = defaultRegion
                    loadProductsForCategory(
                        selectedCategory = selectedCategory,
                        selectedRegion = defaultRegion,
                        hiddenProductsIds = hiddenProductsIds
                    )
                }
            }
        )
    }

    fun fetchProducts(
        countryInfo: CountryInfo,
        hiddenProductsIds: List<String>,
        selectedCategory: CategoryListItem,
    ) {
        // Both values must be present: a cached client with no region still triggers a new client
        // request.
        val hasCachedClientAndRegion =
            printicularOrder.client != null && printicularOrder.selectedRegion != null
        if (hasCachedClientAndRegion) {
            loadProductsForCategory(
                selectedCategory = selectedCategory,
                selectedRegion = printicularOrder.selectedRegion,
                hiddenProductsIds = hiddenProductsIds,
            )
        } else {
            getClient(
                countryInfo = countryInfo,
                selectedCategory = selectedCategory,
                hiddenProductsIds = hiddenProductsIds,
            )
        }
    }

    /**
     * Results go only to clientLoadingState; a null region makes no SDK call and produces Error
     * with a fixed message.
     */
    fun loadProductsForCategory(
        selectedCategory: CategoryListItem,
        selectedRegion: IClientRegion?,
        hiddenProductsIds: List<String>
    ) {
        if (selectedRegion == null) {
            tracker.logEvent(
                category = AnalyticsInterface.Category.DEBUG,
                subCategory = AnalyticsInterface.SubCategory.NAVIGATION,
                eventId = "display_retry_ui",
                description = "Displayed Retry UI on ChooseCategoryUI"
            )
            _clientLoadingState.value =
                ClientLoadingState.Error(title = "Error", message = "Selected region is null")
            return
        }

        // True only when printServiceSettings exists and isSingleRetailer returns false; a missing
        // setting or null result counts as single-retailer.
        val isMultiRetailer =
            printicularOrder.printServiceSettings?.isSingleRetailer()?.not() ?: false
        val isStoreFirst = selectedRegion.getUserFlow() == UserFlowType.STORE_FIRST

        // For multi-retailer store-first regions, products of every pickup print service are
        // concatenated, so a product offered by two services appears twice; otherwise only the
        // default pickup service's products are used.
        val regionalProducts = if (isMultiRetailer && isStoreFirst) {
            selectedRegion
                .getClientRegionPrintServices()
                ?.filter {
                    it.getPrintService()?.getFulfillmentType() == FulfillmentType.PICKUP
                }?.mapNotNull {
                    it.getPrintService()
                }?.mapNotNull {
                    it.getProducts()
                }?.flatten() ?: emptyList()
        } else {
            selectedRegion
                .getDefaultPickupPrintService()
                ?.getPrintService()
                ?.getProducts() ?: emptyList()
        }
        // Digital products come from the region's default delivery print service, or none if it is
        // missing.
        val digitalProducts = selectedRegion
            .getDefaultDeliveryPrintService()
            ?.getPrintService()
            ?.getProducts() ?: emptyList()
        val filteredProducts = mutableListOf<IProduct>()

        // The licensing flow ignores category ids and hidden ids and picks products by the
        // selected product list; otherwise, with categoryIds [3] and hidden ["p2"], products p1
        // (cat 3), p2 (cat 3) and p3 (cat 4) reduce to [p1].
        if (selectedCategory.productListFlow == ProductListFlow.LICENSING_PRODUCTS.flow) {
            getProductsFromProductLists(digitalProducts, filteredProducts)
        } else {
            filteredProducts.addAll(
                digitalProducts.filter { selectedCategory.categoryIds.contains(it.getCategoryId()) }
                    .filter { !hiddenProductsIds.contains(it.getId()) }
            )
        }

        // The regional list follows the same two rules as the digital one.
        val filteredProductsRegional = mutableListOf<IProduct>()

        if (selectedCategory.productListFlow == ProductListFlow.LICENSING_PRODUCTS.flow) {
            getProductsFromProductLists(regionalProducts, filteredProductsRegional)
        } else {
            filteredProductsRegional.addAll(
                regionalProducts.filter { selectedCategory.categoryIds.contains(it.getCategoryId()) }
                    .filter { !hiddenProductsIds.contains(it.getId()) }
            )
        }

        // Arguments are positional: the filtered digital products first, the regional products
        // second.
        _clientLoadingState.value = ClientLoadingState.Loaded(
            filteredProducts,
            filteredProductsRegional
        )
    }

    /**
     * Walks the stored section to the child whose key matches the selected row's productListKey,
     * then through its child lists and rows, taking only the first product of each row. Any
     * missing level returns early with the list unchanged; with no selected row, a child with a
     * null key matches. Products are kept in row order, when equal to an entry of allProducts, and
     * repeats are not removed.
     */
    private fun getProductsFromProductLists(
        allProducts: List<IProduct>,
        filteredProducts: MutableList<IProduct>
    ) {
        val productList = printicularOrder.clientRegionProductLists?.
        find { it.getSection() == CHOOSE_CATEGORY_SECTION }?.getProductList() ?: return
        val childProductListList = productList.getChildProductListLists() ?: return
        val selectedChildProductListList = childProductListList.find {
            it.getChildProductList()?.getListKey() == _selectedListItem.value?.productListKey
        } ?: return
        val selectedChildProductList = selectedChildProductListList.getChildProductList() ?: return
        val secondaryChildProductListLists = selectedChildProductList.getChildProductListLists() ?: return
        for (secondaryChildProductListList in secondaryChildProductListLists) {
            val childProductList = secondaryChildProductListList.getChildProductList() ?: continue
            val productListRows = childProductList.getProductListRows() ?: continue
            for (productListRow in productListRows) {
                val productListRowProducts = productListRow.getProductListRowProducts() ?: continue
                val product = productListRowProducts.firstOrNull()?.getProduct() ?: continue
                if (allProducts.contains(product)) {
                    filteredProducts.add(product)
                }
            }
        }
    }

    /**
     * Reads the login flag once; it is not observed, so this must be called again after the user
     * logs in or out.
     */
    fun updateLoginStatus(userAccountSdk: UserAccountSdk) {
        _isLoggedIn.value = userAccountSdk.isLoggedIn()
    }

    companion object Factory {
        /**
         * Used both to build the rows and to find the section again in the licensing flow, so both
         * lookups agree.
         */
        const val CHOOSE_CATEGORY_SECTION = "mobile-category-selection"

        /**
         * Builds a factory whose view models share the given order instance, so its cached client,
         * region and lists are visible to whoever else holds it.
         */
        fun provideFactory(
            sdk: PrinticularSDK,
            printicularOrder: PrinticularOrder,
            tracker: AnalyticsTracker
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ChooseCategory2ViewModel(
                    sdk = sdk,
                    printicularOrder = printicularOrder,
                    tracker = tracker
                )
            }
        }
    }
}
