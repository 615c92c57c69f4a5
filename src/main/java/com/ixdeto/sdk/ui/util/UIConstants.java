/*
 * Supplies the SDK's app id, test flag and service addresses. The base address comes from the
 * player's Constants at each call, while the push socket and chat addresses are fixed here.
 */
package com.ixdeto.sdk.ui.util;

import com.ixdeto.sdk.player.manager.util.Constants;

/**
 * SDK的应用ID与服务地址
 */
public class UIConstants {

	/**
	 * 应用ID，十进制整数
	 */
	public static final String APP_ID = "1";

	/**
	 * 是否测试环境，与Constants.IS_DEBUG一致
	 */
	public static boolean IS_TEST = Constants.IS_DEBUG;

	private static final String PUSH_SOCKET_URL = "http://push.example";

	private static final String CHAT_SERVER_URL = "http://chat.example";

	public static String getBaseUrl() {
		return Constants.getBaseUrl();
	}

	public static String getPushSocketUrl() {
		return PUSH_SOCKET_URL;
	}

	public static String getChatServerUrl() {
		return CHAT_SERVER_URL;
	}
}
