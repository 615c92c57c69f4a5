/*
 * Blocking HTTP helpers for the upload. doPOSTReal streams one chunk of a file on disk as a POST
 * body, doPOST sends a byte array already in memory, and doGet fetches a text response. The chunk
 * position travels as chip, fstart and fstop query parameters appended with '&', so the given url
 * must already carry a query. hcMap holds the open connection of each doPOSTReal in progress,
 * keyed by file name, and drops it when that call ends. The static code and json are overwritten
 * by each parsed doPOSTReal response and shared by all callers.
 */
package com.letv.upload.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpOpt
{
	/**
	 * Holds the "code" field of the last doPOSTReal response; it is -1 until one is parsed, and
	 * optInt makes it 0 when the field is absent.
	 */
	public static int code = -1;
	public static JSONObject json = null;
	/**
	 * 按文件名保存正在上传的连接
	 */
	public static Map<String, HttpURLConnection> hcMap = new HashMap<String, HttpURLConnection>();

	/**
	 * filechip is 1-based, and chipsize and totalsize are in bytes; mUploadedData must not be
	 * null, since it is called on every read.
	 */
	public static String doPOSTReal(String url, String filename, long filechip, long chipsize,
			long totalsize,UploadedData mUploadedData,String taskid) throws NullPointerException, IOException
	{
		if ((url == null) || (url.equals("")))
		{
			throw new NullPointerException("url is not set");
		}
		String encoding = System.getProperty("file.encoding");
		File f = new File(new String(filename.getBytes("UTF-8"), encoding));
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		// With chipsize 1,000,000, totalsize 2,500,000 and chip 3, nend is capped at 2,500,000,
		// nbegin is 2,000,000 and nsize is 500,000.
		long nend = ((filechip * chipsize) <= totalsize) ? filechip * chipsize
				: totalsize;
		long nbegin = chipsize * (filechip - 1);

		// The int cast means a chunk must fit in int range.
		int nsize = (int) (nend - nbegin);
		// Decremented after nsize is taken so fstop is the inclusive last byte offset, 2,499,999
		// in the example above.
		nend--;
		String strRet = null;
		StringBuilder content = new StringBuilder();
		StringBuilder furl = new StringBuilder(url);
		OutputStream outStrm = null;
		InputStream in = null;
		BufferedReader reader = null;
		furl.append("&chip=" + String.valueOf(filechip));
		furl.append("&fstart=" + String.valueOf(nbegin));
		furl.append("&fstop=" + String.valueOf(nend));
		URL target = new URL(furl.toString());
		Log.i("newLoad","upload--->request:"+furl);
		// The file is opened and the connection created before the try, so a missing file or a bad
		// URL throws to the caller instead of returning null.
		HttpURLConnection httpURLConn = (HttpURLConnection) target.openConnection();
		
		//save httpURLConn under its file name
		if (hcMap.containsKey(filename)) {
			hcMap.remove(filename);
		}
		// An earlier entry under the same file name is replaced, so the map keeps at most one
		// connection per name.
		hcMap.put(filename, httpURLConn);
		Log.i("newLoad","hcMap.put("+filename+", httpURLConn)");
		
		try
		{
			httpURLConn.setDoOutput(true);
			httpURLConn.setRequestMethod("POST");
			httpURLConn.setRequestProperty("User-Agent", "Android Upload");
			httpURLConn.setConnectTimeout(10000);
			httpURLConn.setReadTimeout(10000);
			httpURLConn.setRequestProperty("Content-Type", "application/octet-stream");
			httpURLConn.setRequestProperty("Content-Length", nsize + "");
			httpURLConn.setRequestProperty("Accept", "*/*");
			httpURLConn.connect();
			outStrm = httpURLConn.getOutputStream();
			byte[] buf = new byte[1024];

			int counter = 0;
			raf.seek(nbegin);
			while (counter < nsize)
			{
				int iRet = raf.read(buf);
				if (iRet <= 0)
				{
					break;
				}
				outStrm.write(buf, 0, iRet);
				counter += iRet;
				// Reports the bytes sent so far in this chunk only, not in the whole file; after
				// three full 1 KiB reads it is 3072.
				mUploadedData.uploadedData(counter);
			}
			
			outStrm.flush();
			outStrm.close();
			outStrm = null;
			raf.close();
			in = httpURLConn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String temp = null;
			while ((temp = reader.readLine()) != null)
			{
				content.append(temp);
			}
			strRet = content.toString();
			Log.i("newLoad","upload--->response:"+strRet);
			// The response must be a JSON object; parse failure lands in the catch below and the
			// method returns null without updating code.
			json = new JSONObject(strRet);
			code = json.optInt("code");
			if (in != null)
			{
				in.close();
			}
		}
		catch (Throwable e)
		{
			// Every Throwable here is swallowed and turned into a null result; only failures
			// before the try or inside finally reach the caller.
			strRet = null;
			if (e == null) {
                throw new IOException();
            }
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
			if (in != null)
			{
				in.close();
			}
			if (outStrm != null)
			{
				outStrm.close();
			}
			raf.close();
			httpURLConn.disconnect();
			if (filename != null) {
				// Removing the entry after disconnect keeps hcMap limited to uploads still in
				// progress.
				if (hcMap.containsKey(filename)) {
					hcMap.remove(filename);
					Log.i("newLoad","hcMap.remove("+filename+")");
				}
			}
		}

		return strRet;
	}
	
	/**
	 * The caller supplies nbegin and nend directly. Unlike doPOSTReal, this leaves hcMap, code and
	 * json untouched and reports no progress.
	 */
	public static String doPOST(String url, byte[] buf, long filechip, long nbegin, long nend) throws NullPointerException, IOException
	{
		if ((url == null) || (url.equals("")))
		{
			throw new NullPointerException("url is not set");
		}
		String strRet = null;
		StringBuilder content = new StringBuilder();
		StringBuilder furl = new StringBuilder(url);
		OutputStream outStrm = null;
		InputStream in = null;
		BufferedReader reader = null;
		HttpURLConnection httpURLConn = null;

		furl.append("&chip=" + String.valueOf(filechip));
		furl.append("&fstart=" + String.valueOf(nbegin));
		furl.append("&fstop=" + String.valueOf(nend));

		try
		{
			URL target = new URL(furl.toString());
			httpURLConn = (HttpURLConnection) target.openConnection();
			httpURLConn.setDoOutput(true);
			httpURLConn.setRequestMethod("POST");
			httpURLConn.setRequestProperty("User-Agent", "Android Upload");
			httpURLConn.setConnectTimeout(10000);
			httpURLConn.setReadTimeout(10000);
			httpURLConn.setRequestProperty("Content-Type", "application/octet-stream");
			httpURLConn.setRequestProperty("Content-Length", buf.length + "");
			httpURLConn.setRequestProperty("Accept", "*/*");
			httpURLConn.connect();
			outStrm = httpURLConn.getOutputStream();
			// The whole array is written in one call, matching the Content-Length of buf.length.
			outStrm.write(buf);
			outStrm.flush();
			outStrm.close();
			outStrm = null;
			in = httpURLConn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String temp = null;
			while ((temp = reader.readLine()) != null)
			{
				content.append(temp);
			}
			strRet = content.toString();
		}
		catch (Exception e)
		{
			// Any failure, including a non-2xx response surfaced by getInputStream, yields null.
			strRet = null;
			e.printStackTrace();
		}finally{
			if (reader != null)
			{
				reader.close();
				reader = null;
			}
			if (in != null)
			{
				in.close();
				in = null;
			}
			if (outStrm != null)
			{
				outStrm.close();
				outStrm = null;
			}
			if (httpURLConn != null) {
				httpURLConn.disconnect();
				httpURLConn = null;
			}
			
		}
		return strRet;
	}
	/**
	 * Returns the body, or null on any Exception.
	 */
	public static String doGet(String url) throws NullPointerException, IOException
	{
		if ((url == null) || (url.equals("")))
		{
			throw new NullPointerException("url is not set");
		}

		String strRet = null;
		StringBuilder content = new StringBuilder();
		InputStream in = null;
		BufferedReader reader = null;
		HttpURLConnection httpURLConn = null;
		
		try
		{
			URL target = new URL(url);
			httpURLConn = (HttpURLConnection) target.openConnection();
			httpURLConn.setDoOutput(false);
			httpURLConn.setRequestMethod("GET");
			httpURLConn.setRequestProperty("User-Agent", "Android Upload");
			httpURLConn.setConnectTimeout(10000);
			httpURLConn.setReadTimeout(10000);
			httpURLConn.connect();
			in = httpURLConn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String temp = null;
			while ((temp = reader.readLine()) != null)
			{
				// readLine strips line breaks, so the returned body has its lines joined with no
				// separator.
				content.append(temp);
			}
			strRet = content.toString();
		}
		catch (Exception e)
		{
			strRet = null;
			e.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
				reader = null;
			}
			if (in != null)
			{
				in.close();
				in = null;
			}
			if (httpURLConn != null) {
				httpURLConn.disconnect();
				httpURLConn = null;
			}
		}
		return strRet;
	}
	/**
	 * Callback for doPOSTReal progress, called after each buffer is written with the running byte
	 * count for the current chunk.
	 */
	public interface UploadedData
	{
		//方法用来返回已上传video的大小，以便给调用者显示进度。
		public void uploadedData(long data);
	}
}
