/*
 * Unit tests of the order model, built from hand-made products and photo items without a server.
 * product parses JSON into a Product with an id, a category and one image; photoItem wraps a local
 * photo in an order item with one line item of that product in 2 copies. The tests check which
 * category makes the order delivery-only and what resetAndKeepPhotos keeps and clears. They also
 * check that both item lists are one list, which feeds the line-item, quantity and product-id
 * views.
 */
package com.zenvatia.printicularandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.google.gson.Gson;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrinticularOrderTest {
    private static final Gson GSON = new Gson();

    private static Product product(String id, int categoryId) {
        return GSON.fromJson("{\"id\":\"" + id + "\",\"categoryId\":" + categoryId
                + ",\"productImages\":[{\"url\":\"http://127.0.0.1/img/" + id + ".png\"}]}", Product.class);
    }

    private static OrderItem photoItem(String id, Product product) {
        OrderItem item = new OrderItem(new Photo(id, Uri.parse("file:///photos/" + id + ".jpg"), null, SourceTypeEnum.LOCAL));
        LineItem lineItem = new LineItem(item);
        lineItem.setProduct(product);
        // Two copies each, so two such items give a total quantity of 4.
        lineItem.setQuantity(2);
        item.getLineItems().add(lineItem);
        return item;
    }

    @Test
    public void aFixedProductInTheCartMakesTheOrderDeliveryOnly() {
        PrinticularOrder order = new PrinticularOrder();
        order.getOrderItems().add(photoItem("p1", product("101", 11)));
        // Category 11 on a photo line item does not make the order delivery-only; adding an item
        // built directly from a category-70 product does.
        assertFalse(order.hasDeliveryOnlyProduct());

        order.getOrderItems().add(new OrderItem(product("205", 70)));
        assertTrue(order.hasDeliveryOnlyProduct());
    }

    @Test
    public void resetAndKeepPhotosDropsFixedProductsAndProductsButKeepsPhotos() {
        PrinticularOrder order = new PrinticularOrder();
        OrderItem photo = photoItem("p1", product("101", 11));
        order.getOrderItems().addAll(Arrays.asList(photo, new OrderItem(product("206", 56))));
        order.setPrintService(GSON.fromJson("{\"id\":\"21\"}", PrintService.class));
        order.setCouponCode("SPRING20");

        order.resetAndKeepPhotos();

        // Only the photo item survives. Its line item keeps its quantity of 2 but loses its
        // product, and the order's print service and coupon are cleared.
        assertEquals(Arrays.asList(photo), order.getOrderItems());
        assertNull(photo.getLineItems().get(0).getProduct());
        assertEquals(2, photo.getLineItems().get(0).getQuantity());
        assertNull(order.getPrintService());
        assertNull(order.getCouponCode());
    }

    @Test
    public void orderItemsAndLineItemsAreOneListUnderBothNames() {
        PrinticularOrder order = new PrinticularOrder();
        OrderItem first = photoItem("p1", product("101", 11));
        OrderItem second = photoItem("p2", product("102", 11));
        order.getOrderItems().add(first);
        order.getV2OrderItems().add(second);

        // The same object, so items added through either getter appear in both.
        assertSame(order.getOrderItems(), order.getV2OrderItems());
        assertEquals(Arrays.asList(first.getLineItems().get(0), second.getLineItems().get(0)), order.getAllLineItems());
        assertEquals(4, order.getTotalQuantity());
        // Product ids follow line-item order: 101 from the first item, then 102.
        assertEquals(Arrays.asList("101", "102"), Arrays.asList(order.getProductIdArray()));
    }
}
