/*
 * Subclass for the "pay-in-store-configs" type that adds no fields.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "pay-in-store-configs")
public class PayInStoreConfig extends PaymentConfiguration {
}
