/*
 * Serializable payment part holding one token, set by the caller; it has no getter.
 */
package com.galvaren.printicularsdk.model.jsonapi.orderpayment;

import java.io.Serializable;

public class SimplyBluPayment implements Serializable {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
