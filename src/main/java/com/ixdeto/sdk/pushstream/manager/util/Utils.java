/*
 * Push SDK helpers built on the UI utilities: appending log lines to PushStream.log under the root
 * folder, preference and time-cost access, and JSON reads that tolerate a null object.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 推流SDK工具方法
 */
public class Utils extends com.ixdeto.sdk.ui.util.Utils {

	/**
	 * 推流过程中的打印信息追加到 rootFolder/Log/PushStream.log
	 */
	public static void saveLogFile(String type, String content) {
		// Without an SD card the log line is dropped silently.
		if (!isSdcardExist()) {
			return;
		}
		File folder = new File(LiveConstants.rootFolder + "/Log");
		folder.mkdirs();
		// true opens the file in append mode; try-with-resources closes the writer even if write
		// fails.
		try (FileWriter writer = new FileWriter(new File(folder, "PushStream.log"), true)) {
			writer.write(System.currentTimeMillis() + " " + type + ": " + content + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void putString(String key, String value, Context context) {
		PreferenceUtil.putString(key, value, context);
	}

	public static long getTimeCost(Context context, String key) {
		return SPManager.getTimeCost(context, key);
	}

	/** 缺少的键（或 json 为 null）得到 null */
	public static String getString(JSONObject json, String key) {
		// For {"a":1}, key "a" gives "1" and key "b" gives null rather than optString's empty
		// string.
		return json != null && json.has(key) ? json.optString(key) : null;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json != null ? json.optJSONObject(key) : null;
	}

	/**
	 * A missing key, an unconvertible value or a null json all give 0, so 0 cannot be told apart
	 * from absent.
	 */
	public static int getInt(JSONObject json, String key) {
		return json != null ? json.optInt(key) : 0;
	}
}
