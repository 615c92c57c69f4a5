/*
 * Listener for an upload: the raw OkHttp response, a call failure with any Exception, and progress
 * updates carried by a Progress model.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import com.socks.okhttp.plus.model.Progress;

import okhttp3.Call;
import okhttp3.Response;

public interface UpLoadCallBack {
	void onResponse(Call call, Response response);

	void onFailure(Call call, Exception exception);

	void onUIProgress(Progress progressModel);
}
