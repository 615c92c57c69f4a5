package com.selviria.leautocamera.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as the camera page uses it: scan, join, forget, and the network it is on.
 * A dash cam's access point is named after its model.
 */
public class WifiAdminV2 {

    public static final String CAMERA_SSID_PREFIX = "DVR1S";

    private final WifiManager mWifiManager;

    public WifiAdminV2(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isConnectCamera(String ssid, String bssid) {
        return ssid != null && bssid != null && ssid.replace("\"", "").startsWith(CAMERA_SSID_PREFIX);
    }

    /** The SSID of the network the phone is on, without quotes; "" when it is on none. */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid.replace("\"", "");
    }

    public String getBSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** The gateway of the network the phone is on: on the camera's network, the camera. */
    public String getGateway() {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        int ip = dhcp == null ? 0 : dhcp.gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /** Whether the access point of this SSID, as the last scan found it, asks for a password. */
    public boolean isSecured(String ssid) {
        for (ScanResult result : getWifiList()) {
            if (ssid.equals(result.SSID)) {
                return result.capabilities.contains("WEP") || result.capabilities.contains("PSK");
            }
        }
        return false;
    }

    /** Joins the access point (a null password: an open one); false when the phone refuses it. */
    public boolean connect(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = mWifiManager.addNetwork(config);
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    /** Forgets the saved network of this SSID, which leaves it if the phone is on it. */
    public void forget(String ssid) {
        List<WifiConfiguration> configured = mWifiManager.getConfiguredNetworks();
        if (configured == null) {
            return;
        }
        for (WifiConfiguration config : configured) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
    }
}
