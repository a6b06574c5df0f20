/*
 * Read-only data for a "product-templates" resource: name, type, active flag, thumbnail and
 * preview images, tags, categories and variants. The data nests as template, then variants, then
 * pages, then photo regions.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A design (a card or a designer print) in one or more variants, each a list of pages.
 */
@JsonApi(type = "product-templates")
public class ProductTemplate extends Resource {
    private String name;
    /**
     * The type arrives as a plain string, not an enum, so it is compared by text.
     */
    private String templateType;
    /**
     * Primitive, so a template whose answer leaves out the flag reads as inactive.
     */
    private boolean active;
    private ProductTemplateImage thumbnail;
    private ProductTemplateImage preview;
    private List<ProductTemplateTag> tags;
    private List<ProductTemplateCategory> categories;
    private List<ProductTemplateVariant> variants;

    public String getName() {
        return name;
    }

    public String getTemplateType() {
        return templateType;
    }

    public boolean isActive() {
        return active;
    }

    public ProductTemplateImage getThumbnail() {
        return thumbnail;
    }

    public ProductTemplateImage getPreview() {
        return preview;
    }

    public List<ProductTemplateTag> getTags() {
        return tags;
    }

    public List<ProductTemplateCategory> getCategories() {
        return categories;
    }

    public List<ProductTemplateVariant> getVariants() {
        return variants;
    }
}
