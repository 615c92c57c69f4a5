/*
 * Plain holder for one live-stream IP record: ip, httpStatus and ips.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * 直播iplist记录
 */
public class LiveIPInfo {
    private static final long serialVersionUID = 1L;

    public String ip;
    public int httpStatus;
    public String ips;
}
