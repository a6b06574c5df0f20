package com.zenvatia.printicularandroid.settings

import androidx.annotation.StringRes
import com.zenvatia.printicularandroid.R

/**
 * A country the app serves: its ISO code, the slug of the app's client there, its name, the
 * countries an address may be in (when it takes sub-countries) and how store distances are shown.
 */
enum class CountryInfo(val countryCode: String,
                       val slug: String,
                       @StringRes val countryStringId: Int,
                       val isIncludeSubCountries: Boolean,
                       val subCountryCodes: String?,
                       val distanceUnit: DistanceUnit) {
    US("US", "photo-prints", R.string.country_united_states, false, null, DistanceUnit.MILE),
    AU("AU", "photo-prints", R.string.country_australia, false, null, DistanceUnit.KILOMETER);

    enum class DistanceUnit { KILOMETER, MILE }
}
