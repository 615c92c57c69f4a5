/*
 * Two network-layer listener interfaces: one takes an HttpResponseEntity with body bytes and
 * headers, the other an HttpException with its error code.
 */
package com.ixdeto.sdk.core.http.callback;

import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;
import com.ixdeto.sdk.core.http.exception.HttpException;

/**
 * 网络层回调
 */
public class HttpCallback {

	public interface OnSuccessListener {
		void onSuccessResponse(HttpResponseEntity response);
	}

	public interface OnErrorListener {
		void onErrorResponse(HttpException error);
	}
}
