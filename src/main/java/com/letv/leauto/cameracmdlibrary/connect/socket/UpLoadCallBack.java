/*
 * Upload callbacks: start, integer progress, failure and end, with no file name or path.
 */
package com.letv.leauto.cameracmdlibrary.connect.socket;

public abstract class UpLoadCallBack {
    public abstract void onStart();
    public abstract void onProgress(int p);
    public abstract void onFailure();
    public abstract void onEnd();

}
