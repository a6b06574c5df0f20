/*
 * Adds a computed extension property that flags products by category id.
 */
package com.zenvatia.printicularandroid.util

import com.galvaren.printicularsdk.model.jsonapi.Product

/**
 * Recomputed on each access, with no cached state.
 */
val Product.isCanvas get() = categoryId == 2
