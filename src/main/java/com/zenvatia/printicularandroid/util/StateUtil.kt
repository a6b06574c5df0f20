/*
 * Maps US state and Canadian province names to their two-letter postal codes, parsed once from a
 * "Name:Code" list when the object is first used. Lookup is exact and case sensitive, so "texas"
 * or " Texas" comes back unchanged.
 */
package com.zenvatia.printicularandroid.util

object StateUtil {
    /**
     * Each entry splits at its first colon. A new entry must keep the same form, with no comma or
     * colon in the name. A repeated name keeps its last code.
     */
    private val codes = ("Alabama:AL,Alaska:AK,Arizona:AZ,Arkansas:AR,California:CA,Colorado:CO,Connecticut:CT,Delaware:DE," +
            "District of Columbia:DC,Florida:FL,Georgia:GA,Hawaii:HI,Idaho:ID,Illinois:IL,Indiana:IN,Iowa:IA,Kansas:KS," +
            "Kentucky:KY,Louisiana:LA,Maine:ME,Maryland:MD,Massachusetts:MA,Michigan:MI,Minnesota:MN,Mississippi:MS," +
            "Missouri:MO,Montana:MT,Nebraska:NE,Nevada:NV,New Hampshire:NH,New Jersey:NJ,New Mexico:NM,New York:NY," +
            "North Carolina:NC,North Dakota:ND,Ohio:OH,Oklahoma:OK,Oregon:OR,Pennsylvania:PA,Rhode Island:RI," +
            "South Carolina:SC,South Dakota:SD,Tennessee:TN,Texas:TX,Utah:UT,Vermont:VT,Virginia:VA,Washington:WA," +
            "West Virginia:WV,Wisconsin:WI,Wyoming:WY,Alberta:AB,British Columbia:BC,Manitoba:MB,New Brunswick:NB," +
            "Newfoundland and Labrador:NL,Northwest Territories:NT,Nova Scotia:NS,Nunavut:NU,Ontario:ON," +
            "Prince Edward Island:PE,Quebec:QC,Saskatchewan:SK,Yukon:YT")
        .split(",").associate { it.substringBefore(":") to it.substringAfter(":") }

    /**
     * The postal code of a US state or Canadian province named as in the state lists; any other
     * state is sent as it was typed.
     */
    fun getStateCode(stateName: String): String = codes[stateName] ?: stateName
}
