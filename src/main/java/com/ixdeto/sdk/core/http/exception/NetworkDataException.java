/*
 * An HttpException subclass whose only constructor takes a cause and an error code.
 */
package com.ixdeto.sdk.core.http.exception;

/**
 * 返回数据错误
 */
public class NetworkDataException extends HttpException {

	public NetworkDataException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}
}
