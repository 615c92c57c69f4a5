/*
 * Holds the fields of a startup log record: logType, appId, ver, device, os, nt, deviceid, plat,
 * cip, userId, locale and carrier. All twelve are strings with getters only, so this class reads
 * them out but offers no way to set them, and each reads null until filled by other means.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Startup log fields.
 */
public class StartupReportInfo {
    private String logType;
    private String appId;
    private String ver;
    private String device;
    private String os;
    private String nt;
    private String deviceid;
    private String plat;
    private String cip;
    private String userId;
    private String locale;
    private String carrier;

    public String getLogType() {
        return logType;
    }

    public String getAppId() {
        return appId;
    }

    public String getVer() {
        return ver;
    }

    public String getDevice() {
        return device;
    }

    public String getOs() {
        return os;
    }

    public String getNt() {
        return nt;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getPlat() {
        return plat;
    }

    public String getCip() {
        return cip;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocale() {
        return locale;
    }

    public String getCarrier() {
        return carrier;
    }
}
