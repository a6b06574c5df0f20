package com.zenvatia.printicularandroid.screen.choosecategory.model

/**
 * How the category screen lays out its categories.
 */
enum class CategoryScreenVariant { GRID }
