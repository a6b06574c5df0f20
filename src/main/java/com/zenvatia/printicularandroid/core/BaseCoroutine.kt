package com.zenvatia.printicularandroid.core

/**
 * Marks a screen of the coroutine-based generation.
 */
interface BaseCoroutine
