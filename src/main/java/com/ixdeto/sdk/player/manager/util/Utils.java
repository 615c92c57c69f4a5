package com.ixdeto.sdk.player.manager.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixdeto.sdk.ui.util.CoreUtils;

/**
 * 播放器工具：SD卡、IMEI、版本名
 */
public class Utils extends com.ixdeto.sdk.ui.util.Utils {

    /**
     * Empty when the device id can't be read (no permission, or no telephony).
     */
    public static String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        return CoreUtils.getVersion(context);
    }
}
