/*
 * Shows a one-column grid of fixed products for the single source type passed in the arguments,
 * and lets the user toggle products into the cart. The fragment subscribes to a processor held by
 * the application and shared by every tab; any list notification makes it rebuild its own list
 * through getProducts, while errors or empty results swap in a retry layout. onViewCreated must
 * run before onStart and onResume, since it assigns the processor, the adapter and the
 * subscription that those callbacks rely on. onStart re-emits a cached list, and onResume emits a
 * freshly built one when nothing is cached. The retry button fetches the client for the current
 * country and emits again on success.
 */
package com.zenvatia.printicularandroid.screen.addphotos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.V2Client
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.databinding.FragmentProductPageBinding
import com.zenvatia.printicularandroid.extensions.getCurrentCountry
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.ui.GridSpacingItemDecoration
import com.zenvatia.printicularandroid.ui.ItemClickSupport
import com.zenvatia.printicularandroid.util.ErrorUtils
import com.zenvatia.printicularandroid.util.FixedProductUtils
import com.zenvatia.printicularandroid.util.ScreenUtils

import io.reactivex.Notification
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class ProductGridFragment : BaseFragment(), SourceTabChanger {

    // region Properties
    private val DEFAULT_THUMBNAIL_COLUMN_COUNT = 1

    private lateinit var binding: FragmentProductPageBinding

    private lateinit var rvThumbnails: RecyclerView
    private lateinit var constraintLayoutRetry: ConstraintLayout
    private lateinit var frameLayoutProgress: FrameLayout
    private lateinit var buttonRetry: Button

    /**
     * Starts empty and is replaced only by showProductList; its emptiness decides whether onStart
     * re-emits it or onResume builds a new list, and the click handler indexes it by adapter
     * position.
     */
    private var productList: List<IProduct> = ArrayList()
    lateinit var productRvAdapter: ProductRvAdapter

    /**
     * Taken from the application in onViewCreated, so an emission from any tab reaches every
     * subscribed tab.
     */
    lateinit var productListPublishProcessor: PublishProcessor<Notification<List<IProduct>>>

    /**
     * In dp; converted to pixels for the item decoration.
     */
    private val GRID_SPACING = 2f

    private val mCompositeDisposable = CompositeDisposable()

    lateinit var sourceType: EnumSourceType
    private lateinit var productTags: String

    // endregion

    // region Override Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key makes the cast fail and the fragment crash here, so instances should come
        // from newInstance.
        sourceType = requireArguments()[KEY_SOURCE_TYPE] as EnumSourceType
        productTags = requireArguments()[KEY_PRODUCT_TAGS] as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container; the child views are cached so the progress
        // and retry helpers can use them without going through the binding.
        binding = FragmentProductPageBinding.inflate(inflater, container, false).also {
            rvThumbnails = it.rvThumbnails
            constraintLayoutRetry = it.clRetry
            frameLayoutProgress = it.flProgress
            buttonRetry = it.btnRetry
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = context?.applicationContext as PrinticularApplication
        productListPublishProcessor = app.mProductProcessor
        // The adapter starts with the current productList, which is empty on a first view, and
        // later receives lists through updateList.
        productRvAdapter = ProductRvAdapter(productList, PrinticularApplication.getPrinticularOrder().v2OrderItems)
        rvThumbnails.adapter = productRvAdapter

        rvThumbnails.layoutManager = GridLayoutManager(context, getThumbnailColumnCount())
        rvThumbnails.setHasFixedSize(true)
        rvThumbnails.addItemDecoration(
            GridSpacingItemDecoration(
                getThumbnailColumnCount(),
                ScreenUtils.getPxFromDp(requireContext(), GRID_SPACING),
                false
            )
        )
        // UI changes in the observer run on the main thread. The disposable goes into
        // mCompositeDisposable, so onDestroyView ends this subscription.
        productListPublishProcessor.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Notification<List<IProduct>>> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(productsNotification: Notification<List<IProduct>>) {
                    // The value is null for an error notification, so the error check must come
                    // before the empty check. The stream is shared by all tabs, so a list only
                    // tells this tab to show its own products.
                    val products = productsNotification.value?.let { getProducts() }

                    if (productsNotification.isOnError) {
                        handleGettingProductError(productsNotification.error)
                        return
                    }

                    if (products == null || products.isEmpty()) {
                        handleProductEmpty()
                        return
                    }
                    showProductList(products)
                }

                // Reached only if the stream itself terminates; errors sent as notifications go
                // through onNext instead.
                override fun onError(e: Throwable) {
                    handleGettingProductError(e)
                }

                override fun onComplete() {
                }
            })

        // The product at the clicked position goes to the hosting activity's cart processor, and
        // the tick icon on the clicked row is flipped directly. The cast assumes the host is an
        // AddPhotosActivity.
        ItemClickSupport.addTo(rvThumbnails)
            .setOnItemClickListener { _, position, v ->
                val product = productList[position]
                (activity as AddPhotosActivity).addToCartPublishProcessor.onNext(product)

                val ivTick = v.findViewById<ImageView>(R.id.iv_tick)
                if (ivTick.visibility == View.VISIBLE) {
                    ivTick.visibility = View.INVISIBLE
                } else {
                    ivTick.visibility = View.VISIBLE
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // Progress shows until a notification arrives. If nothing is cached and onResume emits,
        // onNext hides it.
        showProgress()
        productRvAdapter.notifyDataSetChanged()

        if (productList.isNotEmpty()) {
            // Posting to the RecyclerView queues the emission on the main thread, to run after the
            // current lifecycle callback returns.
            rvThumbnails.post {
                productListPublishProcessor.onNext(Notification.createOnNext(productList))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On a first view, a built list is emitted. Because onNext rebuilds from the source type,
        // an emission from a GIFTS tab also refreshes a STICKERS tab. A tab whose type yields no
        // products ends on the retry layout.
        if (productList.isEmpty() && context != null) {
            productListPublishProcessor.onNext(Notification.createOnNext(getProducts()))
        }
    }

    override fun changeSource(sourceType: EnumSourceType?) {
        val activity = activity
        // If the host activity does not implement SourceTabChanger, the call is ignored.
        if (activity is SourceTabChanger) {
            activity.changeSource(sourceType)
        }
    }

    private fun showProductList(products: List<IProduct>) {
        hideProgress()
        hideRetryLayout()

        // Storing the list first keeps click positions and the onStart re-emission in step with
        // what the adapter shows.
        productList = products
        productRvAdapter.updateList(productList)
    }

    private fun handleProductEmpty() {
        hideProgress()
        displayRetryLayout()
    }

    fun handleGettingProductError(e: Throwable?) {
        // Always ends on the retry layout. A null error still logs, with a null message.
        e?.printStackTrace()
        hideProgress()
        displayRetryLayout()

        logError(
            "loading_product_failed",
            "ProductGridFragment: $sourceType",
            null,
            null,
            e?.message
        )
    }

    private fun displayRetryLayout() {
        constraintLayoutRetry.visibility = View.VISIBLE
        // The listener is replaced each time the layout is shown. With no network, only a snackbar
        // appears and the progress state is unchanged.
        buttonRetry.setOnClickListener { button: View ->
            if (isNetworkAvailable(button.context)) {
                showProgress()
                val currentCountry = requireContext().getCurrentCountry()
                // The client result is used only as a success signal; its contents are never read.
                sdk.getClientByCountry(
                    currentCountry.countryInfo.slug,
                    currentCountry.countryInfo.countryCode,
                    "null,photo-book-client-supplied-cover,photo-book-window-cover",
                    object : PrinticularCallback<V2Client?> {
                        override fun onSuccess(v2Client: V2Client?) {
                            // A null client emits nothing, so the progress view shown by the click
                            // stays visible.
                            if (v2Client != null) {
                                // Only STICKERS and GIFTS produce products here. Every other
                                // source type emits an empty list; either way each tab then shows
                                // its own products (see onNext).
                                val products = when (sourceType) {
                                    EnumSourceType.STICKERS -> FixedProductUtils.getStickerProducts(
                                        PrinticularApplication.getPrinticularOrder()
                                    )
                                    EnumSourceType.GIFTS -> FixedProductUtils.getGiftProducts(
                                        PrinticularApplication.getPrinticularOrder()
                                    )
                                    else -> emptyList()
                                }
                                // Every subscribed tab receives this, whatever list it carries.
                                productListPublishProcessor.onNext(
                                    Notification.createOnNext(
                                        products
                                    )
                                )
                            }
                        }

                        override fun onFailure(error: PrinticularSdkError?) {
                            // The error is treated like a failed load, then its message is also
                            // shown in a snackbar anchored to the button.
                            handleGettingProductError(error)
                            ErrorUtils.displaySnackBar(context, button, error?.msg)
                        }
                    })
                return@setOnClickListener
            }

            ErrorUtils.displaySnackBar(button, R.string.ncd_title)
        }
    }

    private fun hideRetryLayout() {
        constraintLayoutRetry.visibility = View.GONE
    }

    private fun showProgress() {
        frameLayoutProgress.visibility = View.VISIBLE
        hideRetryLayout()
    }

    private fun hideProgress() {
        frameLayoutProgress.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, rather than dispose, keeps the composite usable, so a recreated view can add its
        // new subscription.
        mCompositeDisposable.clear()
    }
    // endregion

    // region Private Helpers
    private fun getThumbnailColumnCount(): Int {
        return DEFAULT_THUMBNAIL_COLUMN_COUNT
    }

    private fun getProducts(): List<IProduct> {
        // The order may be null; the GIFTS, STICKERS and VOUCHER branches then throw at the
        // non-null assertion, while other types return an empty list without touching it.
        val order: PrinticularOrder? = PrinticularApplication.getPrinticularOrder()

        return when (sourceType) {
            EnumSourceType.GIFTS -> FixedProductUtils.getGiftProducts(order!!)
            EnumSourceType.STICKERS -> FixedProductUtils.getStickerProducts(order!!)
            // The delivery print service id may be null, either when no settings exist or when the
            // id is unset.
            EnumSourceType.VOUCHER -> FixedProductUtils.getVoucherProducts(
                order!!,
                order.printServiceSettings?.deliveryPrintServiceId
            )
            else -> emptyList()
        }
    }
    // endregion

    companion object {

        const val KEY_SOURCE_TYPE = "ProductGridFragment.KEY_SOURCE_TYPE"
        /**
         * The constant's value differs from its name's suffix; only the value matters, because
         * both newInstance and onCreate use this constant.
         */
        const val KEY_PRODUCT_TAGS = "ProductGridFragment.KEY_PRODUCT_TAG"

        fun newInstance(sourceType: EnumSourceType, productTags: String): ProductGridFragment {
            val args = Bundle()
            args.putSerializable(KEY_SOURCE_TYPE, sourceType)
            // A String is Serializable, so onCreate can read it back with a cast.
            args.putSerializable(KEY_PRODUCT_TAGS, productTags)
            val fragment = ProductGridFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
