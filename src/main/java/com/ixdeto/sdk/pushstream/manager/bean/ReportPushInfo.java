/*
 * Static fields shared by every push report; any write is seen by all readers.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 推流信息上报的公共字段
 */
public class ReportPushInfo {
	public static String versionName;
	public static String userId;
	public static String roomId;
	public static String url;
	public static String ip;
}
