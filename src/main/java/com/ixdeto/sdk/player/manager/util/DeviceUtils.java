package com.ixdeto.sdk.player.manager.util;

import android.content.Context;

import com.letv.loginsdk.utils.LetvUtils;

/**
 * 设备ID
 */
public class DeviceUtils {

    /** MD5 of IMEI, MAC and model, as the login SDK makes it */
    public static String generate_DeviceId(Context context) {
        return LetvUtils.generate_DeviceId();
    }
}
