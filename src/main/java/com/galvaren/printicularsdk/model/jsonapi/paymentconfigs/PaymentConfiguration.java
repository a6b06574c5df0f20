package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import moe.banana.jsonapi2.Resource;

/**
 * How the orders of a print service are paid; the subclass says which way.
 */
public abstract class PaymentConfiguration extends Resource {
}
