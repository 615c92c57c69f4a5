/*
 * Stores and reads preference values through SettingUtils. A key is paired with each value: the
 * channel name, the user name, id and two tokens, and per-tag time spans. Each string getter
 * passes an empty-string default and the time getter passes -1. No state is kept here; every call
 * goes straight to SettingUtils with the caller's Context.
 */
package com.letv.upload.config;

import android.content.Context;

import com.letv.upload.utils.SettingUtils;

public class LetvUploadSetting {
    
    public static final String UMENG_CHANNEL = "umeng_channel";
    
    /** 用户相关数据 */
    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_ID = "userid";
    public static final String SSO_TOKEN = "sso_token";
    public static final String SINA_TOKEN = "sina_token";
    
    /**
     * The channel is kept as a plain string under the key "umeng_channel".
     */
    public static void setUmengChannel(Context context, String umengChannel) {
        SettingUtils.setEditor(context, UMENG_CHANNEL, umengChannel);
    }

    public static String getUmengChannel(Context context) {
        return SettingUtils.getSharedPreferences(context, UMENG_CHANNEL, "");
    }
    
    /*用户相关数据*/   
    public static void setUserName(Context context, String username) {
        SettingUtils.setEditor(context, LOGIN_USERNAME, username);
    }

    public static String getUserName(Context context) {
        return SettingUtils.getSharedPreferences(context, LOGIN_USERNAME, "");
    }
    
    public static void setUserId(Context context, String userid) {
        SettingUtils.setEditor(context, LOGIN_ID, userid);
    }

    public static String getUserId(Context context) {
        return SettingUtils.getSharedPreferences(context, LOGIN_ID, "");
    }
    
    /**
     * The value stored under SSO_TOKEN is whatever string the caller passes in the parameter named
     * userid.
     */
    public static void setSsoToken(Context context, String userid) {
        SettingUtils.setEditor(context, SSO_TOKEN, userid);
    }

    public static String getSsoToken(Context context) {
        return SettingUtils.getSharedPreferences(context, SSO_TOKEN, "");
    }
    
    /**
     * Like setSsoToken, the stored value is the userid argument, kept under SINA_TOKEN.
     */
    public static void setSinaToken(Context context, String userid) {
        SettingUtils.setEditor(context, SINA_TOKEN, userid);
    }

    public static String getSinaToken(Context context) {
        return SettingUtils.getSharedPreferences(context, SINA_TOKEN, "");
    }
    
    /*记录时间线部分*/
    public static void setTimeCost(Context context,String tag,long stime,long etime) {
        // Only positive spans are written: stime 1000 and etime 1500 store 500 under tag, while
        // equal or reversed times write nothing and leave any earlier value in place.
        long timeCost = etime-stime;
        if (timeCost>0) {
            SettingUtils.setEditor(context, tag, timeCost);
        }
    }

    public static long getTimeCost(Context context,String tag) {
        // The -1 default passed here lets callers tell an unrecorded tag from any stored span,
        // since only positive spans are ever written.
        return SettingUtils.getSharedPreferences(context,tag, -1l);
    }
}
