/*
 * Static helpers that read device and app details from Android system services: the app's version
 * name, the SIM operator name, the telephony device and subscriber IDs, the secure Android ID, and
 * a short label for the active network. Each method stands alone and needs only a Context, and
 * none keeps state between calls.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class CoreUtils {

	/**
	 * Looks up this app's own package with flag 0 and returns its versionName; if the lookup
	 * throws NameNotFoundException, the stack trace is printed and the initial empty string is
	 * returned.
	 */
	public static String getVersion(Context context) {
		String version = "";
		//获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		//getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getSimOperatorName(Context context) {
		//取出SIM卡运营商名称
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getSimOperatorName();
	}

	/*
	 * 获取手机IMEI地址
	 */
	public static String getIMEI(Context context) {
		// A null context returns an empty string instead of throwing; getIMSI follows the same
		// rule.
		if (context == null) {
			return "";
		}

		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephonyManager.getDeviceId();
	}

	public static String getIMSI(Context context) {
		if (context == null) {
			return "";
		}
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/**
	 * Reads the Settings.Secure ANDROID_ID through the context's content resolver.
	 */
	public static String getUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns "unkwon" for a null context or a null subscriber ID, "NO" when there is no active
	 * network or it is not available, and "WIFI" for Wi-Fi. Otherwise it returns an operator name
	 * followed by a generation, e.g. a subscriber ID starting "46001" on HSPA gives
	 * "ChinaUnicom3G".
	 */
	public static String getNetTypeInEnString(Context context) {
		if (context == null)
			return "unkwon";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		String theNetWorkType = "";
		if (info == null || !info.isAvailable()) {
			return "NO";
		}

		if (ConnectivityManager.TYPE_WIFI == info.getType()) {
			theNetWorkType = "WIFI";
		} else {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The subscriber ID's leading digits choose the operator name. A prefix in none of the
			// lists leaves the name empty, so the result is only the generation, such as "4G".
			String operator = telManager.getSubscriberId();
			if (null == operator) {
				return "unkwon";
			}
			if (operator.startsWith("46000") || operator.startsWith("46002")
					|| operator.startsWith("46007")) {
				theNetWorkType = "ChinaMobile";
			} else if (operator.startsWith("46001")
					|| operator.startsWith("46006")) {
				theNetWorkType = "ChinaUnicom";
			} else if (operator.startsWith("46003")
					|| operator.startsWith("46005")
					|| operator.startsWith("46011")) {
				theNetWorkType = "ChinaTelecom";
			}

			// Any network type outside the 2G and 3G groups, including unknown types, falls to the
			// default and is labelled 4G.
			int subType = telManager.getNetworkType();
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				theNetWorkType += "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				theNetWorkType += "3G";
				break;
			/******************** 4G网络：其余类型均按4G处理 **********************/
			default:
				theNetWorkType += "4G";
				break;
			}
		}
		return theNetWorkType;
	}

}
