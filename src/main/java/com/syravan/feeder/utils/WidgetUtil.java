/*
 * Converts between dp, sp and pixels using the current display density.
 */
package com.syravan.feeder.utils;

import android.content.Context;

/**
 * Unit conversions between dp, sp and pixels.
 */
public class WidgetUtil {

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        // This conversion is not rounded and returns a float, unlike the two conversions to
        // pixels.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
