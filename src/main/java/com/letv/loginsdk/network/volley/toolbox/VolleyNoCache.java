/*
 * Cache that discards every body, so requests using it store nothing.
 */
package com.letv.loginsdk.network.volley.toolbox;

import com.letv.loginsdk.network.volley.VolleyCache;

/**
 * 不缓存任何结果
 */
public class VolleyNoCache implements VolleyCache {

    @Override
    public void put(String url, String data) {
    }
}
