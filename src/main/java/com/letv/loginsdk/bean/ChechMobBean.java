/*
 * Carries the result string that ChechMobParser reads from the reply's bean object, or an empty
 * string when it is absent.
 */
package com.letv.loginsdk.bean;

/**
 * 手机号是否已注册, result 为 "1" 表示已注册
 */
public class ChechMobBean implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    private String result;

    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
}
