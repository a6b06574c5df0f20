/*
 * Serializable image reference holding only a url string.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

public class ProductTemplateImage implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
