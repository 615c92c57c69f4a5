/*
 * Upload progress callback giving a double percent and an index, in the reverse order of
 * ProgressHandler's arguments.
 */
package com.letv.lecloud.solar.upload;

public interface UpProgressHandler {
    void onProgress(double percent, int index);
}
