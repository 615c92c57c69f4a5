/*
 * Listener for a file upload's lifecycle: start with a total byte count, progress, finish, raw
 * response, call failure, cancellation, an error carrying an untyped response, and a timeout.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface UploadFileCallBack{
	public void onStart(long totalBytes);
	public void onLoading(long remainingBytes, long TotalBytes);
	public void onFinish();
	public void onFailure(Call call, IOException e);
	public void onResponse(Call call, Response response);
	public void onCancel();
	public void onError(Object response);
	public void onTimeOut();
}
