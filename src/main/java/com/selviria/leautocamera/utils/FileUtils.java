package com.selviria.leautocamera.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Deleting and zipping the phone's copies of camera files.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** Deletes the path, a file or a folder with all it holds. */
    public static void delFile(String path) {
        deleteDir(new File(path));
    }

    public static void cleanDirPath(String path) {
        deleteDir(new File(path));
    }

    /** Deletes the file, or the directory with all it holds. */
    public static void deleteDir(File dir) {
        com.ixdeto.sdk.pushstream.manager.util.FileUtils.deleteDirectory(dir);
    }

    /** Zips the files of srcDir into zipDir/name.zip; false, and no zip, when that fails. */
    public static boolean FilesToZip(String srcDir, String zipDir, String name) {
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return false;
        }
        byte[] buffer = new byte[8192];
        File zipFile = new File(zipDir, name + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Logger.e(TAG, "FilesToZip: " + e);
            zipFile.delete();
            return false;
        }
        return true;
    }
}
