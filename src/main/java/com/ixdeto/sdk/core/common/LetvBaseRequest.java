/*
 * Base for requests whose HTTP response is parsed into an object and reported to the caller's
 * listeners. execute stores the URL parameters and wraps the caller's success and error listeners
 * in HttpCallback listeners that it registers on the parent. It then makes sure a request policy
 * is set and hands the request to HttpThreadManager. When a response succeeds, the subclass's
 * parseNetworkResponse decodes it, usually with the charset found by parseCharset.
 */
package com.ixdeto.sdk.core.common;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.HttpRequest;
import com.ixdeto.sdk.core.http.callback.HttpCallback;
import com.ixdeto.sdk.core.http.dispatch.HttpThreadManager;
import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.http.exception.NetworkDataException;
import com.ixdeto.sdk.core.http.policy.HttpRequestPolicy;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求的基类
 * 
 */
public abstract class LetvBaseRequest extends HttpRequest {

	private static final String TAG = LetvBaseRequest.class.getSimpleName();
	/**
	 * Set by execute before the request is dispatched, so getUrlParamsMap returns the current
	 * call's parameters while the request runs.
	 */
	private Map<String, String> mUrlParamsMap;

	protected Map<String, String> getUrlParamsMap() {
		return mUrlParamsMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureException {
		return null;
	}

	protected abstract Object parseNetworkResponse(HttpResponseEntity response) throws UnsupportedEncodingException;

	public abstract Object parser(Object response);

	protected LetvBaseRequest execute(final Map<String, String> urlParamsMap,
			final LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener, final LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
		mUrlParamsMap = urlParamsMap;
		// 给成功和错误回调的
		super.execute(new HttpCallback.OnSuccessListener() {

			@Override
			public void onSuccessResponse(HttpResponseEntity response) {

				// With no success listener the response is not parsed at all, so a decoding
				// failure is not reported to the error listener either.
				if (onLetvSuccessResponseListener != null) {
					try {
						// 解析
						Object parserResponse = parseNetworkResponse(response);
						onLetvSuccessResponseListener.onSuccess(parserResponse);
					} catch (UnsupportedEncodingException e) {
						if (onLetvErrorResponseListener != null) {
							onLetvErrorResponseListener.onError(new NetworkDataException(e, 1002));
						}
					}
				}
			}
		}, new HttpCallback.OnErrorListener() {

			@Override
			public void onErrorResponse(HttpException error) {
				if (onLetvErrorResponseListener != null) {
					onLetvErrorResponseListener.onError(error);
				}
			}
		});

		// If no policy was set, a default HttpRequestPolicy is installed, so the timeout getters
		// read its values instead of their 20000 fallback.
		HttpRequestPolicy requestPolicy = getRequestPolicy();
		if (requestPolicy == null) {
			requestPolicy = new HttpRequestPolicy();
		}

		setRequestPolicy(requestPolicy);
		// Dispatch comes last, after the listeners, parameters and policy are in place.
		HttpThreadManager.getInstance().execute(this);
		return this;
	}

	/**
	 * Reads the charset parameter after the media type, for example "text/html; charset=UTF-8"
	 * splits into "text/html" and "charset=UTF-8" and returns "UTF-8"; the key and parameter name
	 * must match exactly in case.
	 */
	protected String parseCharset(Map<String, String> headers) {
		if (headers != null) {
			String contentType = headers.get("Content-Type");
			if (contentType != null) {
				String[] params = contentType.split(";");
				if (params != null) {
					for (int i = 1; i < params.length; i++) {
						String[] pair = params[i].trim().split("=");
						if (pair.length == 2 && pair[0].equals("charset")) {
							return pair[1];
						}
					}
				}
			}
		}
		// Used when there are no headers, no Content-Type, or no charset parameter.
		return "ISO-8859-1";
	}
}
