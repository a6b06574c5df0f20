/*
 * Supplies fixed app-wide feature switches as a stateless singleton implementing IAppSettings.
 * Country-dependent answers compare against CountrySettings.UNITED_STATES_OF_AMERICA, except
 * pickup, which depends on the category alone.
 */
package com.zenvatia.printicularandroid.settings

import com.zenvatia.printicularandroid.model.CategoryListItem
import com.zenvatia.printicularandroid.screen.choosecategory.model.CategoryScreenVariant

object AppSettings : IAppSettings {
    override val isPostalCodeSearchEnabled: Boolean = true

    override fun isCategoryScreenEnabled(currentCountry: CountrySettings): Boolean =
            currentCountry == CountrySettings.UNITED_STATES_OF_AMERICA

    override val categoryScreenVariant: CategoryScreenVariant = CategoryScreenVariant.GRID

    /**
     * Only the US gets the nine categories; every other country, such as AUSTRALIA, gets an empty
     * list.
     */
    override fun getCategoryList(currentCountry: CountrySettings): List<CategoryListItem> {
        return when(currentCountry) {
            CountrySettings.UNITED_STATES_OF_AMERICA -> listOf(
                    CategoryListItem.PHOTO_PRINTS,
                    CategoryListItem.CANVAS,
                    CategoryListItem.POSTERS,
                    CategoryListItem.WALL_ARTS,
                    CategoryListItem.PRINT_PANELS,
                    CategoryListItem.CARDS,
                    CategoryListItem.PHOTO_MUGS,
                    CategoryListItem.MAGNETS,
                    CategoryListItem.PUZZLE
            )
            else -> emptyList()
        }
    }

    /**
     * The country argument is ignored: pickup is false only for PHOTO_MUGS and true for every
     * other category everywhere.
     */
    override fun isPickupAvailable(categoryListItem: CategoryListItem, currentCountry: CountrySettings): Boolean =
            categoryListItem != CategoryListItem.PHOTO_MUGS
}
