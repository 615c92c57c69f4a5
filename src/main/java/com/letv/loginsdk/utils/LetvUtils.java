/*
 * Static helpers that read device identity and network details from Android system services and
 * check password format. Most getters catch failures and return an empty string, so callers get a
 * usable string even without permissions or hardware.
 */
package com.letv.loginsdk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.bean.GSMInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 设备信息与格式检查
 */
public class LetvUtils {

    /** 本机 IPv4 地址, 没有时为空字符串 */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in the order the system lists interfaces;
        // IPv6 addresses are skipped.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogInfo.log("LetvUtils", "getLocalIpAddress " + e);
        }
        return "";
    }

    /** 系统的 ANDROID_ID */
    public static String generateDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return BaseTypeUtils.ensureStringValidate(id);
    }

    /** 由 IMEI、MAC 和机型算出的设备ID */
    public static String generate_DeviceId() {
        try {
            // IMEI, MAC and model are joined with no separator; the first two may be empty, in
            // which case the ID comes from the model alone.
            byte[] digest = MessageDigest.getInstance("MD5").digest((getIMEI() + getMacAddress() + getDeviceName()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so a successful
                // result is 32 lowercase hex characters, with 0x0a written as "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getIMEI() {
        try {
            // Any exception, such as a SecurityException when the phone permission is missing,
            // gives an empty string.
            TelephonyManager manager = (TelephonyManager) LetvLoginSdkManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            return BaseTypeUtils.ensureStringValidate(manager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            WifiManager manager = (WifiManager) LetvLoginSdkManager.getInstance().getSystemService(Context.WIFI_SERVICE);
            return BaseTypeUtils.ensureStringValidate(manager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** 密码 6-16 位, 不含空白 */
    public static boolean passwordFormat(String password) {
        // The pattern must match the whole string: "abc123" passes, while "abc 123" and any
        // 17-character string fail.
        return password != null && password.matches("\\S{6,16}");
    }

    /** 基站信息, 取不到的项为空字符串 */
    public static GSMInfo getGSMInfo(Context context) {
        GSMInfo info = new GSMInfo();
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A location that is not a GsmCellLocation throws ClassCastException, which is caught
            // and leaves cid and lac empty.
            GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
            if (location != null) {
                info.cid = String.valueOf(location.getCid());
                info.lac = String.valueOf(location.getLac());
            }
        } catch (Exception e) {
            LogInfo.log("LetvUtils", "getGSMInfo " + e);
        }
        return info;
    }
}
