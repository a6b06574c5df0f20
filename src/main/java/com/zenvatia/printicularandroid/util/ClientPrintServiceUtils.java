/*
 * Finds the payment configuration for an order's print service among the client print services in
 * a resource list. Also reads a payment key from that configuration according to its type.
 */
package com.zenvatia.printicularandroid.util;

import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

import java.util.List;

import moe.banana.jsonapi2.Resource;

public class ClientPrintServiceUtils {

    /**
     * Takes the payment configuration of the order's print service from the client print services
     * among the given resources.
     */
    public static void setAvailableClientPrintServices(List<Resource> resources, PrinticularOrder order) {
        // Without a print service there is nothing to match, and the order's payment configuration
        // is left unchanged.
        PrintService printService = order.getPrintService();
        if (printService == null) {
            return;
        }
        // Each match overwrites the previous one, so if several client print services point to the
        // order's service, the last one wins. Other resource types and non-matching services are
        // skipped.
        for (Resource resource : resources) {
            if (resource instanceof ClientPrintService) {
                ClientPrintService clientPrintService = (ClientPrintService) resource;
                if (clientPrintService.getPrintService() != null
                        && printService.getId().equals(clientPrintService.getPrintService().getId())) {
                    order.setPaymentConfig(clientPrintService.getPaymentConfiguration());
                }
            }
        }
    }

    /**
     * The Stripe publishable key of the order's payment configuration; null when it is not Stripe.
     */
    public static String getStripeKey(PrinticularOrder order) {
        // instanceof is false for a null configuration too, so null is returned instead of the
        // cast failing.
        return order.getPaymentConfig() instanceof StripeConfig ? ((StripeConfig) order.getPaymentConfig()).getPublishableKey() : null;
    }

    /**
     * The SimplyBlu counterpart of getStripeKey: its public key, or null for any other
     * configuration or none.
     */
    public static String getSimplyBluKey(PrinticularOrder order) {
        return order.getPaymentConfig() instanceof SimplyBluConfig ? ((SimplyBluConfig) order.getPaymentConfig()).getPublicKey() : null;
    }
}
