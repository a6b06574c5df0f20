/*
 * The store fields an order needs: name, store type and retailer id.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

public interface IStore {
    String getName();

    String getStoreType();

    String getRetailerId();
}
