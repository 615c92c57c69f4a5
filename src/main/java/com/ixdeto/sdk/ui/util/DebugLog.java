/*
 * Adds a one-argument log that passes its content to the inherited log under the fixed tag
 * DebugLog.
 */
package com.ixdeto.sdk.ui.util;

/**
 * 日志：推流SDK的DebugLog，另加只有内容的log
 */
public class DebugLog extends com.ixdeto.sdk.pushstream.util.DebugLog {

	private static final String TAG = "DebugLog";

	public static void log(Object logInfo) {
		log(TAG, logInfo);
	}
}
