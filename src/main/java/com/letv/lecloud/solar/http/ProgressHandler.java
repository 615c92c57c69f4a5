/*
 * Progress callback with an index, a double percent and a long size.
 */
package com.letv.lecloud.solar.http;

public interface ProgressHandler {
    void onProgress(int index, double percent, long size);
}
