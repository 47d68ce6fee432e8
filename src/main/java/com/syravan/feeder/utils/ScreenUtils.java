/*
 * Reads the display size in pixels from the resources' display metrics. Width and height follow
 * the current orientation.
 */
package com.syravan.feeder.utils;

import android.content.Context;

/**
 * Display size in pixels.
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
