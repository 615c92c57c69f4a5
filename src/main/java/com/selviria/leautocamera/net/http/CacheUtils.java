/*
 * Reads and writes small values in the private "leauto_cache" preferences file. Each getInstance
 * call builds a new wrapper over that same file, so instances share their data through the
 * preferences rather than through fields.
 */
package com.selviria.leautocamera.net.http;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存的小数据 (SharedPreferences)
 */
public class CacheUtils {

    private static final String FILE_NAME = "leauto_cache";

    private final SharedPreferences mPreferences;

    private CacheUtils(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static CacheUtils getInstance(Context context) {
        return new CacheUtils(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply() makes the value visible to later reads at once and writes it to disk in the
        // background.
        mPreferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
