/*
 * Holds the reg string that MessageChannelParser reads from the reply's bean object, empty when
 * absent.
 */
package com.letv.loginsdk.bean;

/**
 * 上行短信注册的号码
 */
public class MessageChannelBean implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    private String reg;

    public String getReg() {
        return reg;
    }
    public void setReg(String reg) {
        this.reg = reg;
    }
}
