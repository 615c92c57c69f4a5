/*
 * Answers whether the active network is a connected Wi-Fi one, by delegating to
 * Utils.isWiFiActive.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;

public class NetWorkTypeUtils {

	public static boolean isWifi(Context context) {
		return Utils.isWiFiActive(context);
	}
}
