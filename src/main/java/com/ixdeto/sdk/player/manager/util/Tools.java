package com.ixdeto.sdk.player.manager.util;

import android.content.Context;

import com.letv.loginsdk.utils.LetvUtils;

/**
 * 本机IP
 */
public class Tools {

    /** The first non-loopback IPv4 address, or "" */
    public static String getLocalIpAddress(Context context) {
        return LetvUtils.getLocalIpAddress();
    }
}
