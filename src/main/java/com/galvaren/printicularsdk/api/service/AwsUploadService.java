package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.jsonapi.Image;

import io.reactivex.Single;

import java.util.LinkedHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * S3-style storage, relative to the upload base URL: an object is {bucket}/{key}, and a signed
 * form POST to the bucket stores one.
 */
public interface AwsUploadService {
    @HEAD("{bucket}/{key}")
    Single<Response<Void>> doesFileExistInS3(@Path("bucket") String bucket, @Path(value = "key", encoded = true) String key);

    @Multipart
    @POST("{bucket}/")
    Single<Response<Image>> uploadToAws(@Path("bucket") String bucket, @PartMap LinkedHashMap<String, RequestBody> data, @Part MultipartBody.Part file);

    @Multipart
    @POST("{bucket}/?accelerate")
    Single<Response<Image>> uploadToAwsUsingAccelerate(@Path("bucket") String bucket, @PartMap LinkedHashMap<String, RequestBody> data, @Part MultipartBody.Part file);
}
