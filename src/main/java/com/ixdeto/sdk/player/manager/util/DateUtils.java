/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern; DATE_STYLE_TO_SSS
 * gives millisecond precision.
 */
package com.ixdeto.sdk.player.manager.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {
    
    public static final String DATE_STYLE_TO_SSS = "yyyy-MM-dd HH:mm:ss SSS";

    public static String getCurrentDateFormat (String dataStyle){
        // A new formatter on each call, using the default locale and time zone; an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dataStyle);
        return dateFormat.format(new Date().getTime());
    }
}
