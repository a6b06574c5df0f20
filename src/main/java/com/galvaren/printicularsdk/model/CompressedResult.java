/*
 * Holds a photo together with a helper object of the caller's chosen type. The constructor stores
 * both as given, without checking them.
 */
package com.galvaren.printicularsdk.model;

import com.zenvatia.photokit.models.Photo;

public class CompressedResult<T> {
    private final Photo mPhoto;
    private final T mHelperObject;

    public CompressedResult(Photo photo, T helperObject) {
        mPhoto = photo;
        mHelperObject = helperObject;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public T getHelperObject() {
        return mHelperObject;
    }
}
