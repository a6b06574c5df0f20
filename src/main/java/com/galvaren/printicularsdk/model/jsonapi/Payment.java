/*
 * Serializable holder for an order's payment details, whose only content is a SimplyBluPayment set
 * by the caller.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.orderpayment.SimplyBluPayment;

import java.io.Serializable;

public class Payment implements Serializable {
    private SimplyBluPayment simplyBluPayment;

    public void setSimplyBluPayment(SimplyBluPayment simplyBluPayment) {
        this.simplyBluPayment = simplyBluPayment;
    }
}
