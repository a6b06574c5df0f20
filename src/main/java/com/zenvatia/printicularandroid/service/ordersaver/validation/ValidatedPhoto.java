package com.zenvatia.printicularandroid.service.ordersaver.validation;

import com.zenvatia.printicularandroid.model.OrderItem;

/**
 * An order item and whether its photo can still be used.
 */
public class ValidatedPhoto {
    private final OrderItem mOrderItem;
    private final boolean mValid;

    public ValidatedPhoto(OrderItem orderItem, boolean valid) {
        mOrderItem = orderItem;
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }

    public OrderItem getOrderItem() {
        return mOrderItem;
    }
}
