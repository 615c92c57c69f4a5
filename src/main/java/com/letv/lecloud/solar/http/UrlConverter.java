/*
 * Single-method hook that turns one URL string into another.
 */
package com.letv.lecloud.solar.http;

public interface UrlConverter {
    String convert(String url);
}
