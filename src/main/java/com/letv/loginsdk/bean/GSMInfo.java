/*
 * Cell-tower and location fields, all strings defaulting to empty; LetvUtils.getGSMInfo fills cid
 * and lac.
 */
package com.letv.loginsdk.bean;

/**
 * 基站与位置信息, 未知时为空字符串
 */
public class GSMInfo implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

    public String longitude = "";
    public String latitude = "";
    public String cid = "";
    public String lac = "";
}
