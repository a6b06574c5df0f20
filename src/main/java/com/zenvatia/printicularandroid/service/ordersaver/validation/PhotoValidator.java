/*
 * Checks an order item's photo and returns the item with the verdict.
 */
package com.zenvatia.printicularandroid.service.ordersaver.validation;

import com.zenvatia.printicularandroid.model.OrderItem;

public interface PhotoValidator {
    ValidatedPhoto isPhotoAccessible(OrderItem orderItem);
}
