package com.selviria.leautocamera.utils;

import java.util.Locale;

/**
 * 播放时间的格式
 */
public class DateUtils {

    /** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatHMS(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
