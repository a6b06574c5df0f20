/*
 * Declares a Retrofit client that fetches the device's location as JSON from a base address held
 * in a string resource. Gson maps the body onto IPToLocation, and the result comes back as an
 * RxJava Observable.
 */
package com.zenvatia.printicularandroid.service.ipapi;

import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Looks up the country of the device's IP address at the service the setting ip_location_url names.
 */
public interface IPToLocationService {

    /**
     * Relative path, resolved against the base address.
     */
    @GET("json")
    Observable<IPToLocation> getLocation();

    /**
     * Builds a new client on every call. The base address is read through the application
     * instance, so that instance must exist first, and Retrofit rejects a base address that does
     * not end in a slash.
     */
    static IPToLocationService getInterface() {
        return new Retrofit.Builder()
                .baseUrl(PrinticularApplication.getInstance().getString(R.string.ip_location_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(IPToLocationService.class);
    }
}
