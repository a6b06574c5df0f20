/*
 * Endpoints for sessions and for S3 upload credentials. Log-in posts a User and gets one back,
 * log-out sends the user's token, and getS3Resource returns a signed upload policy for the device.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.json.S3Credentials;
import com.galvaren.printicularsdk.model.jsonapi.User;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthService {
    /**
     * Authorization is a per-call parameter here. PrinticularSDK builds this service without a
     * client key, so no bearer header is added for it.
     */
    @GET("v2/s3-credentials")
    Single<S3Credentials> getS3Resource(@Header("Authorization") String authorization, @Header(PrinticularService.DEVICE_ID) String deviceId);

    @POST("v2/sessions")
    Single<User> logIn(@Body User user);

    /**
     * UserAccountSdk drops the stored session before this call and ignores any error it gives.
     */
    @DELETE("v2/sessions")
    Completable logOut(@Header(PrinticularService.USER_TOKEN) String userToken);
}
