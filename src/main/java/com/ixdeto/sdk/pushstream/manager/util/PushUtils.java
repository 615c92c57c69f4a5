/*
 * Gets the app version name and the device IMEI for reports, both by delegating to CoreUtils.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;

import com.ixdeto.sdk.ui.util.CoreUtils;

/**
 * 上报用的应用与设备信息
 */
public class PushUtils {

	public static String getVersionName(Context context) {
		return CoreUtils.getVersion(context);
	}

	public static String getIMEI(Context context) {
		return CoreUtils.getIMEI(context);
	}
}
