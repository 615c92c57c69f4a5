/*
 * Stand-in for the com.file.zip zip reader (the Ant-style API: entry names in a given encoding),
 * which no registry serves. Hands the work on to java.util.zip.ZipFile.
 */
package com.file.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

public class ZipFile {
	private final java.util.zip.ZipFile zip;

	public ZipFile(File file, String encoding) throws IOException {
		zip = new java.util.zip.ZipFile(file, Charset.forName(encoding));
	}

	public Enumeration<ZipEntry> getEntries() {
		final Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
		return new Enumeration<ZipEntry>() {
			@Override
			public boolean hasMoreElements() {
				return entries.hasMoreElements();
			}

			@Override
			public ZipEntry nextElement() {
				return new ZipEntry(entries.nextElement());
			}
		};
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return zip.getInputStream(entry);
	}

	public void close() throws IOException {
		zip.close();
	}
}
