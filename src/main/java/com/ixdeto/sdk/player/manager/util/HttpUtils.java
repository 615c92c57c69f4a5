package com.ixdeto.sdk.player.manager.util;

import android.content.Context;

import com.ixdeto.sdk.core.util.NetUtils;
import com.ixdeto.sdk.ui.util.CoreUtils;

/**
 * 网络类型
 */
public class HttpUtils {

    /** "NO", "WIFI" or the carrier and generation, e.g. "ChinaMobile4G" */
    public static String getNetTypeInEnString(Context context) {
        return CoreUtils.getNetTypeInEnString(context);
    }

    /** "wifi", "mobile" or "none" */
    public static String getNetWorkType(Context context) {
        return NetUtils.getNetType(context);
    }
}
