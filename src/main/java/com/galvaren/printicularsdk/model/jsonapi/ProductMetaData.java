/*
 * Serializable product metadata holding one optional orientation override, null when the product
 * has none.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import java.io.Serializable;

public class ProductMetaData implements Serializable {
    public enum OrientationOverride {
        PORTRAIT,
        LANDSCAPE
    }

    private OrientationOverride orientationOverride;

    public OrientationOverride getOrientationOverride() {
        return orientationOverride;
    }
}
