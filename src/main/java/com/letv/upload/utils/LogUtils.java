package com.letv.upload.utils;

import android.text.TextUtils;
import android.util.Log;

import com.letv.upload.config.LetvUploadConfiguration;

/**
 * Wraps Log.i with one static debug switch. It starts from LetvUploadConfiguration.IS_DEBUG_MODEL,
 * and setIsDebug changes it at runtime for every caller.
 */
public class LogUtils {

    protected final String TAG = getClass().getSimpleName();
    private static boolean mIsDebug = LetvUploadConfiguration.IS_DEBUG_MODEL;

    public static void setIsDebug(boolean is) {
        mIsDebug = is;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    /**
     * Uses the class name as both tag and bracketed label; nothing is logged for an empty name or
     * a null message.
     */
    public static void log(String LOG_CLASS_NAME, Object msg) {
        if (mIsDebug && !TextUtils.isEmpty(LOG_CLASS_NAME) && msg != null) {
            Log.i(LOG_CLASS_NAME, "[" + "INFO " + LOG_CLASS_NAME + "]" + " " + msg);
        }
    }

    public static void log(String TAG, String LOG_CLASS_NAME, Object msg) {
        if (mIsDebug && !TextUtils.isEmpty(TAG) && msg != null) {
            Log.i(TAG, "[" + "INFO " + LOG_CLASS_NAME + "]" + " " + msg);
        }
    }

    /**
     * Instance helper: subclasses log under their own simple class name.
     */
    protected void Log(Object msg) {
        log(TAG, msg);
    }

}
