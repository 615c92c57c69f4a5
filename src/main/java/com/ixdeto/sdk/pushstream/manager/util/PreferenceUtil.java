/*
 * Thin static wrappers over one private SharedPreferences file named login_setting. Each getter
 * reads a key with a caller default, and each setter opens an editor, puts one value and saves it
 * through save. All value types share that file, so a key reused with another type collides.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 存储工具类
 *
 */
public class PreferenceUtil {

	public static SharedPreferences getDefault(Context context) {
		return context.getSharedPreferences("login_setting",
				Context.MODE_PRIVATE);
	}

	public static void save(SharedPreferences.Editor editor) {
		// apply writes asynchronously and needs API 9; older versions fall back to the blocking
		// commit.
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * No exception handling here: a key holding another type throws ClassCastException to the
	 * caller.
	 */
	public static int getInt(String key, int defaultValue, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		return preferences.getInt(key, defaultValue);
	}

	public static void putInt(String key, int value, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		save(editor);
	}

	public static long getLong(String key, long defaultValue, Context context) {
		// Starts at 0 rather than the default, so a failed read, such as a key stored under
		// another type, returns 0 and not defaultValue.
		long value = 0;
		try {
			SharedPreferences preferences = getDefault(context);
			value = preferences.getLong(key, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	public static void putLong(String key, long value, Context context) {
		// Failures are swallowed here, unlike in the other setters.
		try {
			SharedPreferences preferences = PreferenceUtil.getDefault(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			save(editor);
		} catch (Exception e) {
		}
	}

	public static String getString(String key, String defaultValue,
			Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		return preferences.getString(key, defaultValue);
	}

	public static void putString(String key, String value, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		save(editor);
	}

	public static boolean getBoolean(String key, boolean defaultValue,
			Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		return preferences.getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		save(editor);
	}

	public static float getFloat(String key, float defaultValue, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		return preferences.getFloat(key, defaultValue);
	}

	public static void putFloat(String key, float value, Context context) {
		SharedPreferences preferences = PreferenceUtil.getDefault(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		save(editor);

	}
}
