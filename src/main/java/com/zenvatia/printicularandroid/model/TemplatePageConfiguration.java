package com.zenvatia.printicularandroid.model;

import com.zenvatia.photokit.models.Photo;

import java.io.Serializable;

/**
 * The photo placed on one page of a template product.
 */
public class TemplatePageConfiguration implements Serializable {
    private final Photo photo;

    public TemplatePageConfiguration(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}
