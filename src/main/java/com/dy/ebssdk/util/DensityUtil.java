/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 10 dp at density 1.5 gives
 * 15.
 */
package com.dy.ebssdk.util;

import android.content.Context;

/**
 * Sizes.
 */
public class DensityUtil {

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
