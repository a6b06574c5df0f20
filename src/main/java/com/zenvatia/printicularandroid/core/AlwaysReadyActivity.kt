package com.zenvatia.printicularandroid.core

/**
 * A screen that works without an order in progress, so it is not sent back to the start when the
 * order has no items.
 */
interface AlwaysReadyActivity
