/*
 * Serializable size of a frame image, plus the Window from the json templates model that marks
 * where the photo shows; all three can be null.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.json.templates.Window;

import java.io.Serializable;

public class ProductImageFrame implements Serializable {
    private Integer width;
    private Integer height;
    private Window window;

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Window getWindow() {
        return window;
    }
}
