/*
 * A print service within a region, with the client's link to that same service.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

public interface IClientRegionPrintService {
    IPrintService getPrintService();

    IClientPrintService getClientPrintService();
}
