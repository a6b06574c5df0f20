/*
 * The "stripe-configs" payment configuration, carrying a publishable key read from the answer.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "stripe-configs")
public class StripeConfig extends PaymentConfiguration {
    private String publishableKey;

    public String getPublishableKey() {
        return publishableKey;
    }
}
