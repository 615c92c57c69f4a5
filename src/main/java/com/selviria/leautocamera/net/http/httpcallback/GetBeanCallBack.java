/*
 * Generic listener that receives either an OkHttp call failure or a response typed as T.
 */
package com.selviria.leautocamera.net.http.httpcallback;

import java.io.IOException;

import okhttp3.Call;

public interface GetBeanCallBack<T> {
    void onFailure(Call call, IOException e);

    void onResponse(T bean);
}
