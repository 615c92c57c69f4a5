/*
 * Holds one signed-in user's profile: uid, nick name, picture, email, mobile and user name, an int
 * role and status, an ssoToken and an error text. Each field has a plain getter and setter that
 * store and return the value as given, null included, with no checks.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Signed-in user.
 */
public class LoginUserInfo {
    private String uid;
    private String nickName;
    private String picture;
    private String email;
    private String mobile;
    private String userName;
    /**
     * role and status are ints here, so they read 0 until their setters run.
     */
    private int role;
    private int status;
    /**
     * The token is stored and returned as is; this class neither builds nor checks it.
     */
    private String ssoToken;
    /**
     * error sits beside the profile fields; nothing here ties its presence to the others being
     * empty.
     */
    private String error;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
