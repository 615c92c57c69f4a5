package com.selviria.leautocamera.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folder on the phone's storage, and its room.
 */
public class SdCardUtils {

    public static String getSDCardRootPath(Context context) {
        File root = context.getExternalFilesDir(null);
        return (root != null ? root : context.getFilesDir()).getAbsolutePath();
    }

    /** Type 1: the bytes still free; any other: the storage's size. */
    public static long getSdSize(Context context, int type) {
        File root = new File(getSDCardRootPath(context));
        return type == 1 ? root.getUsableSpace() : root.getTotalSpace();
    }
}
