package com.galvaren.printicularsdk.model.json.templates;

import java.io.Serializable;

/**
 * The part of a frame, in frame pixels, where the photo shows.
 */
public class Window implements Serializable {
    private int x;
    private int y;
    private int width;
    private int height;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
