/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text null.
 */
package com.selviria.leautocamera.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class Logger {

    /**
     * Tag used by the one-argument e.
     */
    private static final String TAG = "LeautoCamera";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
