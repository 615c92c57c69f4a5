/*
 * Reads and writes private preference files, choosing the typed getter or putter from the runtime
 * type of the default or the value. Anything other than Boolean, Integer, Long or Float is handled
 * as a String, and clear empties only the fixed default file.
 */
package com.letv.loginsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按默认值的类型读写 SharedPreferences
 */
public class SharedPreferenceUtils {

    /** clear 清空的文件: 保存登录信息的文件 */
    private static final String DEFAULT_FILE = "personal_center";

    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A default that is not a String, such as a Double, throws ClassCastException here; a null
        // default returns null for a missing key.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString text, so a Double 1.5 is saved as "1.5" and
            // can be read back only with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, but a later get in the same process already sees
        // the new value.
        editor.apply();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
