/*
 * A checked exception whose message is the upload server's error text.
 */
package com.letv.upload.core;

/**
 * 上传服务返回错误码
 */
public class UploadServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public UploadServerException(String message) {
		super(message);
	}
}
