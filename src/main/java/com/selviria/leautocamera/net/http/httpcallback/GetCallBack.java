/*
 * Listener for a GET request: OkHttp call failure, an untyped response object, or a string status
 * error.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import java.io.IOException;

import okhttp3.Call;

public interface GetCallBack {
	void onFailure(Call call, IOException e);

    void onResponse(Call call, Object o);

    void onError(String status);
}
