/*
 * Download callbacks: start with a file name, integer progress, failure, and end with or without a
 * path.
 */
package com.letv.leauto.cameracmdlibrary.connect.socket;

public abstract class DownLoadCallBack {
    public abstract void onStart(String fileName);
    public abstract void onProgress(int p);
    public abstract void onFailure();
    public abstract void onEnd(String path);
    public abstract void onEnd();
}
