/*
 * Works on the app's external cache directory: clearCacheFile deletes its top-level entries and
 * getExternalCacheString returns its path, or an empty string when there is no context or
 * directory.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;

import java.io.File;

public class FileManager {
	public static void clearCacheFile(Context context) {
		try {
			if(context != null){
				File file = context.getExternalCacheDir();
				if(file != null){
					File[] files = file.listFiles();
					if(files != null){
						for(File f : files){
							// File.delete does not remove non-empty subdirectories, and any failed
							// delete is ignored.
							f.delete();
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	public static String getExternalCacheString(Context context) {
		String result = "";
		if(context != null){
            File file = context.getExternalCacheDir();
			if(file != null){
				result = file.getPath();
			}
		}
		return result;
	}
}
