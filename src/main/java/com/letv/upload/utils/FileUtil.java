/*
 * Deletes a single file by absolute path, returning true only when File.delete succeeds;
 * directories, missing paths and exceptions all return false.
 */
package com.letv.upload.utils;

import java.io.File;

public class FileUtil {

	public static boolean delFile(String fileAbsolutePath) {
		boolean delState = false;
		try {
			File file = new File(fileAbsolutePath);
			if (file.isDirectory()) {// 如果是目录就do nothing

			} else if (file.exists()) {
				delState = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delState;
	}


}
