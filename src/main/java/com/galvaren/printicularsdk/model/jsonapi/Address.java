/*
 * The JSON:API "addresses" resource. It has setters and no getters, so it is filled in by the app
 * and serialised to the server rather than read back.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IAddress;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "addresses")
public class Address extends Resource implements IAddress {
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String line1;
    private String line2;
    private String postcode;
    private String city;
    private String state;
    /**
     * Boxed, so the territory stays null until setTerritoryId is called rather than reading 0.
     */
    private Integer territoryId;

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * IAddress passes a primitive int, which is boxed here. Once set, the territory can't be
     * cleared back to null through this method.
     */
    @Override
    public void setTerritoryId(int territoryId) {
        this.territoryId = territoryId;
    }
}
