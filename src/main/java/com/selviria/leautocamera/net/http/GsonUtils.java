/*
 * Every conversion here uses one shared Gson instance; Gson is thread-safe, so okhttp callback
 * threads may use it concurrently.
 */
package com.selviria.leautocamera.net.http;

import com.google.gson.Gson;

/**
 * 应用共用的 Gson
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getDefault() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
