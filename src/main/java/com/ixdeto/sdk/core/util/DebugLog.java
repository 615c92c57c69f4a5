package com.ixdeto.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

	private static boolean isDebug = true;

	public static void log(String logClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && (logInfo != null)) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + logClassName + "] " + logInfo);
		}
	}

	public static void logErr(String logClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && logInfo != null) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + logClassName + "] " + logInfo);
		}
	}
}
