/*
 * Marker type for a template color; it declares no methods.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

public interface IColor {
}
