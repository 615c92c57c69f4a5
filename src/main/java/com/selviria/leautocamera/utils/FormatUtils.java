/*
 * Shows a count as plain digits below 10000, otherwise in tens of thousands with one decimal:
 * 12345 gives 1.2万.
 */
package com.selviria.leautocamera.utils;

import java.util.Locale;

/**
 * 数量的显示: 10000 起以万为单位
 */
public class FormatUtils {

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }
}
