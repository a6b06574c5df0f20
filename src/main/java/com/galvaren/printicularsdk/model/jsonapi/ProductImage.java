package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IProductImage;

import java.io.Serializable;

/**
 * An image of a product; a frame image carries the frame's size and the window the photo shows in.
 */
public class ProductImage implements IProductImage, Serializable {
    private String url;
    private ProductImageFrame productImageFrame;

    public String getUrl() {
        return url;
    }

    public ProductImageFrame getProductImageFrame() {
        return productImageFrame;
    }
}
