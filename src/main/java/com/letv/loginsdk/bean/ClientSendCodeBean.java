/*
 * Holds the SMS-code reply fields that ClientSendCodeParser copies from the top level of the
 * reply; missing fields become an empty string or zero.
 */
package com.letv.loginsdk.bean;

/**
 * 发送短信验证码结果. status 为 "1" 表示已发送
 */
public class ClientSendCodeBean implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    private String status;
    /**
     * Zero when the reply has no errorCode, because the parser uses optInt.
     */
    private int errorCode;
    private String message;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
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
}
