package com.galvaren.printicularsdk.api.callback;

import com.galvaren.printicularsdk.model.jsonapi.Image;

/**
 * Told of each photo once its image is stored, and of each photo that could not be.
 */
public interface PrinticularUploadCallback<T> {
    void onProgress(T result, String photoId, Image image);

    void onImageFailure(Throwable throwable);
}
