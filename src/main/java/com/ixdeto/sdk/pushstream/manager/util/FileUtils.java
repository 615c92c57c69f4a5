/*
 * Adds recursive directory deletion to the player's file utilities.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import java.io.File;

/**
 * 文件删除；复制与播放器的FileUtils相同
 */
public class FileUtils extends com.ixdeto.sdk.player.manager.util.FileUtils {

	/**
	 * 删除目录及其中的全部文件
	 */
	public static void deleteDirectory(File directory) {
		// listFiles is null when this is not a directory or on an I/O error; then only the final
		// delete is attempted.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		directory.delete();
	}
}
