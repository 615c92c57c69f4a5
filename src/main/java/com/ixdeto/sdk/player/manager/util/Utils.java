package com.ixdeto.sdk.player.manager.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 播放器工具：IMEI（SD卡、版本名见UI的Utils）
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
}
