/*
 * Maps a country code, a numeric print service id and an optional store to a ButtonSettings value,
 * holding no state. getPickupSettings dispatches on the service id; four ids defer to private
 * helpers that inspect the store's retailerId, name or storeType, and unlisted ids fall back by
 * country. getDeliverySettings uses only the country code.
 */
package com.zenvatia.printicularandroid.settings

import com.galvaren.printicularsdk.model.jsonapi.base.IStore
import java.util.Locale

object ButtonResolver {
    private const val COUNTRY_CODE_US: String = "US"
    private const val COUNTRY_CODE_NZ: String = "NZ"
    private const val COUNTRY_CODE_GB: String = "GB"
    private const val DR: String = "DR"
    private const val NAVARRO: String = "NAVARRO"
    private const val TEDS: String = "TEDS"
    private const val LOBLAWS: String = "loblaws"
    private const val STAPLES: String = "staples"
    private const val FUJI_FILM_CA: String = "fujifilmca"
    private const val GETPIX_CA: String = "getpixca"
    private const val TEDS_PHOTO: String = "tedsphoto"

    /**
     * A null store or any retailerId other than exactly "DR" yields WALGREENS.
     */
    private fun getWalgreensSettings(store: IStore?): ButtonSettings =
            if (DR == store?.retailerId)
                ButtonSettings.DUANE_READE
            else ButtonSettings.WALGREENS

    /**
     * Country is checked first, case-insensitively, so a non-US code gives DEFAULT_PICKUP whatever
     * the store. The name match is case-sensitive: a name containing "Navarro" but not "NAVARRO"
     * gives CVS.
     */
    private fun getKodakSettings(store: IStore?, country: String): ButtonSettings =
            if (!COUNTRY_CODE_US.equals(country, true))
                ButtonSettings.DEFAULT_PICKUP
            else if (store?.name?.contains(NAVARRO) == true)
                ButtonSettings.NAVARRO
            else ButtonSettings.CVS

    fun getDeliverySettings(countryCode: String): ButtonSettings =
            if (COUNTRY_CODE_NZ.equals(countryCode, true))
                ButtonSettings.NZ_DELIVERY
            else ButtonSettings.DEFAULT_DELIVERY

    /**
     * The first test is a case-sensitive substring match on "TEDS", the second a case-insensitive
     * whole-string match on "tedsphoto"; a null store or storeType fails both.
     */
    private fun getIndependentsSettings(store: IStore?): ButtonSettings =
            if (store?.storeType?.contains(TEDS) == true
                            || TEDS_PHOTO.equals(store?.storeType, true))
                ButtonSettings.TEDS
            else ButtonSettings.DEFAULT_PICKUP

    /**
     * storeType is lower-cased so the lower-case constants match any casing; branches run in
     * order, so a storeType containing both "staples" and "loblaws" gives STAPLES, and no match
     * gives KIOSK.
     */
    private fun getGetPixSettings(store: IStore?): ButtonSettings =
            when {
                store?.storeType?.lowercase(Locale.getDefault())?.contains(STAPLES) == true -> ButtonSettings.STAPLES
                store?.storeType?.lowercase(Locale.getDefault())?.contains(LOBLAWS) == true -> ButtonSettings.LOBLAWS
                store?.storeType?.lowercase(Locale.getDefault())?.contains(FUJI_FILM_CA) == true -> ButtonSettings.FUJI_CA
                store?.storeType?.lowercase(Locale.getDefault())?.contains(GETPIX_CA) == true -> ButtonSettings.GETPIX
                else -> ButtonSettings.KIOSK
            }

    /**
     * The store is consulted only for ids 2, 7, 13 and 45. An unlisted id such as 99 gives
     * GB_PICKUP for "gb" and DEFAULT_PICKUP for "US".
     */
    fun getPickupSettings(countryCode: String, printServiceId: Int, store: IStore? = null): ButtonSettings =
            when (printServiceId) {
                1 -> ButtonSettings.WAREHOUSE
                2 -> getWalgreensSettings(store)
                7 -> getKodakSettings(store, countryCode)
                13 -> getIndependentsSettings(store)
                45 -> getGetPixSettings(store)
                18 -> ButtonSettings.BARTELL
                20 -> ButtonSettings.SAMSCLUB
                26 -> ButtonSettings.FUJI_AFRICA
                14 -> ButtonSettings.FUJI_UK
                59 -> ButtonSettings.SUPER_FARMACIA
                68 -> ButtonSettings.HENRYS_CA
                23 -> ButtonSettings.CVS
                34 -> ButtonSettings.KITAMURA
                70 -> ButtonSettings.KINNEY_DRUGS
                24 -> ButtonSettings.FOTOFIRST
                else ->
                    if (COUNTRY_CODE_GB.equals(countryCode, true))
                        ButtonSettings.GB_PICKUP
                    else ButtonSettings.DEFAULT_PICKUP
            }
}
