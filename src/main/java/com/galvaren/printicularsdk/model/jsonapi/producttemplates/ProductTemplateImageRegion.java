/*
 * Serializable rectangle on a template page, given by x, y, width and height in the page's units;
 * each value is boxed and may be null.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

public class ProductTemplateImageRegion implements Serializable {
    private Double x;
    private Double y;
    private Double width;
    private Double height;

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }
}
