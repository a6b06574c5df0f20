/*
 * Converts density-independent pixels to whole pixels at the screen's density, rounding to
 * nearest: 10dp at density 2.0 gives 20.
 */
package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    public static int getPxFromDp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
