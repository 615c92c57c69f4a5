/*
 * Single callback for a request: result is non-null only when state is SUCCESS, and hull.message
 * holds the failure text when there is one.
 */
package com.letv.loginsdk.network.volley.toolbox;

import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;

/**
 * 请求回调, 在主线程执行
 */
public abstract class SimpleResponse<T> {

    public abstract void onNetworkResponse(VolleyRequest<T> request, T result, DataHull hull, VolleyResponse.NetworkResponseState state);
}
