/*
 * Copies one file's bytes into another in 8 KB chunks.
 */
package com.ixdeto.sdk.player.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制
 */
public class FileUtils {

    /**
     * An existing target file is overwritten. The nested finally blocks close the output, then the
     * input, even when the copy fails, and if the output cannot be opened, the input is still
     * closed.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The loop stops at end of file, when read returns -1; with a non-empty buffer a
                // file read does not return 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
