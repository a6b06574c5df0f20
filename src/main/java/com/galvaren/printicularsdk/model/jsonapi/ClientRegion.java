/*
 * The "client-regions" resource: a client's settings for one country. It says whether pickup and
 * delivery are offered and whether there is a single retailer. It also holds a default print
 * service for pickup and one for delivery, and the full list of the region's print services.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegion;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegionPrintService;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "client-regions")
public class ClientRegion extends Resource implements IClientRegion {
    private String countryCode;
    /**
     * Primitive flags, so each reads false when the response leaves it out.
     */
    private boolean singleRetailer;
    private boolean pickupAvailable;
    private boolean deliveryAvailable;
    private IClientRegionPrintService defaultPickupPrintService;
    private IClientRegionPrintService defaultDeliveryPrintService;
    private List<IClientRegionPrintService> clientRegionPrintServices;

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public IClientRegionPrintService getDefaultPickupPrintService() {
        return defaultPickupPrintService;
    }

    @Override
    public IClientRegionPrintService getDefaultDeliveryPrintService() {
        return defaultDeliveryPrintService;
    }

    @Override
    public boolean isSingleRetailer() {
        return singleRetailer;
    }

    @Override
    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    @Override
    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    /**
     * Returns the stored list itself, so a caller's change to it shows up in this region.
     */
    @Override
    public List<IClientRegionPrintService> getClientRegionPrintServices() {
        return clientRegionPrintServices;
    }
}
