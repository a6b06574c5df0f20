/*
 * Request and response body of the "orders" resource, mapped by the jsonapi2 library. The caller
 * fills the currency, coupon, sms flag, stripe fields or payment, print service, store, address
 * and line items before sending. The totals, the charged flag and createdAt have only getters and
 * are filled when the server's answer is read into an Order. Print service, store and address are
 * held by interface, so any class implementing them can be attached.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IAddress;
import com.galvaren.printicularsdk.model.jsonapi.base.IPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IStore;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * An order as sent to the server; the server's answer carries the prices, totals and, once
 * placed, its id and creation time.
 */
@JsonApi(type = "orders")
public class Order extends Resource {
    private String currency;
    private String couponCode;
    /**
     * The money values are boxed Double, so each stays null until an answer carries it; check
     * before unboxing.
     */
    private Double freightTotal;
    private Double discount;
    private Double taxTotal;
    private Double total;
    /**
     * didCharge returns this boxed value as is, so it is null when the answer had none, and
     * unboxing that to boolean throws a NullPointerException.
     */
    private Boolean charged;
    private boolean enableSms;
    private String stripeToken;
    private boolean stripeCreateCustomer;
    private String stripeCustomerId;
    private Payment payment;
    private String createdAt;
    private IPrintService printService;
    private IStore store;
    private IAddress address;
    /**
     * getLineItems returns this same list reference, not a copy.
     */
    private List<LineItem> lineItems;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public Double getFreightTotal() {
        return freightTotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTaxTotal() {
        return taxTotal;
    }

    public Double getTotal() {
        return total;
    }

    public Boolean didCharge() {
        return charged;
    }

    public void setEnableSms(boolean enableSms) {
        this.enableSms = enableSms;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public void setStripeCreateCustomer(boolean stripeCreateCustomer) {
        this.stripeCreateCustomer = stripeCreateCustomer;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setPrintService(IPrintService printService) {
        this.printService = printService;
    }

    public void setStore(IStore store) {
        this.store = store;
    }

    public void setAddress(IAddress address) {
        this.address = address;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }
}
