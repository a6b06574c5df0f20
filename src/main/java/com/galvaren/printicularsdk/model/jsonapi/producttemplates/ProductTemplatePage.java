/*
 * Serializable page of a template variant, sized by width and height, with one overlay image and a
 * list of photo regions placed inside it.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;
import java.util.List;

/**
 * A page in template units: its overlay image and the regions where photos go.
 */
public class ProductTemplatePage implements Serializable {
    private Double width;
    private Double height;
    /**
     * A single image, not a list: the overlay drawn over the page.
     */
    private ProductTemplateImage productTemplateTemplates;
    private List<ProductTemplateImageRegion> productTemplateImageRegions;

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    public ProductTemplateImage getProductTemplateTemplates() {
        return productTemplateTemplates;
    }

    public List<ProductTemplateImageRegion> getProductTemplateImageRegions() {
        return productTemplateImageRegions;
    }
}
