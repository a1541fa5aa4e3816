/*
 * Converts dp to pixels with the given context's density, and reads the screen size from the
 * system resources, so no Context is needed for the size.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversion and the screen size in pixels.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, so 8dp at density 2.75 gives 22.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values half up. For negative values the cast
        // truncates toward zero, so -1dp at density 2 gives -1.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
