/*
 * Request settings fixed at construction: connect timeout, retry count and read timeout. The
 * no-argument form sets both timeouts to 20000 and the retries to zero. In HttpThreadManager the
 * retry count applies to timeout errors only.
 */
package com.ixdeto.sdk.core.http.policy;

/**
 * 请求策略：连接超时、超时重试次数、读取超时
 */
public class HttpRequestPolicy {
	private static final int DEFAULT_TIMEOUT_MS = 20000;
	private static final int DEFAULT_RETRY_COUNT = 0;

	private final int mConnectTimeout;
	private final int mRetryCount;
	private final int mReadTimeout;

	public HttpRequestPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_RETRY_COUNT, DEFAULT_TIMEOUT_MS);
	}

	public HttpRequestPolicy(int connectTimeout, int retryCount, int readTimeout) {
		mConnectTimeout = connectTimeout;
		mRetryCount = retryCount;
		mReadTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return mConnectTimeout;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public int getReadTimeout() {
		return mReadTimeout;
	}
}
