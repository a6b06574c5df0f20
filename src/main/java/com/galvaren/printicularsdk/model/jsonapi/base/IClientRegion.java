/*
 * A client's region: default pickup and delivery print services, single-retailer flag, pickup and
 * delivery availability, and its print services.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

import java.util.List;

public interface IClientRegion {
    IClientRegionPrintService getDefaultPickupPrintService();

    IClientRegionPrintService getDefaultDeliveryPrintService();

    boolean isSingleRetailer();

    boolean isPickupAvailable();

    boolean isDeliveryAvailable();

    List<IClientRegionPrintService> getClientRegionPrintServices();
}
