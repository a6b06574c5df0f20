/*
 * A "territories" resource that carries only a country code.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "territories")
public class Territory extends Resource {
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
