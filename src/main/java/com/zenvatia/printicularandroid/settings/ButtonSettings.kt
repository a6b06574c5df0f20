package com.zenvatia.printicularandroid.settings

/**
 * The styles of the pickup and delivery buttons, by retailer.
 */
enum class ButtonSettings {
    DEFAULT_PICKUP, DEFAULT_DELIVERY, NZ_DELIVERY, GB_PICKUP, WALGREENS, DUANE_READE, CVS, NAVARRO, TEDS,
    STAPLES, LOBLAWS, FUJI_CA, GETPIX, KIOSK, WAREHOUSE, BARTELL, SAMSCLUB, FUJI_AFRICA, FUJI_UK,
    SUPER_FARMACIA, HENRYS_CA, KITAMURA, KINNEY_DRUGS, FOTOFIRST
}
