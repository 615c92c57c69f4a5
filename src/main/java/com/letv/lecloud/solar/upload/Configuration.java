/*
 * Upload settings: a chunk size of 5242880 bytes (5 × 1024 × 1024), a query endpoint, an app key,
 * two timeouts and a retry limit.
 */
package com.letv.lecloud.solar.upload;

public class Configuration {
    // 5 MB per chunk
    public static final long DEFAULT_CHIP_SIZE = 5242880;
    public static final String QUERY_URI = "http://upload.example/uss/query";
    public final String appkey = "YOUR_APP_KEY";
    public int connectTimeout = 10;
    public int responseTimeout = 60;
    public int retryMax = 3;
}
