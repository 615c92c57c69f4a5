/*
 * Decides hardware decoding support from the assets file "whitelist.properties". It requires its
 * "available" value to equal "true", ignoring case, and its "phone" value to list the device model
 * among comma-separated names.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixdeto.sdk.core.util.DebugLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * 手机白名单
 * 
 */
public class WhiteListUtil {
	private static final String TAG = "WhiteListUtil";

	/**
	 * 判断当前手机是否支持硬解码
	 */
	public static boolean isSupportHardEncodeAndDecode(Context context) {
		// 是否支持硬解

		// 获取配置中 是否开启 硬解的开关
		boolean available = false;
		// getProperties reopens and parses the file on each call, so one check reads it up to
		// twice.
		String configAvailable = getProperties(context, "whitelist.properties",
				"available");

		if (!TextUtils.isEmpty(configAvailable)) {
			if ("true".equalsIgnoreCase(configAvailable)) {
				available = true;
			}
		}

		// 判断手机不为空且现有手机能硬解
		boolean currentPhoneFlag = false;
		if (available) {
			String phone = getProperties(context, "whitelist.properties",
					"phone");
			if (!TextUtils.isEmpty(phone)) {
				// For example, phone "A,B" matches model "b" regardless of case, but "A, B" does
				// not, because the parts are not trimmed.
				currentPhoneFlag = isContaninCurrentPhone(phone);
			}
		}
		DebugLog.log(TAG,"是否支持硬解:" + currentPhoneFlag);
		return currentPhoneFlag;
	}

	/**
	 * 读取在asserts目录下的配置文件 必须配置文件名和想要读取的key
	 * 
	 * @param configFileName
	 *            配置文件名
	 */
	public static String getProperties(Context mContext,
			String configFileName, String key) {
		// Stays null when the key is null, when the file is missing or unreadable, or when the key
		// is absent.
		String configValue = null;
		if (key == null) {
			return null;
		}
		Properties p = null;
		Boolean isExisted = false;

		p = new Properties();

		InputStream in = null;
		try {
			in = mContext.getAssets().open(configFileName);
			p.load(in);
			isExisted = true;
		} catch (Exception e) {
			DebugLog.log("getProperties","读取assets目录下的配置文件" + configFileName + "失败：" + e.getMessage());
		} finally {
			// Runs whether or not loading failed, so the asset stream is released in both cases.
			Utils.closeQuietly(in);
		}

		if (isExisted) {
			if (p.containsKey(key)) {
				// 配置文件词典存在该key，读取其对应的value
				configValue = p.getProperty(key);
			}
		}
		return configValue;
	}

	/**
	 * 根据逗号分割的数据 判定当前手机是否在此列表中
	 */
	public static boolean isContaninCurrentPhone(String configValue) {

		if (TextUtils.isEmpty(configValue)) {
			return false;
		} else {
			try {
				String[] split = configValue.split(",");

				for (int i = 0; i < split.length; i++) {
					// 循环所有数据 当前手机匹配这里判定是否是支持硬解的手机
					if (android.os.Build.MODEL.equalsIgnoreCase(split[i])) {
						return true;
					}
				}
			} catch (Exception e) {
				DebugLog.log("getProperties","解析assets目录下的配置文件失败：" + e.getMessage());
			}

		}

		return false;

	}

}
