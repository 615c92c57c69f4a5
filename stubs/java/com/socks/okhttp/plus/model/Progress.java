/*
 * Stand-in for OkHttpPlus's progress model (not served by any registry): bytes sent of the total.
 */
package com.socks.okhttp.plus.model;

public class Progress {

    private final long currentBytes;
    private final long totalBytes;
    private final boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    @Override
    public String toString() {
        return currentBytes + "/" + totalBytes + (finish ? " done" : "");
    }
}
