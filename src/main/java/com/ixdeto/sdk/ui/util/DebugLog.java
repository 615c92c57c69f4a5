package com.ixdeto.sdk.ui.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

	private static final String TAG = "DebugLog";
	private static boolean isDebug = true;

	public static void log(Object logInfo) {
		log(TAG, logInfo);
	}

	public static void log(String logClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && (logInfo != null)) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + logClassName + "] " + logInfo);
		}
	}

	public static void log(String logClassName, String subClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && (logInfo != null)) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + subClassName + "] " + logInfo);
		}
	}

	public static void logErr(String logClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && logInfo != null) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + logClassName + "] " + logInfo);
		}
	}
}
