package com.ixdeto.sdk.core.http.exception;

/**
 * 认证失败
 */
public class AuthFailureException extends HttpException {
}
