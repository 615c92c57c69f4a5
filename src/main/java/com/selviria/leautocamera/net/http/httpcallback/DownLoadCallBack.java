/*
 * Declares listener hooks for a download's lifecycle: low storage space, start, progress, success,
 * error, OkHttp call failure and cancellation.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import java.io.IOException;

import okhttp3.Call;

public interface DownLoadCallBack {
	public void onSdCardLackMemory(long remain,long total);
	public void onFailure(Call call, IOException e);
    public void onStart(long progress);

    public void onLoading(long progress,long total); 

    public void onSucceed();
    public void onError(IOException e);
    public void onCancel();
}
