package com.selviria.leautocamera.domain;

/**
 * The connected camera's Wi-Fi MAC and firmware version, from its device-info reply; null before.
 */
public class DeviceInfo {

    private static final DeviceInfo sInstance = new DeviceInfo();

    private String mWiFiMAC;
    private String mFwVer;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void set(String wiFiMAC, String fwVer) {
        mWiFiMAC = wiFiMAC;
        mFwVer = fwVer;
    }

    public String getWiFiMAC() {
        return mWiFiMAC;
    }
}
