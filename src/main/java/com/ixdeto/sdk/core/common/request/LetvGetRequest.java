/*
 * Abstract GET request that sends no body and decodes the response bytes into a String using the
 * charset from parseCharset. execute is overridden only to make the base method public, and it
 * passes the arguments through unchanged.
 */
package com.ixdeto.sdk.core.common.request;

import com.ixdeto.sdk.core.common.LetvBaseRequest;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET请求的封装
 * 注意要把url和要拼接的参数url封装好
 * 
 */
public abstract class LetvGetRequest extends LetvBaseRequest {

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	protected Object parseNetworkResponse(HttpResponseEntity response) throws UnsupportedEncodingException {
		// Stays null when the response or its data is missing, so the success listener then
		// receives null.
		String parseString = null;
		if (response != null && response.data != null) {
			parseString =  new String(response.data, parseCharset(response.headers));
		}
		return parseString;
	}
	
	@Override
	public LetvBaseRequest execute(Map<String, String> urlParamsMap, LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener,
			LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
		return super.execute(urlParamsMap, onLetvSuccessResponseListener, onLetvErrorResponseListener);
	}
}
