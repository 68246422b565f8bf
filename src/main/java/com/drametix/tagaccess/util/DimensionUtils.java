package com.drametix.tagaccess.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Density-independent pixels to whole screen pixels for the context's display.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
