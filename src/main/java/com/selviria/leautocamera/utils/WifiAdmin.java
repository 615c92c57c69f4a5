package com.selviria.leautocamera.utils;

import android.content.Context;

/**
 * Tells a dash cam's access point from the others of a scan.
 */
public class WifiAdmin {

    public static boolean isConnectCamera(Context context, String ssid, String bssid) {
        return WifiAdminV2.isConnectCamera(ssid, bssid);
    }
}
