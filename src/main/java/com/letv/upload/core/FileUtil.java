/*
 * Writes upload debug records to the upload log under its fixed tag; the int overload turns the
 * code into text and calls the String one.
 */
package com.letv.upload.core;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.utils.LogUtils;

/**
 * 上传过程的调试记录
 */
public class FileUtil {

	public static void writeInFile(String tag, int code) {
		writeInFile(tag, String.valueOf(code));
	}

	public static void writeInFile(String tag, String text) {
		LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, tag, text);
	}
}
