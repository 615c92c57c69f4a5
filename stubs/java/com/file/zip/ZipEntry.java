/*
 * Stand-in for the com.file.zip zip entry, which no registry serves: a java.util.zip.ZipEntry.
 */
package com.file.zip;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}
}
