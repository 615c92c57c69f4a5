/*
 * Wraps one private SharedPreferences file named "login_setting" with typed static get and put
 * calls keyed by string. Every getter opens the file through getDefault and returns the caller's
 * default when the key is absent. Every setter opens a fresh editor, puts one value and hands the
 * editor to save.
 */
package com.ixdeto.sdk.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Suppresses the lint warning for Editor.apply, which is only called after the runtime API-level
 * check in save.
 */
@SuppressLint("NewApi")
public class PreferenceUtil {

    public static SharedPreferences getDefault(Context context) {
        return context.getSharedPreferences("login_setting", Context.MODE_PRIVATE);
    }

    public static void save(SharedPreferences.Editor editor) {
        // apply, available from API 9, updates the in-memory values at once and writes to disk
        // asynchronously without reporting failure; commit on older devices writes synchronously
        // on the calling thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Reading a key that was stored with a different type, such as getInt on a string entry,
     * throws ClassCastException.
     */
    public static int getInt(String key, int defValue, Context context) {
        SharedPreferences preference = getDefault(context);
        return preference.getInt(key, defValue);
    }

    public static void putInt(String key, int newValue, Context context) {
        SharedPreferences preference = getDefault(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, newValue);
        save(editor);
    }

    public static long getLong(String key, long defValue, Context context) {
        SharedPreferences preference = getDefault(context);
        return preference.getLong(key, defValue);
    }

    public static void putLong(String key, long newValue, Context context) {
        SharedPreferences preference = getDefault(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, newValue);
        save(editor);
    }

    public static String getString(String key, String defValue, Context context) {
        SharedPreferences preference = getDefault(context);
        return preference.getString(key, defValue);
    }


    /**
     * Passing null as newValue removes the key, so a later getString returns defValue.
     */
    public static void putString(String key, String newValue, Context context) {
        SharedPreferences preference = getDefault(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, newValue);
        save(editor);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        SharedPreferences preference = getDefault(context);
        return preference.getBoolean(key, defValue);
    }


    public static void putBoolean(String key, boolean newValue, Context context) {
        SharedPreferences preference = getDefault(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, newValue);
        save(editor);
    }

    public static float getFloat(String key, float defValue, Context context) {
        SharedPreferences preference = getDefault(context);
        return preference.getFloat(key, defValue);
    }

    public static void putFloat(String key, float newValue, Context context) {
        SharedPreferences preference = getDefault(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putFloat(key, newValue);
        save(editor);
    }
}
