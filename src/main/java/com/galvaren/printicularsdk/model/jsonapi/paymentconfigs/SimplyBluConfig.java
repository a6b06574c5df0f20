/*
 * The "simply-blu-configs" payment configuration, carrying a public key read from the answer.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "simply-blu-configs")
public class SimplyBluConfig extends PaymentConfiguration {
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}
