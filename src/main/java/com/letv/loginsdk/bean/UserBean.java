/*
 * User record built by UserBeanParser. status, errorCode and message come from the top level of
 * the reply, while uid, ssoTK, nickname and picture come from its nested bean object. Missing
 * numbers parse to zero and missing strings to empty.
 */
package com.letv.loginsdk.bean;

/**
 * 登录/注册返回的用户信息. status 为 0 表示失败
 */
public class UserBean implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Also zero when the key is absent, because the parser uses optInt.
     */
    private int status;
    private int errorCode;
    private String message;
    private String uid;
    /**
     * Filled from the lower-case "ssotk" key of the reply.
     */
    private String ssoTK;
    private String nickname;
    private String picture;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getSsoTK() {
        return ssoTK;
    }
    public void setSsoTK(String ssoTK) {
        this.ssoTK = ssoTK;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getPicture() {
        return picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
}
