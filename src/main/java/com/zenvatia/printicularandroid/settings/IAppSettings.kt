/*
 * App-wide settings: postal-code search and the category screen variant. It also answers, per
 * country, whether the category screen shows, which categories it lists and whether a category
 * allows pickup.
 */
package com.zenvatia.printicularandroid.settings

import com.zenvatia.printicularandroid.model.CategoryListItem
import com.zenvatia.printicularandroid.screen.choosecategory.model.CategoryScreenVariant

interface IAppSettings {
    val isPostalCodeSearchEnabled: Boolean
    val categoryScreenVariant: CategoryScreenVariant
    fun isCategoryScreenEnabled(currentCountry: CountrySettings): Boolean
    fun getCategoryList(currentCountry: CountrySettings): List<CategoryListItem>
    fun isPickupAvailable(categoryListItem: CategoryListItem, currentCountry: CountrySettings): Boolean
}
