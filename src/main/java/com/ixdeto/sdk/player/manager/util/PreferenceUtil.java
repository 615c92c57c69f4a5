/*
 * Stores and reads int, long, String, boolean and float settings in one private shared preferences
 * file named login_setting, opened through getDefault on every call. Each put method opens its own
 * editor, writes one key and hands the editor to save, so writes are never batched and each call
 * persists on its own. The get methods return the given default when the key is absent.
 */
package com.ixdeto.sdk.player.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Do the sharedpreferences utils
 **/
public class PreferenceUtil {

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; every helper below goes
     * through here, so renaming the file here moves all stored values.
     */
    public static SharedPreferences getDefault(Context context) {
        return (context.getSharedPreferences("login_setting", 0));
    }

    /**
     * 提交修改
     * @param editor
     */
    public static void save(SharedPreferences.Editor editor) {
        // From API 9 the editor's apply() is used: it updates memory at once and writes to disk in
        // the background without returning a result. Older devices fall back to the blocking
        // commit(). Either way the caller gets no success flag.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * 取出数据
     * @param key 键
     * @param defValue 默认值
     */
    public static int getInt(String key, int defValue, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        // SharedPreferences throws ClassCastException if the key was stored under another type,
        // for example a key written by putLong and read here.
        return sp.getInt(key, defValue);
    }
    /**
     * 保存数据
     * @param key 键
     * @param value 值
     */
    public static void putInt(String key, int value, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        SharedPreferences.Editor edit = sp.edit();
        // One key per editor: calling putInt and putLong back to back means two separate saves,
        // not one atomic change.
        edit.putInt(key, value);
        save(edit);
    }

    public static long getLong(String key, long defValue, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        return sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        save(edit);
    }

    public static String getString(String key, String defValue, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        save(edit);
    }

    public static boolean getBoolean(String key, boolean defValue, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        save(edit);
    }

    public static float getFloat(String key, float defValue, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        return sp.getFloat(key, defValue);
    }


    public static void putFloat(String key, float value, Context mContent) {
        SharedPreferences sp = getDefault(mContent);
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key, value);
        save(edit);
    }
}
