package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;

import com.ixdeto.sdk.ui.util.CoreUtils;

/**
 * 网络类型
 */
public class HttpUtils {

	public static String getNetTypeInEnString(Context context) {
		return CoreUtils.getNetTypeInEnString(context);
	}
}
