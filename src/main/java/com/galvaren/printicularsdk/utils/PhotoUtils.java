/*
 * Static shortcut to Photo.isNetworkPhoto, true for any source other than LOCAL.
 */
package com.galvaren.printicularsdk.utils;

import com.zenvatia.photokit.models.Photo;

public class PhotoUtils {
    public static boolean isNetworkPhoto(Photo photo) {
        return photo.isNetworkPhoto();
    }
}
