/*
 * Finds an image cache folder on external storage, and reads, writes and deletes small text caches
 * kept as app-private files named by the caller.
 */
package com.letv.loginsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件工具类
 */
public class FileUtils {
	
	public static final String ROOT_FOLDER = "Letv/";
	private static final String IMAGE_CACHE_FOLDER = ROOT_FOLDER+"cache/pics/";
	private static final String IMAGE_CACHE_FOLDER_SMALL = "letv/cache/pics/";

	public static String getBitmapCachePath(Context mContext) {
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_CACHE_FOLDER);
		
		// If creating "Letv/cache/pics/" fails, it falls back to lowercase "letv/cache/pics/". The
		// fallback's mkdirs result is not checked, so the returned path may not exist.
		if(!dir.exists()) {
			boolean flag = dir.mkdirs();
			if(flag) {
				LogInfo.log("cachedir", "文件夹创建成功");
			}
			else {
				LogInfo.log("cachedir", "文件夹创建失败，改小写");
				dir = new File(Environment.getExternalStorageDirectory(), IMAGE_CACHE_FOLDER_SMALL);
				if(!dir.exists()) {
					dir.mkdirs();
				}
			}
		}
		
		return dir.getAbsolutePath();
	}
	
	public static String getApiFileCache(Context context, String name) {
		FileInputStream fis = null;
		String content = null;
		
		if(context != null && !TextUtils.isEmpty(name)) {
			try {
				fis = context.openFileInput(name);
				if(fis != null) {
					// available() is taken as the file size and a single read fills the buffer.
					// The bytes decode with the platform default charset, matching getBytes in
					// saveApiFileCache. Returns null when the file is missing or reading fails.
					int length = fis.available();
					byte [] buffer = new byte[length];
					fis.read(buffer);
					content = new String(buffer);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if(fis != null) {
    				try {
						fis.close();
					}
    				catch(Exception e) {
    					e.printStackTrace();
					}
				}
			}
		}
		
		return content;
	}
	
	public static boolean saveApiFileCache(Context context, String name, String content) {
		FileOutputStream fos = null;
		
		if(context != null && !TextUtils.isEmpty(name)) {
			String temp = BaseTypeUtils.ensureStringValidate(content);
			try {
				// MODE_PRIVATE replaces any existing file. It returns true only after the write
				// succeeds, and the finally block still closes the stream.
				fos = context.openFileOutput(name, Context.MODE_PRIVATE);
				fos.write(temp.getBytes());
				return true;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if(fos != null) {
    				try {
						fos.close();
					}
    				catch(Exception e) {
    					e.printStackTrace();
					}
				}
			}
		}
		
		return false;
	}
	
	public static void deleteApiFileCache(Context context, String name) {
		if(context != null && !TextUtils.isEmpty(name)) {
			context.deleteFile(name);
		}
	}
}
