/*
 * Reads the screen size and density from the context's display metrics.
 */
package com.selviria.leautocamera.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, plus 0.5 is 5.0,
        // cast to 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
