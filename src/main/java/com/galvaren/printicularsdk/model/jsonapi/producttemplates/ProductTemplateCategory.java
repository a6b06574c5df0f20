/*
 * Serializable link from a template to a category, whose name sits in the nested Category and is
 * reached as getCategory().getName().
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

public class ProductTemplateCategory implements Serializable {
    public static class Category implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    private Category category;

    public Category getCategory() {
        return category;
    }
}
