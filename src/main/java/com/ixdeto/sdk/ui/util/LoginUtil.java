/*
 * Stores the signed-in user's profile as nine separate entries in the preferences file managed by
 * PreferenceUtil, with one getter and setter pair per field keyed by the constants below.
 * setLoginUserInfo copies a LoginUserInfo bean into those entries, getLoginUserInfo rebuilds a
 * bean from them, and clearLoginUserInfo resets them. A non-empty uid is what marks a user as
 * logged in, and getLoginUserInfo returns null without it. Each setter writes through its own
 * editor, so saving or clearing a profile is nine separate writes rather than one.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdeto.sdk.ui.bean.LoginUserInfo;

public class LoginUtil {

    /**
     * Preference keys; renaming one leaves any value already saved under the old name unreachable.
     */
    public static final String UID = "uid";
    public static final String NICKNAME = "nickName";
    public static final String PICTURE = "picture";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String USERNAME = "userName";
    public static final String SSO_TOKEN = "sso_token";
    public static final String ROLE = "role";
    public static final String STATUS = "status";

    public static void setUid(Context context, String uid) {
        PreferenceUtil.putString(UID, uid, context);
    }

    /**
     * Returns "" when nothing was stored or the stored value was null, since putting a null string
     * removes the key.
     */
    public static String getUid(Context context) {
        return PreferenceUtil.getString(UID, "", context);
    }

    public static void setNickName(Context context, String nickName) {
        PreferenceUtil.putString(NICKNAME, nickName, context);
    }

    public static String getNickName(Context context) {
        return PreferenceUtil.getString(NICKNAME, "", context);
    }

    public static void setPicture(Context context, String picture) {
        PreferenceUtil.putString(PICTURE, picture, context);
    }

    public static String getPicture(Context context) {
        return PreferenceUtil.getString(PICTURE, "", context);
    }

    public static void setEmail(Context context, String email) {
        PreferenceUtil.putString(EMAIL, email, context);
    }

    public static String getEmail(Context context) {
        return PreferenceUtil.getString(EMAIL, "", context);
    }


    public static void setMobile(Context context, String mobile) {
        PreferenceUtil.putString(MOBILE, mobile, context);
    }

    public static String getMobile(Context context) {
        return PreferenceUtil.getString(MOBILE, "", context);
    }

    public static void setUserName(Context context, String userName) {
        PreferenceUtil.putString(USERNAME, userName, context);
    }

    public static String getUserName(Context context) {
        return PreferenceUtil.getString(USERNAME, "", context);
    }

    public static void setRole(Context context, int role) {
        PreferenceUtil.putInt(ROLE, role, context);
    }

    /**
     * Role and status are stored as ints and read back with 0 as the default, the same value
     * clearLoginUserInfo writes, so a cleared value and a never-set value look alike.
     */
    public static int getRole(Context context) {
        return PreferenceUtil.getInt(ROLE, 0, context);
    }

    public static void setStatus(Context context, int status) {
        PreferenceUtil.putInt(STATUS, status, context);
    }

    public static int getStatus(Context context) {
        return PreferenceUtil.getInt(STATUS, 0, context);
    }

    public static void setSsoToken(Context context, String ssoToken) {
        PreferenceUtil.putString(SSO_TOKEN, ssoToken, context);
    }

    public static String getSsoToken(Context context) {
        return PreferenceUtil.getString(SSO_TOKEN, "", context);
    }


    /**
     * @description 清空登录用户信息
     */
    public static void clearLoginUserInfo(Context context) {
        // Writes the same defaults the getters fall back to, so after this call getUid gives ""
        // and getLoginUserInfo gives null.
        setUid(context, "");
        setNickName(context, "");
        setPicture(context, "");
        setEmail(context, "");
        setMobile(context, "");
        setUserName(context, "");
        setRole(context, 0);
        setStatus(context, 0);
        setSsoToken(context, "");
    }

    /**
     * @description 获取登录用户信息
     */
    public static LoginUserInfo getLoginUserInfo(Context context) {
        // The uid alone decides the result: an empty or missing uid returns null, while any
        // non-empty uid returns a fully populated bean, even if every other field is blank.
        String uid = getUid(context);
        LoginUserInfo loginUserInfo = null;
        if (!TextUtils.isEmpty(uid)) {
            loginUserInfo = new LoginUserInfo();
            loginUserInfo.setUid(getUid(context));
            loginUserInfo.setNickName(getNickName(context));
            loginUserInfo.setPicture(getPicture(context));
            loginUserInfo.setEmail(getEmail(context));
            loginUserInfo.setMobile(getMobile(context));
            loginUserInfo.setUserName(getUserName(context));
            loginUserInfo.setRole(getRole(context));
            loginUserInfo.setStatus(getStatus(context));
            loginUserInfo.setSsoToken(getSsoToken(context));
        }
        return loginUserInfo;
    }

    /**
     * @description 设置登录用户信息
     */
    public static void setLoginUserInfo(Context context, LoginUserInfo loginUserInfo) {
        // loginUserInfo must not be null. Clearing runs first and then each field is copied; a
        // null String field is later read back as "", because putString with null removes the key.
        clearLoginUserInfo(context);
        setUid(context, loginUserInfo.getUid());
        setNickName(context, loginUserInfo.getNickName());
        setPicture(context, loginUserInfo.getPicture());
        setEmail(context, loginUserInfo.getEmail());
        setMobile(context, loginUserInfo.getMobile());
        setUserName(context, loginUserInfo.getUserName());
        setRole(context, loginUserInfo.getRole());
        setStatus(context, loginUserInfo.getStatus());
        setSsoToken(context, loginUserInfo.getSsoToken());
    }
}
