/*
 * Sends debug output to Android's info log behind a static switch, isDebug, which starts on and is
 * changed by setIsDebug. Every method drops the message when the tag is empty or logInfo is null;
 * logErr writes the same info-level line as log.
 */
package com.ixdeto.sdk.pushstream.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

	private static boolean isDebug = true;

	public static void setIsDebug(boolean _isDebug) {
		isDebug = _isDebug;
	}

	public static boolean isDebug(){
		return isDebug;
	}

	public static void log(String logClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && (logInfo != null)) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + logClassName + "] " + logInfo);
		}
	}

	/**
	 * The tag stays logClassName while subClassName fills the bracketed prefix, giving "[INFO sub]
	 * text" under the outer tag.
	 */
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
	
	public static void logErr(String logClassName, String subClassName, Object logInfo) {
		if ((!TextUtils.isEmpty(logClassName)) && logInfo != null) {
			if (isDebug)
				Log.i(logClassName, "[INFO " + subClassName + "] " + logInfo);
		}
	}
}
