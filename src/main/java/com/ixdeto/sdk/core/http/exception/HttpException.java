/*
 * A checked exception that carries an int error code; the constructors that take no code leave it
 * at 0. HttpThreadManager uses the code to decide which failures to retry.
 */
package com.ixdeto.sdk.core.http.exception;

/**
 * 请求错误，errorCode见 1001-1008
 */
public class HttpException extends Exception {

	protected int errorCode;

	public HttpException() {
	}

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public HttpException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
