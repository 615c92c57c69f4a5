/*
 * Carries a successful reply from perform to the request: the body bytes and one value per header
 * name.
 */
package com.ixdeto.sdk.core.http.dispatch.handler;

import java.util.Map;

/**
 * 请求结果：响应体（空响应为null）和响应头（名字不分大小写）
 */
public class HttpResponseEntity {
	public final byte[] data;
	public final Map<String, String> headers;

	public HttpResponseEntity(byte[] data, Map<String, String> headers) {
		this.data = data;
		this.headers = headers;
	}
}
