/*
 * The "client-region-print-services" resource. It links a region's offering to the print service
 * behind it and to the client's entry for that service, the ClientPrintService that carries the
 * payment configuration.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegionPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IPrintService;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "client-region-print-services")
public class ClientRegionPrintService extends Resource implements IClientRegionPrintService {
    /**
     * Both relations are typed by interface, and their getters return them as stored.
     */
    private IPrintService printService;
    private IClientPrintService clientPrintService;

    @Override
    public IPrintService getPrintService() {
        return printService;
    }

    @Override
    public IClientPrintService getClientPrintService() {
        return clientPrintService;
    }
}
