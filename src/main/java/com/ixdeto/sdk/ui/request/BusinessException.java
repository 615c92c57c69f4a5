/*
 * An HttpException that carries a business error code, and defines two codes, 2000 and 2001.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.http.exception.HttpException;

public class BusinessException extends HttpException {

	public BusinessException(int errCode) {
		errorCode = errCode;
	}

	public static final int EXTERNAL_APP_LOGIN_ERROR = 2000;
	public static final int EXTERNAL_DATA_NULL_ERROR = 2001;
}
