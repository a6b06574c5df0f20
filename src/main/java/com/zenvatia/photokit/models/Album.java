package com.zenvatia.photokit.models;

/**
 * An album as listed by a source: id, display name and the number of photos it holds.
 */
public class Album {

    private final String id;
    private final String name;
    private int photosCount;

    public Album(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }
}
