/*
 * Reads and writes String and long values in the app's default SharedPreferences, fetching them
 * again on each call. Writes use apply, so they return before the value reaches disk, while later
 * reads in the process already see it.
 */
package com.letv.upload.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
public class SettingUtils {

	public static void setEditor(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void setEditor(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}

	public static String getSharedPreferences(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	/**
	 * A key stored with another type, such as a String from the other setter, makes getLong throw
	 * ClassCastException.
	 */
	public static long getSharedPreferences(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}
}
