/*
 * Declares the Instagram calls as Retrofit methods, each returning an RxJava2 Observable, and Gson
 * maps each JSON answer onto the model classes. getAccessToken posts a form that trades an
 * authorization code for a token. getLongLifeAccessToken takes an access token, such as the one
 * the first call returns, and asks for another. getImages fetches one page of media with a given
 * token and field list.
 */
package com.zenvatia.photokit.network;

import com.zenvatia.photokit.models.instagram.InstagramAccessToken;
import com.zenvatia.photokit.models.instagram.InstagramImageCollection;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Instagram Basic Display calls: the token exchanges and the media lists.
 */
public interface InstagramApiService {

    /**
     * A field declared in an interface is implicitly public static final, so this one Retrofit
     * instance is built once, when the interface is first used.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://api.instagram.com/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @GET
    Observable<InstagramImageCollection> getImages(@Url String url, @Query("fields") String fields,
                                                   @Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<InstagramAccessToken> getAccessToken(@Field("client_id") String clientId,
                                                    @Field("client_secret") String clientSecret,
                                                    @Field("grant_type") String grantType,
                                                    @Field("redirect_uri") String redirectUri,
                                                    @Field("code") String code);

    /**
     * An absolute address in the annotation replaces the base URL, so this request goes to a
     * different host than the other two.
     */
    @GET("https://graph.instagram.com/access_token")
    Observable<InstagramAccessToken> getLongLifeAccessToken(@Query("grant_type") String grantType,
                                                            @Query("client_secret") String clientSecret,
                                                            @Query("access_token") String accessToken);
}
