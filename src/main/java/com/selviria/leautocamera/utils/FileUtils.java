package com.selviria.leautocamera.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the directory with all it holds. */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
