package com.letv.lecloud.solar.http;

/**
 * 上传请求的应答信息
 */
public class ResponseInfo {
}
