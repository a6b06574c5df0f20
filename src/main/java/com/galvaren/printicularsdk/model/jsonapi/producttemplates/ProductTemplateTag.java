/*
 * Serializable template tag holding only a name.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

public class ProductTemplateTag implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
