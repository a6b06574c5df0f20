/*
 * Print-service fields an order needs: id, names and a total limit that may be null.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

public interface IPrintService {
    String getId();

    String getName();

    String getDisplayName();

    Integer getPrintQuantityLimit();
}
