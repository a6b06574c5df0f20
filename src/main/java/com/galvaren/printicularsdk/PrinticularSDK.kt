package com.galvaren.printicularsdk

import android.content.Context
import android.content.SharedPreferences
import com.galvaren.picdrop.R
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback
import com.galvaren.printicularsdk.api.service.AuthService
import com.galvaren.printicularsdk.api.service.PrinticularService
import com.galvaren.printicularsdk.api.service.RetrofitServiceGenerator
import com.galvaren.printicularsdk.model.ClientData
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.Image
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintService
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.galvaren.printicularsdk.model.jsonapi.Territory
import com.galvaren.printicularsdk.model.jsonapi.V2Client
import com.galvaren.printicularsdk.model.jsonapi.Version
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor
import com.galvaren.printicularsdk.utils.Md5Generator
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvatia.photokit.models.Photo
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import moe.banana.jsonapi2.ArrayDocument
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.HttpException

/**
 * The API client of the app. Every call answers through its callback on the main thread. The
 * shared instance works with the client data (key, base URLs, device id) kept in the preferences
 * it is made with.
 */
class PrinticularSDK private constructor(private val prefs: SharedPreferences) {
    private val clientData: ClientData = readClientData(prefs)
    private val service = RetrofitServiceGenerator.createService(PrinticularService::class.java, clientData.apiUrl, clientData.clientKey)
    private val authService = RetrofitServiceGenerator.createService(AuthService::class.java, clientData.apiUrl)

    val clientKey: String
        get() = clientData.clientKey

    /**
     * The client of the slug with its regions; its default region is the country's.
     */
    fun getClientByCountry(slug: String, clientCountryCode: String, include: String, callback: PrinticularCallback<in V2Client>) =
        call(service.getClient(slug, clientCountryCode, include), callback)

    /**
     * The client's print services with their products; the client print services (with their
     * payment configurations) come as the included resources.
     */
    fun getPrintServices(include: String, callback: PrinticularCallback<ArrayDocument<PrintService>>) =
        call(service.getPrintServices(include), callback)

    fun getVersionBlacklist(callback: PrinticularCallback<Version>) = call(service.version, callback)

    fun registerPushNotification(fcmToken: String, callback: PrinticularCallback<PushNotificationTokenRegister>) =
        call(service.registerPushNotification(PushNotificationTokenRegister(fcmToken, clientData.deviceId)), callback)

    fun getPromoDialog(promotionId: String, callback: PrinticularCallback<Promo>) = call(service.getPromo(promotionId), callback)

    /**
     * The templates of designer prints, or else of cards: one onNext with all of them, then
     * onComplete. The subscriber need not request.
     */
    fun getTemplates(subscriber: Subscriber<List<ProductTemplate>>, designerPrints: Boolean) {
        val disposables = CompositeDisposable()
        subscriber.onSubscribe(object : Subscription {
            override fun request(n: Long) {}

            override fun cancel() = disposables.dispose()
        })
        disposables.add(service.getTemplates(if (designerPrints) "designer-print" else "card")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ subscriber.onNext(it); subscriber.onComplete() }, { subscriber.onError(it.toSdkError()) }))
    }

    /**
     * The stores of the print service (and retailers, comma-separated, if given) nearest the point
     * first, each with its distance in miles.
     */
    fun getStores(printServiceId: Int?, productIds: Array<String>?, retailerIds: String?, latitude: Double, longitude: Double,
                  callback: PrinticularCallback<Array<Store>>) =
        call(service.getStores(printServiceId, productIds?.joinToString(","), retailerIds, latitude, longitude, null), callback)

    /**
     * As getStores, around the place of the postal code.
     */
    fun getStoresByPostcode(printServiceId: Int?, productIds: Array<String>?, retailerIds: String?, postcode: String,
                            callback: PrinticularCallback<Array<Store>>) =
        call(service.getStores(printServiceId, productIds?.joinToString(","), retailerIds, null, null, postcode), callback)

    fun getTerritories(callback: PrinticularCallback<Array<Territory>>) = call(service.territories, callback)

    /**
     * Prices the order with the coupon (an unknown coupon is an error) without placing it. The
     * server can also check that its images are registered and its store serves its print service.
     */
    fun postOrderDryRun(order: Order, couponCode: String?, validateImages: Boolean, validateStore: Boolean, callback: PrinticularCallback<Order>) {
        order.couponCode = couponCode
        call(service.postOrder(order, true, validateImages, validateStore), callback)
    }

    /**
     * Places the order; the answer has its id, totals and whether it was charged.
     */
    fun postOrder(order: Order, couponCode: String?, validateImages: Boolean, callback: PrinticularCallback<Order>) {
        order.couponCode = couponCode
        call(service.postOrder(order, false, validateImages, true), callback)
    }

    /**
     * Uploads the photos not stored yet and registers them all; the images come back with their
     * ids. Each photo is reported to the callback as it is stored or fails.
     */
    fun uploadImages(photos: List<Photo>, callback: PrinticularUploadCallback<Array<Image>>, isAccelerateOn: Boolean): Maybe<Array<Image>> =
        UploadManager(authService, service, clientData.deviceId, Md5Generator(), clientData.uploadUrl)
            .beginImageUploadProcess(prefs, photos, callback, isAccelerateOn)

    companion object {
        private const val PREFERENCES = "com.galvaren.picdrop"
        private var instance: PrinticularSDK? = null

        /**
         * The shared SDK over the preferences "com.galvaren.picdrop". Client data not kept there yet
         * is taken from the app's settings.
         */
        @JvmStatic
        fun shared(context: Context): PrinticularSDK {
            val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val interactor = SharedPreferencesInteractor()
            if (interactor.readClientData(prefs) == null) {
                interactor.writeClientData(prefs, ClientData(context.getString(R.string.printicular_client_key),
                    context.getString(R.string.printicular_api_url), context.getString(R.string.printicular_upload_url)))
            }
            return shared(prefs)
        }

        @JvmStatic
        @Synchronized
        fun shared(prefs: SharedPreferences): PrinticularSDK =
            instance?.takeIf { it.prefs === prefs } ?: PrinticularSDK(prefs).also { instance = it }
    }
}

internal fun readClientData(prefs: SharedPreferences): ClientData =
    checkNotNull(SharedPreferencesInteractor().readClientData(prefs)) { "No client data: call PrinticularSDK.shared(Context) first" }

internal fun <T : Any> call(single: Single<T>, callback: PrinticularCallback<in T>) {
    single.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ callback.onSuccess(it) }, { callback.onFailure(it.toSdkError()) })
}

/**
 * A server error keeps the code and detail of its first JSON:API error; a failure to reach the
 * server gets code 0.
 */
internal fun Throwable.toSdkError(): PrinticularSdkError = when (this) {
    is PrinticularSdkError -> this
    is HttpException -> {
        val error = runCatching {
            JsonParser.parseString(response()?.errorBody()?.string()).asJsonObject.getAsJsonArray("errors")[0].asJsonObject
        }.getOrNull() ?: JsonObject()
        PrinticularSdkError(error.get("code")?.asString?.toIntOrNull() ?: code(), error.get("detail")?.asString ?: message(), this)
    }
    else -> PrinticularSdkError(0, message ?: toString(), this)
}
