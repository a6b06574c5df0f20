/*
 * Declares the API endpoints the SDK calls, read and written as JSON:API documents by the
 * converters set up in RetrofitServiceGenerator. Every call except image registration is a
 * one-shot Single, which PrinticularSDK and UserAccountSdk subscribe on the io scheduler and
 * deliver on the main thread. Image registration is an Observable. Both SDK classes build this
 * service with the client key, so each request carries it as a bearer token.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.V2Client;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The API, in JSON:API documents; calls are made with the client's key.
 */
public interface PrinticularService {
    /**
     * Header names shared with AuthService, which sends the same device id and user token.
     */
    String DEVICE_ID = "X-Device-Id";
    String USER_TOKEN = "X-User-Token";

    /**
     * include names the related resources to embed in the response, such as the client's regions.
     */
    @GET("v2/clients/{slug}")
    Single<V2Client> getClient(@Path("slug") String slug, @Query("countryCode") String countryCode, @Query("include") String include);

    @GET("v2/print-services")
    Single<ArrayDocument<PrintService>> getPrintServices(@Query("include") String include);

    @GET("v2/versions/android")
    Single<Version> getVersion();

    @POST("v2/push-notification-tokens")
    Single<PushNotificationTokenRegister> registerPushNotification(@Body PushNotificationTokenRegister register);

    @GET("v2/promos/{id}")
    Single<Promo> getPromo(@Path("id") String promotionId);

    /**
     * Receives "designer-print" or "card", as chosen by PrinticularSDK.getTemplates.
     */
    @GET("v2/product-templates")
    Single<List<ProductTemplate>> getTemplates(@Query("templateType") String templateType);

    /**
     * Retrofit leaves out any query parameter whose value is null. So a location search sends lat
     * and lng with no postcode, and a postcode search sends only postcode. productIds arrives
     * already joined with commas, and a null array omits it.
     */
    @GET("v2/stores")
    Single<Store[]> getStores(@Query("printServiceId") Integer printServiceId, @Query("productIds") String productIds,
                             @Query("retailerIds") String retailerIds, @Query("lat") Double latitude, @Query("lng") Double longitude,
                             @Query("postcode") String postcode);

    @GET("v2/territories")
    Single<Territory[]> getTerritories();

    /**
     * PrinticularSDK sends dryRun true to price an order without placing it. It sends false with
     * validateStore true to place it.
     */
    @POST("v2/orders")
    Single<Order> postOrder(@Body Order order, @Query("dryRun") boolean dryRun, @Query("validateImages") boolean validateImages,
                            @Query("validateStore") boolean validateStore);

    /**
     * When no user is logged in the token is null, and Retrofit then sends no X-User-Token header
     * at all.
     */
    @GET("v2/orders")
    Single<Order[]> getOrders(@Header(USER_TOKEN) String userToken);

    /**
     * Registers several uploaded images in one document, tagged with the install's device id.
     */
    @POST("v2/images")
    Observable<Image[]> registerImagesRx(@Body ArrayDocument<Image> images, @Header(DEVICE_ID) String deviceId);
}
