/*
 * Helpers for the template screens: render a view into an ARGB bitmap, show or hide a view, run
 * code once a view has a real size, parse a string into a Uri, split text so each delimiter match
 * starts the next piece, and map a print service id to a template config URL. The functions share
 * no state; toBitmap needs a laid-out view, which afterMeasured can wait for.
 */
package com.zenvatia.printicularandroid.screen.templates

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import com.galvaren.printicularsdk.model.jsonapi.PrintService
import java.util.regex.Pattern

fun View.toBitmap(): Bitmap {
    // The view must already have a nonzero width and height, because Bitmap.createBitmap throws on
    // a zero size.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}

fun View.toggleVisibility(visible: Boolean) {
    // INVISIBLE keeps the view's layout space, so hiding it does not shift its neighbours.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

inline fun <T : View> T.afterMeasured(crossinline onMeasured: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes can report zero sizes at first, so the listener stays registered until
            // both sides are positive, then removes itself and runs onMeasured once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                onMeasured()
            }
        }
    })
}

fun String.toUri(): Uri {
    return Uri.parse(this)
}

@JvmOverloads
fun splitAndKeep(input: String, regex: String, offset: Int = 0): Array<String> {

    val result = mutableListOf<String>()
    val matcher = Pattern.compile(regex).matcher(input)
    var lastIdx = 0

    // Each piece ends where the next match starts (less offset), so the match opens the next
    // piece; for "a,b,c" with "," and offset 0 the result is "a", ",b", ",c".
    while (matcher.find()) {
        result.add(input.substring(lastIdx, matcher.start() - offset))
        lastIdx = matcher.start() - offset
    }
    if (lastIdx < input.length) {
        result.add(input.substring(lastIdx))
    }

    return result.toTypedArray()
}

/**
 * Ids not listed here give null.
 */
fun PrintService.getTemplateUrl(): String? = when (id.toInt()) {

    2 ->
        "https://shop-one.example/us/greeting-cards/config/cards_v2.json"

    19 ->
        "https://shop-two.example/photo-cards/config/cards_v2.json"

    7 ->
        "https://shop-three.example/greeting-cards/config/cards_v2.json"

    else ->
        null
}
