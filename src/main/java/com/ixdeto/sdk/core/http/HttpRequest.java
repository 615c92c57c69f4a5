/*
 * Abstract HTTP request. Subclasses supply the method, URL, headers and body, and this class holds
 * the success and error listeners, the request policy and a delivered flag. execute here only
 * records the listeners, and postResponse and postError later call them if they are set. Timeouts
 * come from the policy, or fall back to 20000 when none is set. Parameters default to UTF-8 and
 * the accepted encoding defaults to identity.
 */
package com.ixdeto.sdk.core.http;

import com.ixdeto.sdk.core.http.callback.HttpCallback;
import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.http.policy.HttpRequestPolicy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 请求参数的封装，请求的相关细节
 */
public abstract class HttpRequest {
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	private static final String ENCODING_DEFAULT = "identity";
	private HttpCallback.OnSuccessListener mOnSuccessResponseListener;
	private HttpCallback.OnErrorListener mOnErrorResponseListener;
	private HttpRequestPolicy mRequestPolicy;
	/**
	 * Set by markDelivered and read by hasHadResponsePosted; nothing here resets it.
	 */
	private boolean mResponsePosted = false;

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	public abstract int getMethod();

	public abstract String getUrl() throws AuthFailureException;

	public abstract Map<String, String> getHeaders() throws AuthFailureException;

	public abstract String getBody() throws AuthFailureException, IOException;

	/**
	 * Final and does no I/O: it only stores the listeners that postResponse and postError call
	 * later.
	 */
	protected final void execute(HttpCallback.OnSuccessListener onSuccessResponselistener, HttpCallback.OnErrorListener onErrorResponseListener) {
		mOnSuccessResponseListener = onSuccessResponselistener;
		mOnErrorResponseListener = onErrorResponseListener;
	}

	protected HttpRequest setRequestPolicy(HttpRequestPolicy policy) {
		mRequestPolicy = policy;
		return this;
	}

	protected String getParamsEncoding() {
		return DEFAULT_PARAMS_ENCODING;
	}

	public String getBodyContentType() {
		// With the default encoding this yields "application/x-www-form-urlencoded;
		// charset=UTF-8".
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	public String getAcceptEncoding() {
		return ENCODING_DEFAULT;
	}

	/**
	 * Returns the stream unchanged; subclasses can override this to wrap it.
	 */
	public OutputStream getOutputStream(OutputStream outputStream) throws IOException {
		return outputStream;
	}

	public final int getConnectTimeoutMs() {
		// The fallback applies only while no policy is set; LetvBaseRequest always installs one
		// before it dispatches.
		return mRequestPolicy != null ? mRequestPolicy.getConnectTimeout() : 20000;
	}

	public final int getReadTimeoutMs() {
		return mRequestPolicy != null ? mRequestPolicy.getReadTimeout() : 20000;
	}

	public HttpRequestPolicy getRequestPolicy() {
		return mRequestPolicy;
	}

	public void markDelivered() {
		mResponsePosted = true;
	}

	public boolean hasHadResponsePosted() {
		return mResponsePosted;
	}

	public void postResponse(HttpResponseEntity response) {
		if (mOnSuccessResponseListener != null) {
			mOnSuccessResponseListener.onSuccessResponse(response);
		}
	}

	public void postError(HttpException exception) {
		if (mOnErrorResponseListener != null) {
			mOnErrorResponseListener.onErrorResponse(exception);
		}
	}
}
