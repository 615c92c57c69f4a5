/*
 * Holds the agreement lookup result: AgreementParser copies the top-level status and the url read
 * from the reply's bean object.
 */
package com.letv.loginsdk.bean;

/**
 * 服务协议地址
 */
public class AgreementBean implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    private int status;
    private String url;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
