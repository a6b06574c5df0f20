/*
 * Builds Retrofit services for the API. Every service shares one OkHttpClient. When a client key
 * is given, a derived client is built from it that stamps a bearer Authorization header on each
 * request. Calls come back as RxJava 2 types that run on whatever thread subscribes, which is why
 * callers use subscribeOn. Bodies are converted by the JSON:API converter for the resource classes
 * listed here, and any type that converter declines falls through to Gson.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.ClientRegion;
import com.galvaren.printicularsdk.model.jsonapi.ClientRegionPrintService;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.User;
import com.galvaren.printicularsdk.model.jsonapi.V2Client;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;

import moe.banana.jsonapi2.JsonApiConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceGenerator {
    private static final JsonApiConverterFactory JSON_API = JsonApiConverterFactory.create(
            Address.class, ClientPrintService.class, ClientRegion.class, ClientRegionPrintService.class, Image.class,
            LineItem.class, Order.class, PrintService.class, Product.class, PushNotificationTokenRegister.class, Store.class,
            Territory.class, User.class, V2Client.class, Version.class, PayInStoreConfig.class, SimplyBluConfig.class,
            StripeConfig.class, ProductTemplate.class, Promo.class);
    /**
     * Base client. Clients derived with newBuilder keep sharing its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * With no key, requests go out with only the headers the service method sets itself.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return createService(serviceClass, baseUrl, null);
    }

    /**
     * @param clientKey when given, every call carries it as a bearer token
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, String clientKey) {
        // header() replaces any Authorization already on the request. So when a key is set, a
        // per-call Authorization header is overwritten by the bearer token.
        OkHttpClient client = clientKey == null ? CLIENT : CLIENT.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + clientKey).build()))
                .build();
        // Retrofit uses the first converter factory that accepts a type. JSON:API must therefore
        // come before Gson, which accepts any type.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JSON_API)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
