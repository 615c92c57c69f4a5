/*
 * Turns a JSON string into a request body in one call: compressed, then text-encoded.
 */
package com.ixdeto.sdk.core.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

	/**
	 * CMD请求体：gzip压缩UTF-8的json，再Base64(NO_WRAP)编码，返回ASCII字节
	 */
	public static byte[] gzipAndEncryptBody(String json) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(json.getBytes("UTF-8"));
		// close() finishes the gzip stream and writes its trailer; reading the bytes before this
		// would give a truncated stream.
		gzip.close();
		return Base64.encode(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
