/*
 * Persists push parameters as Gson JSON in the private preference file named by PREFERENCE_NAME
 * and reads other stored values, such as model config, by key; isContaninSpecial checks whether
 * this device's model is in a comma-separated list.
 */
package com.ixdeto.sdk.pushstream.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdeto.sdk.pushstream.parameter.PushStreamParameterIn;
import com.ixdeto.sdk.pushstream.parameter.PushStreamParameterOut;

/**
 * 推流参数的本地存储；机型配置（如 Constants.SPECIAL_PHONE_CONFIG_KEY）也存在这里
 */
public class Util {
	private static final String PREFERENCE_NAME = "push_stream";

	/**
	 * Each accessor reopens the same named file, so no Context is kept.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setPushStreamContext(Context context, PushStreamParameterOut po) {
		// apply writes to disk asynchronously, but a read right after already sees the new value
		// in memory.
		preferences(context).edit().putString(Constants.PREFERENCE_PUSH_STREAM_KEY, new Gson().toJson(po)).apply();
	}

	public static PushStreamParameterOut getPushStreamContext(Context context) {
		String json = preferences(context).getString(Constants.PREFERENCE_PUSH_STREAM_KEY, null);
		// With nothing stored, a fresh default object is returned instead of null.
		return json == null ? new PushStreamParameterOut() : new Gson().fromJson(json, PushStreamParameterOut.class);
	}

	public static void setPushStreamParameterIn(Context context, PushStreamParameterIn pi) {
		preferences(context).edit().putString(Constants.PREFERENCE_PUSH_STREAM_PARAMETER_IN_KEY, new Gson().toJson(pi)).apply();
	}

	/**
	 * @return 配置值，未配置时为 null
	 */
	public static String getProperties(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	/**
	 * 当前机型是否在以逗号分隔的机型列表中
	 */
	public static boolean isContaninSpecial(String models) {
		if (TextUtils.isEmpty(models)) {
			return false;
		}
		// Example: with "MI 5, sm-g9300" and Build.MODEL "SM-G9300", the second entry matches
		// after trim and a case-insensitive compare.
		for (String model : models.split(",")) {
			if (model.trim().equalsIgnoreCase(Build.MODEL)) {
				return true;
			}
		}
		return false;
	}
}
