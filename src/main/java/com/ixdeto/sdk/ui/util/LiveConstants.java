/*
 * Holds flags, intent and bundle keys, login type names, storage paths and service settings shared
 * across the SDK UI, plus a few mutable static fields set at run time. The methods only return
 * fixed values.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.os.Environment;

import com.ixdeto.sdk.ui.window.FollowDialog;

public class LiveConstants {
	public static final boolean IS_OVERSEAS = false;
	/**
	 * IS_DEBUG and IS_DEV are not final, so other code can switch them at run time, unlike the
	 * final flags around them.
	 */
	public static boolean IS_DEBUG = true;
	public static boolean IS_DEV = true;
	public static final boolean IS_CRASH_REPORT = true;

	public static final int LENGTH_VIEWERS_DIGIT = 4;
	public static final int LENGTH_LOVERERS_DIGIT = 4;

	public static String LOGIN_TWITTER = "twitter";
	public static String LOGIN_FACEBOOK = "facebook";
	public static String LOGIN_WEIBO = "weibo";
	public static String LOGIN_WEIXIN = "weixin";
	public static String LOGIN_QQ = "qq";

	public static String FOLLOWERS ="followers";
	public static String FOLLOWING ="following";
	public static String FRONT ="Front";
	public static String REAR ="Rear";
	public static String TWITTER_H5URL ="TWITTER_H5URL";
	public static String TWITTER_H5URLSECRET;
	
	/**
	 * Always false, so any feature gated on it stays off.
	 */
	public static boolean isGoProOpen() {
		return false;
	}
	
	//是否是免流量
	public static boolean isUserFreeNetWork(Context mContext) {
		return false;
	}
	
	public static final String VOICE_FILE_NAME = "temp.amr";
	public static final String AWS_S3_ACCESSKEYID = "YOUR_AWS_ACCESS_KEY_ID";
	public static final String AWS_S3_SECRETKEY = "YOUR_AWS_SECRET_KEY";
	public static final String AWS_S3_BUCKET = "YOUR_S3_BUCKET";
	public static final String AWS_S3_URL="http://s3.amazonaws.com";
	public static final boolean IS_SHOW_RESOLUTION = false;//true是显示不同分辨率切换，false是不显示
	// 存放关闭路由页的广播
	public static final String CLOSE_ACTIVITY_BROAD = "com.letv.whatslive.closeactivity";

	/**
	 * TOKEN and SECRET start as null and must be assigned before anything reads them.
	 */
	public static String TOKEN;
	public static String SECRET;
	public static final String BUSINESS_TYPE = "businessType";
	public static final String COPY_WRITER = "copyWriter";
	public static final String PIC_URL = "picUrl";
	public static final String PROGRAM_ID = "programId";
	public static final String PLAY_URL = "playUrl";
	public static final String LIVE_TITLE = "title";
	public static final String ITEM_POSITION = "position";

	/**
	 * Computed once when the class loads, from the external storage root; HomeJsonFileUtil builds
	 * all its external paths from it.
	 */
	public static final String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsLIVE";
	public static final String HOME_TOP = "HOME_TOP";
	public static final String ACT_TOP = "ACT_TOP";
	public static final String ORDER_TOP = "ORDER_TOP";
	/**
	 * Starts with a slash, so it is appended to rootFolder directly with no separator.
	 */
	public static final String homeFile = "/homeFile";
	public static final String storageFile = "/Pictures";
	public static final String whatsLiveCompleTime_version = "whatsLiveSDK_Version:201612061531_1.0.0 ";
	/**
	 * Static, so whichever dialog is assigned stays reachable until the field is reset.
	 */
	public static FollowDialog followDialog;

	private static final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static String getTwitterKey(){
		return TWITTER_KEY;
	}
	
	public static String getTwitterSecret(){
		return TWITTER_SECRET;
	}

  public static final String TWITTER_PACKAGENAME = "com.twitter.android";
}
