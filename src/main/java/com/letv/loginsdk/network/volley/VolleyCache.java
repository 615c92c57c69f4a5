/*
 * Receives the raw body of each successful request, keyed by its URL, once parsing has succeeded.
 */
package com.letv.loginsdk.network.volley;

/**
 * 请求结果缓存
 */
public interface VolleyCache {

    void put(String url, String data);
}
