/*
 * Holds one row of the category list: optional display fields with null or zero defaults, plus the
 * required CategoryListItem it carries.
 */
package com.zenvatia.printicularandroid.screen.choosecategory2.model

import com.zenvatia.printicularandroid.model.CategoryListItem

data class ListItem(
    val id: String,
    val title: String? = null,
    val sortOrder: Int = 0,
    val description: String? = null,
    val imageUri: String? = null,
    val productListKey: String? = null,
    val categoryListItem: CategoryListItem
)
