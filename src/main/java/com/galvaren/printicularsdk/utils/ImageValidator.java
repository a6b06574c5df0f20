/*
 * Checks whether an Image has what it needs to be sent: key, checksum, filename and a positive
 * byte size for a local file, or an external url; null and empty strings both count as missing.
 */
package com.galvaren.printicularsdk.utils;

import com.galvaren.printicularsdk.model.jsonapi.Image;

public class ImageValidator {
    public boolean doLocalImagePropertiesExist(Image image) {
        return isSet(image.getKey()) && isSet(image.getChecksum()) && isSet(image.getFilename()) && image.getBytesize() > 0;
    }

    public boolean doExternalUrlPropertiesExist(Image image) {
        return isSet(image.getExternalUrl());
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
