/*
 * Read-only data for a "stores" resource: name and address parts, coordinates, type, retailer,
 * pickup time, fulfillment type, distance and the id of its print service. It meets IStore through
 * the name, store type and retailer getters.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IStore;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A store found by a search; the distance, in miles, is from the point searched around.
 */
@JsonApi(type = "stores")
public class Store extends Resource implements IStore {
    public enum FulfillmentType {
        QUICK,
        SLOW,
        STANDARD
    }

    private String name;
    private String address;
    private String city;
    private String state;
    private String postcode;
    /**
     * Coordinates are kept as strings, so callers parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;
    private String storeType;
    private String retailerId;
    private String pickUpEta;
    private FulfillmentType fulfillmentType;
    /**
     * Boxed, so null when the answer has no distance; printServiceId is an int and reads 0 when
     * absent.
     */
    private Double distance;
    private int printServiceId;

    @Override
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getStoreType() {
        return storeType;
    }

    @Override
    public String getRetailerId() {
        return retailerId;
    }

    public String getPickUpEta() {
        return pickUpEta;
    }

    public FulfillmentType getFulfillmentType() {
        return fulfillmentType;
    }

    public Double getDistance() {
        return distance;
    }

    public int getPrintServiceId() {
        return printServiceId;
    }
}
