/*
 * Stand-in for the vendor's upgrade-component MD5 helper, which no registry serves. Hands the work
 * on to commons-codec.
 */
package com.letv.component.upgrade.utils;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the file, or null when it cannot be read.
	 */
	public static String fileMd5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return DigestUtils.md5Hex(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
