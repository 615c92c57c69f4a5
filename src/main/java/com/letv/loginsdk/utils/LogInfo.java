/*
 * Thin wrappers over debug-level logging; String.valueOf turns a null message into the text
 * "null".
 */
package com.letv.loginsdk.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogInfo {

    private static final String TAG = "LoginSdk";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
