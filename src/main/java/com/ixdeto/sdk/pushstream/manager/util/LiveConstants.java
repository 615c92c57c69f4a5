package com.ixdeto.sdk.pushstream.manager.util;

import com.ixdeto.sdk.player.manager.util.Constants;

/**
 * 推流SDK的服务地址：与播放SDK的Constants是同一个API服务
 */
public class LiveConstants {

	public static String getBaseUrl() {
		return Constants.getBaseUrl();
	}
}
