/*
 * Runs SDK calls against the server behind SdkServerBase. await returns the callback's result, and
 * failure returns the PrinticularSdkError. The tests expect the server data to hold an Australian
 * region for the client and print services 7 and 21 with their products and payment
 * configurations.
 */
package com.galvaren.printicularsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.V2Client;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegion;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.Resource;

public class ClientAndPrintServicesTest extends SdkServerBase {
    @Test
    public void clientByCountryHasTheCountrysRegionAsDefault() throws Exception {
        V2Client client = await(cb -> sdk().getClientByCountry("photo-prints", "AU",
                "null,photo-book-client-supplied-cover,photo-book-window-cover", cb));

        // The Australian region offers pickup only, with service 67 as its default pickup and no
        // default delivery service.
        IClientRegion region = client.getDefaultRegion();
        assertTrue(region.isPickupAvailable());
        assertFalse(region.isDeliveryAvailable());
        assertEquals("67", region.getDefaultPickupPrintService().getPrintService().getId());
        assertNull(region.getDefaultDeliveryPrintService());
        assertEquals(3, client.getClientPrintServices().size());

        // The explicit type argument gives the generic failure helper its result type. A country
        // the client does not serve yields a 404 error, not an empty client.
        PrinticularSdkError error = SdkServerBase.<V2Client>failure(cb -> sdk().getClientByCountry("photo-prints", "FR", "null", cb));
        assertEquals(404, error.getCode());
    }

    @Test
    public void printServicesComeWithProductsAndTheirPaymentConfigurations() throws Exception {
        ArrayDocument<PrintService> services = await(cb -> sdk().getPrintServices("null", cb));

        // Indexing by id keeps the checks independent of response order.
        Map<String, PrintService> byId = new HashMap<>();
        for (PrintService service : services) byId.put(service.getId(), service);
        assertTrue(byId.get("21").isPickup());
        assertTrue(byId.get("7").isDelivery());
        Set<Integer> categories = new HashSet<>();
        for (Product product : byId.get("7").getProducts()) categories.add(product.getCategoryId());
        // containsAll lets the service offer other categories beyond these four.
        assertTrue(categories.containsAll(java.util.Arrays.asList(70, 56, 86, 2)));

        Map<String, Class<?>> payments = new HashMap<>();
        // Payment configurations arrive as included resources, not in the primary data. They are
        // found by scanning for ClientPrintService entries and keyed by their print service id.
        for (Resource r : services.getIncluded()) {
            if (r instanceof ClientPrintService) {
                ClientPrintService cps = (ClientPrintService) r;
                payments.put(cps.getPrintService().getId(), cps.getPaymentConfiguration().getClass());
            }
        }
        // Comparing classes demands the exact class, so a subclass would fail.
        assertEquals(PayInStoreConfig.class, payments.get("21"));
        assertEquals(StripeConfig.class, payments.get("7"));
    }
}
