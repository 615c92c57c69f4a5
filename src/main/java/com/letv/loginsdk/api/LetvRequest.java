/*
 * Typed request entry point that inherits all builder and dispatch behaviour from VolleyRequest.
 */
package com.letv.loginsdk.api;

import com.letv.loginsdk.network.volley.VolleyRequest;

/**
 * 账号接口请求, clazz 为结果的类型
 */
public class LetvRequest<T> extends VolleyRequest<T> {

    public LetvRequest(Class<T> clazz) {
    }
}
