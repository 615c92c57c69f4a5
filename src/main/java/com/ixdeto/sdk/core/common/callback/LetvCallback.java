/*
 * Two listener interfaces for a business-layer request: one receives a success object, the other
 * an HttpException.
 */
package com.ixdeto.sdk.core.common.callback;

import com.ixdeto.sdk.core.http.exception.HttpException;

/**
 * 业务层回调
 */
public class LetvCallback {

	public interface OnLetvSuccessListener {
		void onSuccess(Object response);
	}

	public interface OnLetvErrorListener {
		void onError(HttpException error);
	}
}
