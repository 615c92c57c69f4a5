package com.selviria.leautocamera.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on the phone's storage, and its room.
 */
public class SdCardUtils {

    /** The app's folder on the SD card when one is mounted, else its internal files folder. */
    public static String getSDCardRootPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /** Type 1: the bytes still free; any other: the storage's size. */
    public static long getSdSize(Context context, int type) {
        File root = new File(getSDCardRootPath(context));
        return type == 1 ? root.getUsableSpace() : root.getTotalSpace();
    }
}
