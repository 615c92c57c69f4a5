/*
 * Abstract POST request that carries a body object for subclasses to turn into text in getBody.
 * Its execute stores that object before running the base execute. The response is decoded into a
 * String with the charset from parseCharset, and a missing response or missing data gives null.
 */
package com.ixdeto.sdk.core.common.request;

import com.ixdeto.sdk.core.common.LetvBaseRequest;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST请求
 * 
 */
public abstract class LetvPostRequest extends LetvBaseRequest {
	/**
	 * Any object type is accepted here; each subclass decides in getBody which types it can send.
	 */
	private Object mBodyContents;

	protected Object getBodyContents() {
		return mBodyContents;
	}

	public LetvBaseRequest execute(Object bodyContents, Map<String, String> urlParamsMap, LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener,
			LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
		// Must be stored before super.execute, because that call dispatches the request, and
		// getBody reads this field.
		mBodyContents = bodyContents;
		super.execute(urlParamsMap, onLetvSuccessResponseListener, onLetvErrorResponseListener);
		return this;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	protected Object parseNetworkResponse(HttpResponseEntity response) throws UnsupportedEncodingException {
		if (response == null || response.data == null) {
			return null;
		}
		return  new String(response.data, parseCharset(response.headers));
	}

}
