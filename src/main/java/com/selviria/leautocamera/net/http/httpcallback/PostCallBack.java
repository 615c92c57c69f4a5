/*
 * Listener for a POST request: OkHttp call failure, the raw OkHttp response, or an integer status
 * error.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface PostCallBack {
	void onFailure(Call call, IOException e);

	void onResponse(Call call, Response response);

	void onError(int status);
}
