/*
 * The "client-print-services" resource. It links one print service to the payment configuration
 * the client uses for it. Per PrinticularSDK.getPrintServices, these come back as the included
 * resources of the print-services document.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IPrintService;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A print service as the client offers it, with the way its orders are paid.
 */
@JsonApi(type = "client-print-services")
public class ClientPrintService extends Resource implements IClientPrintService {
    /**
     * Typed by interface, so callers get an IPrintService rather than the concrete class.
     */
    private IPrintService printService;
    private PaymentConfiguration paymentConfiguration;

    @Override
    public IPrintService getPrintService() {
        return printService;
    }

    public PaymentConfiguration getPaymentConfiguration() {
        return paymentConfiguration;
    }
}
