/*
 * Null-safe file helpers: a null or empty path counts as missing for exists, and getFileName
 * returns null for it; otherwise getFileName returns the last path segment.
 */
package com.letv.upload.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * 文件是否存在
     */
    public static boolean exists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists();
        }
    }

    /**
     * 文件的全名 （xxx.mp4）
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File file = new File(filePath);
            return file.getName();
        }
    }
}
