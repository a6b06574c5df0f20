package com.galvaren.printicularsdk.model;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.photokit.models.Photo;

/**
 * A photo to compress for a product, with an object of the caller's that comes back with the result.
 */
public class CompressedItem<T> {
    private final Photo mPhoto;
    private final Product mProduct;
    private final T mHelperObject;

    public CompressedItem(Photo photo, Product product, T helperObject) {
        mPhoto = photo;
        mProduct = product;
        mHelperObject = helperObject;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public Product getProduct() {
        return mProduct;
    }

    public T getHelperObject() {
        return mHelperObject;
    }
}
