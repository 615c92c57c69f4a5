package com.selviria.leautocamera.utils;

import android.content.Context;
import android.os.Environment;

public class SdCardUtils {

    /** The app's folder on the SD card when one is mounted, else its internal files folder. */
    public static String getSDCardRootPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
