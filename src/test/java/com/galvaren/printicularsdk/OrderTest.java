/*
 * Builds orders through the SDK against the server behind SdkServerBase. Helpers fetch a print
 * service by id, make line items from its products, and wrap them in a USD order with a fixed
 * address. The tests cover dry-run pricing with a coupon and its rejection, placing a pickup order
 * only once its images are uploaded, finding that order after logging in, and a declined card.
 */
package com.galvaren.printicularsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.User;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

public class OrderTest extends SdkServerBase {
    /**
     * Refetches the full list on each call. An unknown id fails the test with a clear message.
     */
    private PrintService printService(String id) throws Exception {
        ArrayDocument<PrintService> services = await(cb -> sdk().getPrintServices("null", cb));
        for (PrintService service : services) if (service.getId().equals(id)) return service;
        throw new AssertionError("no print service " + id);
    }

    private static LineItem lineItem(PrintService service, String productId, int quantity, List<Image> images) {
        LineItem item = new LineItem();
        // There is no break, so with repeated ids the last match wins; an unknown id leaves the
        // product null.
        for (Product product : service.getProducts()) if (product.getId().equals(productId)) item.setProduct(product);
        item.setQuantity(quantity);
        item.setImages(images);
        return item;
    }

    private static Order order(PrintService service, Store store, LineItem... items) {
        Order order = new Order();
        order.setPrintService(service);
        order.setStore(store);
        order.setCurrency("USD");
        Address address = new Address();
        address.setName("Jane Doe");
        // The later login uses the lower-case form of this email, and the test expects the placed
        // order to be listed for it.
        address.setEmail("Jane@Example.com");
        address.setLine1("1 Main St");
        address.setCity("Austin");
        address.setPostcode("78701");
        address.setTerritoryId(1);
        order.setAddress(address);
        order.setLineItems(Arrays.asList(items));
        return order;
    }

    @Test
    public void dryRunPricesTheOrderWithFreightTaxAndCoupon() throws Exception {
        PrintService delivery = printService("7");
        Order order = order(delivery, null, lineItem(delivery, "201", 10, null), lineItem(delivery, "203", 1, null));

        // The coupon comes back upper-cased. The figures fit a subtotal of 52.89 (ten prints at
        // 0.29 is 2.90, leaving 49.99 for the canvas): 20 percent off is 10.58, and adding 4.99
        // freight and 3.31 tax gives 50.61.
        Order priced = await(cb -> sdk().postOrderDryRun(order, "spring20", false, false, cb));

        assertEquals("SPRING20", priced.getCouponCode());
        assertEquals(10.58, priced.getDiscount(), 0.001);
        assertEquals(4.99, priced.getFreightTotal(), 0.001);
        assertEquals(3.31, priced.getTaxTotal(), 0.001);
        assertEquals(50.61, priced.getTotal(), 0.001);
        assertEquals("0.29", priced.getLineItems().get(0).getUnitPrice());
        assertEquals("16x20 Canvas", priced.getLineItems().get(1).getProduct().getName());

        // An unknown coupon is rejected with 422, and the message names it.
        PrinticularSdkError error = SdkServerBase.<Order>failure(cb -> sdk().postOrderDryRun(order, "NOSUCH", false, false, cb));
        assertEquals(422, error.getCode());
        assertTrue(error.getMsg().contains("NOSUCH"));
    }

    @Test
    public void placedOrderIsListedForItsUserOnceLoggedIn() throws Exception {
        Photo photo = new Photo("fb-1", Uri.parse("http://127.0.0.1/photos/1.jpg"), null, SourceTypeEnum.FACEBOOK);
        // Both callbacks ignore their events; blockingGet waits until the upload finishes.
        Image[] images = sdk().uploadImages(Collections.singletonList(photo), new PrinticularUploadCallback<Image[]>() {
            @Override
            public void onProgress(Image[] result, String photoId, Image image) {
            }

            @Override
            public void onImageFailure(Throwable throwable) {
            }
        }, false).blockingGet();
        PrintService pickup = printService("21");
        Store[] stores = await(cb -> sdk().getStores(21, new String[]{"101"}, null, 37.78, -122.41, cb));
        Store store = stores[0];

        Order unregistered = order(pickup, store, lineItem(pickup, "101", 3, new ArrayList<>()));
        // An empty image list is refused with 422, so a placed order needs its uploaded images.
        PrinticularSdkError notUploaded = SdkServerBase.<Order>failure(cb -> sdk().postOrder(unregistered, null, true, cb));
        assertEquals(422, notUploaded.getCode());

        Order placed = await(cb -> sdk().postOrder(order(pickup, store, lineItem(pickup, "101", 3, Arrays.asList(images))), null, true, cb));
        assertNotNull(placed.getId());
        // The order is placed without charging.
        assertFalse(placed.didCharge());
        assertEquals(1.27, placed.getTotal(), 0.001);

        UserAccountSdk account = UserAccountSdk.getInstance(prefs);
        // A wrong password gives 401 and leaves the account logged out.
        PrinticularSdkError wrong = SdkServerBase.<User>failure(cb -> account.logIn("jane@example.com", "guess", cb));
        assertEquals(401, wrong.getCode());
        assertFalse(account.isLoggedIn());

        SdkServerBase.<User>await(cb -> account.logIn("jane@example.com", "prints4jane", cb));
        assertTrue(account.isLoggedIn());
        // The newest entry is expected to be the order just placed, with the same total.
        Order[] orders = await(account::getOrders);
        assertEquals(placed.getId(), orders[0].getId());
        assertEquals(1.27, orders[0].getTotal(), 0.001);
    }

    @Test
    public void cardOrderIsDeclined() throws Exception {
        PrintService delivery = printService("7");
        Order order = order(delivery, null, lineItem(delivery, "201", 1, null));
        order.setStripeToken("tok_from_card_form");

        // The card token is refused with 402, and the message says declined.
        PrinticularSdkError error = SdkServerBase.<Order>failure(cb -> sdk().postOrder(order, null, false, cb));

        assertEquals(402, error.getCode());
        assertTrue(error.getMsg().contains("declined"));
    }
}
