package com.zenvatia.printicularandroid.model;

import java.io.Serializable;

/**
 * A group of products an order is made for.
 */
public class ProductGroup implements Serializable {
}
