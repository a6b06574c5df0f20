/*
 * Lets an order's address take a territory by id, whatever its class.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

public interface IAddress {
    void setTerritoryId(int territoryId);
}
