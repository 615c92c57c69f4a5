/*
 * Reads and writes values in one private SharedPreferences file. Each getInstance call builds a
 * new wrapper, and the static int helpers build one on every call.
 */
package com.selviria.leautocamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class SpUtils {

    private static final String FILE_NAME = "leauto_camera";

    private final SharedPreferences mPreferences;

    private SpUtils(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    /**
     * A missing key yields the empty-string default.
     */
    public String getStringValue(String key) {
        return mPreferences.getString(key, "");
    }

    public void putStringValue(String key, String value) {
        // apply() writes to disk asynchronously, while readers of these preferences see the new
        // value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInstance(context).mPreferences.getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getInstance(context).mPreferences.edit().putInt(key, value).apply();
    }
}
