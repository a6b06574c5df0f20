/*
 * Serializable variant of a template, made of its list of pages in order.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;
import java.util.List;

public class ProductTemplateVariant implements Serializable {
    private List<ProductTemplatePage> pages;

    public List<ProductTemplatePage> getPages() {
        return pages;
    }
}
