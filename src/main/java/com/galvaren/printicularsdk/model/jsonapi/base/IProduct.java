/*
 * What is read of a product: id, code, category, metadata and images, the list typed by wildcard
 * for any image class.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

import com.galvaren.printicularsdk.model.jsonapi.ProductMetaData;

import java.util.List;

public interface IProduct {
    String getId();

    String getProductCode();

    int getCategoryId();

    ProductMetaData getProductMetaData();

    List<? extends IProductImage> getProductImages();
}
