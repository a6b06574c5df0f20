/*
 * Plain data for one order line, mapped by the jsonapi2 library to the "line-items" type; the
 * caller sets quantity, product and images, while unitPrice can only be read.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A product, its quantity and the registered images to print; the server sets the unit price.
 */
@JsonApi(type = "line-items")
public class LineItem extends Resource {
    /**
     * Primitive int, so an item whose quantity was never set holds 0.
     */
    private int quantity;
    private String unitPrice;
    private Product product;
    private List<Image> images;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
