/*
 * Gives the push SDK's service addresses: the API base and UGC log URLs are fetched from the
 * player Constants on each call, the HTTP-DNS base and log root folder are taken from it when this
 * class loads, and the report URL is fixed here.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import com.ixdeto.sdk.player.manager.util.Constants;

/**
 * 推流SDK的服务地址：与播放SDK的Constants是同一个API服务
 */
public class LiveConstants {

	/**
	 * HTTP-DNS 服务
	 */
	private static final String IP_BASE_URL = Constants.LE_CLOUD_HTTPDNS_URL;

	/**
	 * 推流SDK日志上报（httpDnsLog、pushInfoLog）
	 */
	private static final String REPORT_BASE_URL = "http://log.cdn.letvcloud.com/live/sdkreport/err";

	/**
	 * 日志存放路径
	 */
	public static final String rootFolder = Constants.rootFolder;

	public static String getBaseUrl() {
		return Constants.getBaseUrl();
	}

	public static String getIPBaseUrl() {
		return IP_BASE_URL;
	}

	public static String getReportBaseUrl() {
		return REPORT_BASE_URL;
	}

	public static String getUgcLogUrl() {
		return Constants.getUgcLogUrl();
	}
}
