/*
 * Checks the SDK's store search against stubs/server data. A search by print service and product
 * ids near a point returns only that service's stores, sorted by ascending distance, with the last
 * beyond 2000. A search with a name filter, and one with another service and location, each return
 * the expected nearest store.
 */
package com.galvaren.printicularsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvaren.printicularsdk.model.jsonapi.Store;

import org.junit.Test;

public class StoreSearchTest extends SdkServerBase {
    @Test
    public void storesOfThePrintServiceNearestFirst() throws Exception {
        Store[] stores = await(cb -> sdk().getStores(21, new String[]{"101", "102"}, null, 37.7879, -122.4075, cb));

        assertEquals("Kiosk Prints - Union Square", stores[0].getName());
        for (int i = 0; i < stores.length; i++) {
            assertEquals(21, stores[i].getPrintServiceId());
            // Each distance must be no smaller than the one before, which makes the list nearest
            // first.
            if (i > 0) assertTrue(stores[i - 1].getDistance() <= stores[i].getDistance());
        }
        assertTrue(stores[stores.length - 1].getDistance() > 2000);

        Store[] corner = await(cb -> sdk().getStores(21, null, "CP", 37.7879, -122.4075, cb));
        assertEquals("Corner Photo - Market Street", corner[0].getName());

        Store[] sydney = await(cb -> sdk().getStores(67, null, null, -33.89, 151.27, cb));
        assertEquals("Harbour Photo - Bondi", sydney[0].getName());
        assertEquals(3, sydney.length);
    }
}
