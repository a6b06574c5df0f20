/*
 * Adds a creation date, a thumbnail URI and a list of photos to an album. getInternalPhotos hands
 * out the live list, not a copy, and addPhoto appends to whichever list is current.
 */
package com.zenvatia.photokit.models;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * An album that also holds its loaded photos and a thumbnail.
 */
public class PhotoAlbum extends Album {

    private String createDate;
    private Uri thumbnailUri;
    private List<Photo> internalPhotos = new ArrayList<>();

    public PhotoAlbum(String id, String name) {
        super(id, name);
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public List<Photo> getInternalPhotos() {
        return internalPhotos;
    }

    /**
     * Replaces the list outright, so later addPhoto calls append to the list passed here. Passing
     * null makes the next addPhoto throw.
     */
    public void setInternalPhotos(List<Photo> internalPhotos) {
        this.internalPhotos = internalPhotos;
    }

    public void addPhoto(Photo photo) {
        internalPhotos.add(photo);
    }
}
