/*
 * A Kotlin extension that gives any Context its current country settings through GeneralUtils.
 */
package com.zenvatia.printicularandroid.extensions

import android.content.Context
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.util.GeneralUtils

fun Context.getCurrentCountry(): CountrySettings = GeneralUtils.getCurrentCountry(this)
