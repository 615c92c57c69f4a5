package com.letv.loginsdk.bean;

/**
 * 请求结果的附带信息
 */
public class DataHull {

    /** 失败原因, 成功时为空 */
    public String message;
}
