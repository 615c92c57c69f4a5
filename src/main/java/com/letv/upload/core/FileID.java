/*
 * Computes a content fingerprint for a file as a SHA-1 hex string together with the file's name
 * and size, returned by the static calc factory; the private constructor means instances come only
 * from calc. Files up to 524288 bytes are hashed in full. Larger files are hashed from eight
 * sampled regions plus the decimal length, so the cost stays bounded for any size. byte2hex turns
 * the digest into lowercase, two-digit-per-byte hex.
 */
package com.letv.upload.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileID
{
	private String name = null;
	private String id = null;
	private long size = -1;
	private static String encoding;

	public static String byte2hex(byte[] b)
	{
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++)
		{
			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes "ff" and byte
			// 10 becomes "a", which the next line pads to "0a".
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString().trim();
	}

	public static FileID calc(String filename) throws IOException,FileNotFoundException,NoSuchAlgorithmException
	{
		encoding = System.getProperty("file.encoding");
		FileID result = null;
		// Re-decodes the UTF-8 bytes of the name with the platform file.encoding; when that
		// property is UTF-8 the path is unchanged.
		File file = new File(new String(filename.getBytes("UTF-8"), encoding));
		if ((!file.exists()) || (filename == null) || (filename.equals("")))
		{
			// A missing file gives null instead of an exception, so callers must check the result.
			return result;
		}
		RandomAccessFile raf = null;
		FileInputStream in = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			if (file.length() <= 524288)
			{
				in = new FileInputStream(file);
				byte[] buf = new byte[524288];
				int counter = 0;
				// Stops when the whole file has been read or a read returns nothing.
				while (counter < file.length())
				{
					int iRet = in.read(buf);
					if (iRet <= 0)
					{
						break;
					}
					messagedigest.update(buf, 0, iRet);
					counter += iRet;
				}
			}
			else
			{
				// large files: hash 64K from each of 8 evenly spaced positions, plus the file length
				long average = 0;
				// average is the ceiling of length/8. A length of 1,000,001 gives 125,001, so
				// samples start at 0, 125001, and so on up to 875007.
				if (file.length() % 8 == 0)
				{
					average = file.length() / 8;
				}
				else
				{
					average = file.length() / 8 + 1;
				}
				raf = new RandomAccessFile(file, "r");
				byte[] buf = new byte[65536];
				for (int i = 0; i < 8; i++)
				{
					raf.seek(i * average);
					int counter = 0;
					// Reads continue until at least 64 KiB came from this position or end of file
					// is hit, so the last sample may be shorter.
					while (counter < 65536)
					{
						int iRet = raf.read(buf);
						if (iRet <= 0)
						{
							break;
						}
						messagedigest.update(buf, 0, iRet);
						counter += iRet;
					}
				}
				// Adding the decimal length means two files that match in every sampled region but
				// differ in size still get different ids.
				messagedigest.update(String.valueOf(file.length()).getBytes());
			}
			String hex = byte2hex(messagedigest.digest());
			result = new FileID();
			result.setName(file.getName());
			result.setSize(file.length());
			result.setId(hex);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Logged and rethrown; IOExceptions from reads are not caught and reach the caller
			// directly, with streams still closed by finally.
			throw e;
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Only one of the two streams is ever opened, depending on size, so each is closed
			// only if set.
			if (in != null)
			{
				in.close();
			}
			if (raf != null)
			{
				raf.close();
			}
		}
		return result;
	}

	private FileID()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
