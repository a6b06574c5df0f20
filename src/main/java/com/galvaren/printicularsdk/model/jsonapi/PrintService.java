/*
 * Read-only data for a "print-services" resource: names, pickup and delivery flags, coupon and sms
 * support, quantity limits, currency and products. It implements IPrintService, with getId
 * inherited from Resource.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IPrintService;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "print-services")
public class PrintService extends Resource implements IPrintService {
    private String name;
    private String displayName;
    private boolean pickup;
    private boolean delivery;
    /**
     * Boxed, so hasCoupon and hasSmsNotification return null when the answer left them out.
     */
    private Boolean coupon;
    private Boolean smsNotification;
    /**
     * The total limit is boxed and can be null, while the per-line-item limit is an int that reads
     * 0 when absent.
     */
    private Integer printQuantityLimit;
    private int printQuantityLimitPerLineItem;
    private String currency;
    private List<Product> products;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public boolean isPickup() {
        return pickup;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public Boolean hasCoupon() {
        return coupon;
    }

    public Boolean hasSmsNotification() {
        return smsNotification;
    }

    @Override
    public Integer getPrintQuantityLimit() {
        return printQuantityLimit;
    }

    public int getPrintQuantityLimitPerLineItem() {
        return printQuantityLimitPerLineItem;
    }

    public String getCurrency() {
        return currency;
    }

    public List<Product> getProducts() {
        return products;
    }
}
