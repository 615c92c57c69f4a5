/*
 * Persists two kinds of data on local storage: a home menu list kept as a JSON array in one file,
 * and log entries kept in named .properties files under a logFile folder. Each path is rebuilt on
 * every call. It sits under LiveConstants.rootFolder when Utils.isSdcardExist() is true, and
 * otherwise under the app's private getDir folder, so a reader and a writer only see the same file
 * while that check gives the same answer. Callers reach the file methods through a lazily created
 * singleton, and those methods are synchronized on it. Log writes from writePropertiesByFileName
 * go through WriteReportInfoTask on a single-thread executor, so they run one at a time in
 * submission order without blocking the caller.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdeto.sdk.pushstream.manager.bean.Menus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonFileUtil {
	/**
	 * Created on the first getInstance call; the synchronized static method keeps two threads from
	 * building two instances.
	 */
	private static HomeJsonFileUtil instance = null;
	/**
	 * One worker thread shared by every task, so queued log writes run strictly in submission
	 * order and a later write to the same file sees the earlier one.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public synchronized static HomeJsonFileUtil getInstance() {
		if (instance == null) {
			instance = new HomeJsonFileUtil();
		}
		return instance;
	}

	private HomeJsonFileUtil() {
		super();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean homeTypeFileExist(Context context) {
		// Any exception while building the path, such as one from getDir, is swallowed and
		// reported as false.
		try {
			File file = null;
			if (Utils.isSdcardExist()) {
				file = new File(LiveConstants.rootFolder + "/" + "homeFile"
						+ File.separator + "homeClassifyJson");
			} else {
				file = new File(context.getDir("homeFile", Context.MODE_PRIVATE)
						.getAbsolutePath()
						+ "/homeClassifyJson");
			}
			if (file != null && file.exists()) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 将菜单字符串写入文件
	 * 
	 * @param context
	 * @param menuList
	 */
	public synchronized void writeHomeTypeList(Context context,
			String menuList) {
		File file = null;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + "/" + "homeFile"
					+ File.separator + "homeClassifyJson");
		} else {
			file = new File(context.getDir("homeFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ "/homeClassifyJson");
		}
		// Parent folders are made before createNewFile because the call fails without them; a
		// failure here is only printed, and the PrintWriter below then tries to create the file
		// itself.
		if (file != null && !file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		PrintWriter pw = null;
		try {
			// Opening the PrintWriter truncates old content, so each call replaces the whole menu
			// list; the text is written as given, with no check that it is valid JSON.
			pw = new PrintWriter(file.getAbsoluteFile());
			pw.print(menuList);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取json文件中的菜单信息
	 * 
	 * @param context
	 * @return
	 */
	public synchronized ArrayList<Menus> readHomeTypeList(Context context) {
		ArrayList<Menus> mMenus = new ArrayList<Menus>();
		File file = null;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + "/" + "homeFile"
					+ File.separator + "homeClassifyJson");
		} else {
			file = new File(context.getDir("homeFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ "/homeClassifyJson");
		}

		if (file != null && file.exists()) {
			BufferedReader reader = null;
			StringBuilder sb = new StringBuilder();
			try {
				reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
				String tempString = null;
				try {
					// Lines are rejoined with newlines here and the newlines are stripped again
					// before parsing, so the JSON may be spread over several lines.
					while ((tempString = reader.readLine()) != null) {
						sb.append(tempString);
						sb.append("\n");
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			JSONArray jsonMenu = null;
			// Blank or whitespace-only content leaves jsonMenu null and the method returns an
			// empty list; malformed JSON does the same after printing the error.
			String str = sb.toString().replace("\n", "");
			str = str.trim();
			if (!TextUtils.isEmpty(str)) {
				try {
					jsonMenu = new JSONArray(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jsonMenu != null && jsonMenu.length() != 0) {
				// One Menus is added per array index even when that element is not an object, so
				// such entries come back with unset fields; keys missing from an object are simply
				// skipped.
				for (int i = 0; i < jsonMenu.length(); i++) {
					Menus myMenu = new Menus();
					try {
						JSONObject menu = jsonMenu.getJSONObject(i);
						if (menu.has("command")) {
							myMenu.setCommand(menu.getString("command"));
						}
						if (menu.has("menuId")) {
							myMenu.setMenuId(menu.getString("menuId"));
						}
						if (menu.has("menuName")) {
							myMenu.setMenuName(menu.getString("menuName"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					mMenus.add(myMenu);
				}
			}
		}
		// Also empty, never null, when the file does not exist.
		return mMenus;
	}

	/*************************** 以下是对输出日志转为文件写入 ******************************/
	/**
	 * 动态日志写入properties文件
	 * 
	 * @param context
	 * @param fileName
	 *            文件名
	 * @param key
	 * @param value
	 * @param isAdditional 为true且key已存在时，新值加在旧值之前
	 */
	public synchronized void writePropertiesByFileNameOld(Context context,
			String fileName, String key, String value, boolean isAdditional) {
		// Loads the whole file, changes one key and stores every key back, so the file is fully
		// rewritten on each call; the file and its folders are created first when absent.
		File file = null;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + File.separator
					+ "logFile" + File.separator + fileName + ".properties");
		} else {
			file = new File(context.getDir("logFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator + fileName + ".properties");
		}
		if (file != null && !file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
			// With isAdditional the new value goes in front: an old value a and a new value b give
			// b, a newline, then a, so the newest entry reads first.
			if (isAdditional && props.containsKey(key)) {
				value = value + "\n" + props.getProperty(key);
			}
			// A null value is stored as an empty string.
			props.setProperty(key, toUtf8Code(value == null ? "" : value));
			OutputStream out = new FileOutputStream(file);
			// The utf-8 argument is only written as a comment line at the top of the file;
			// Properties.store on an OutputStream writes ISO-8859-1 and uses unicode escapes for
			// other characters.
			props.store(out, "utf-8");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将map中的键值写入日志properties文件
	 * 
	 * @param context
	 * @param fileName 日志文件名
	 * @param map 日志要写入的key，value
	 */
	public synchronized void writePropertiesByFileNameOld(Context context,
			String fileName, Map<String, String> map) {
		File file = null;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + File.separator
					+ "logFile" + File.separator + fileName + ".properties");
		} else {
			file = new File(context.getDir("logFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator + fileName + ".properties");
		}
		if (file != null && !file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
			// Keys from the map overwrite same-named keys in the file while other keys stay. Null
			// values become empty strings, and unlike the single-key form nothing is appended.
			for (Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					props.setProperty(entry.getKey(), "");
				} else {
					props.setProperty(entry.getKey(), toUtf8Code(entry.getValue()));
				}
			}
			OutputStream out = new FileOutputStream(file);
			props.store(out, "utf-8");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 转utf-8
	 * @param str
	 * @return
	 */
	private String toUtf8Code(String str){ 
		// Encodes to UTF-8 bytes, then decodes them with the platform default charset; null input
		// gives null, as does an encoding error.
		if(str!=null){ 
			try { 
				return new String(str.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			} 
		} 
			return null; 
	}
	
	public synchronized void writeBakPropertiesByFileName(Context context,
			String fileName, Map<String, String> map){
		
	}

	/**
	 * 读取properties文件中的全部键值
	 * 
	 * @param context
	 * @param fileName
	 * @return map
	 */
	public synchronized Map<String, String> readPropertiesByFileName(
			Context context, String fileName) {
		Map<String, String> map = new HashMap<String, String>();
		File file = null;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + File.separator
					+ "logFile" + File.separator + fileName + ".properties");
		} else {
			file = new File(context.getDir("logFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator + fileName + ".properties");
		}
		// Reading creates an empty file when none exists, so a first read returns an empty map and
		// leaves that file behind.
		if (file != null && !file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
			Enumeration<?> en = props.propertyNames();
			if (en.hasMoreElements()) {
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					String value = props.getProperty(key);
					map.put(key, value);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 将fileName复制为newFileName，成功返回true
	 * 
	 * @param context
	 * @param fileName
	 * @param newFileName
	 * @return boolean
	 */
	public synchronized boolean renamePropertiesByFileName(Context context,
			String fileName, String newFileName) {
		File file = null;
		File newFile = null;
		boolean result = false;
		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + File.separator
					+ "logFile" + File.separator + fileName + ".properties");
			newFile = new File(LiveConstants.rootFolder + File.separator
					+ "logFile" + File.separator + newFileName + ".properties");
		} else {
			file = new File(context.getDir("logFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator + fileName + ".properties");
			newFile = new File(context.getDir("logFile", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator + newFileName + ".properties");

		}
		// The target is deleted before the source is checked, so a missing source leaves no target
		// and returns false.
		if (newFile.exists()) {
			newFile.delete();
		}
		if (file != null && file.exists()) {
			try {
				// The source file is kept; only a copy is made.
				FileUtils.copyFile(file, newFile);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除整个logFileSuccess目录（fileName和b不参与判断）
	 * @param context
	 * @param fileName
	 * @param b
	 */
	public synchronized void deletePropertiesByFileName(Context context,
			String fileName, boolean b) {
		File file = null;

		if (Utils.isSdcardExist()) {
			file = new File(LiveConstants.rootFolder + File.separator
					+ "logFileSuccess");
		} else {
			file = new File(context.getDir("logFileSuccess",
					Context.MODE_PRIVATE).getAbsolutePath());
		}
		// Deletion errors are ignored, so the caller gets no sign of whether the folder is gone.
		if (file != null && file.exists()) {
			try {
				FileUtils.deleteDirectory(file);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 若fileName_bak不存在，返回logFile目录中以fileName_fault或fileName_bak开头的
	 * 最近修改的properties文件名（不含扩展名），没有则返回空串
	 * @param context
	 * @param fileName
	 */
	public synchronized String getSecondProperties(Context context,
			String fileName) {
		// 首先检查是否存在备份
		String oldFileName = fileName + "_bak";
		File oldPropertiesFile = null;
		if (Utils.isSdcardExist()) {
			oldPropertiesFile = new File(LiveConstants.rootFolder
					+ File.separator + "logFile" + File.separator
					+ oldFileName + ".properties");
		} else {
			oldPropertiesFile = new File(context.getDir("logFile",
					Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator + oldFileName + ".properties");
		}
		// When fileName_bak.properties exists, fileName_bak is returned as is, without scanning
		// the folder.
		if (oldPropertiesFile != null && !oldPropertiesFile.exists()) {
			oldFileName = "";
			File file = null;
			if (Utils.isSdcardExist()) {
				file = new File(LiveConstants.rootFolder + File.separator
						+ "logFile");
			} else {
				file = new File(context.getDir("logFile", Context.MODE_PRIVATE)
						.getAbsolutePath());
			}
			if (file != null && file.exists() && file.isDirectory()) {
				try {
					File[] files = file.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							// Prefix matching also accepts longer names that begin with these
							// prefixes, such as fileName_bak2 or fileName_fault_x.
							if ((filename.startsWith(fileName + "_fault") ||
									filename.startsWith(fileName + "_bak")) && filename.endsWith(".properties")) {
								return true;
							}
							return false;
						}
					});
					if (files != null && files.length > 0) {
						ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
						for (int i = 0; i < files.length; i++) {
							File f = files[i];
							FileInfo fileInfo = new FileInfo();
							fileInfo.name = f.getName();
							fileInfo.path = f.getPath();
							fileInfo.lastModified = f.lastModified();
							fileList.add(fileInfo);
						}
						// Newest first: for fileName_fault1 modified at 200 and fileName_bak2 at
						// 100, the result is fileName_fault1. Equal times keep listing order
						// because Collections.sort is stable.
						Collections.sort(fileList, new FileComparator());
						if (fileList != null && fileList.size() > 0
								&& fileList.get(0) != null
								&& fileList.get(0).name != null) {
							oldFileName = fileList.get(0).name.replaceAll(
									".properties", "");
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// Empty string when the folder is missing, nothing matches or listing throws.
		return oldFileName;
	}

	/************************* 各类日志写重用方法 ****************************/
	/**
	 * 异步写入单条日志
	 * @param context
	 * @param logFileName
	 * @param logKey
	 * @param logValue
	 * @param append 为true时新值加在已有值之前
	 */
	public void writePropertiesByFileName(Context context,
			String logFileName, String logKey, String logValue, boolean append) {
		// A null logKey leaves the map empty. In append mode the task then writes nothing;
		// otherwise it still creates or rewrites the file with no new keys.
		Map<String, String> logMap = new HashMap<String, String>();
		if (logKey != null) {
			logMap.put(logKey, logValue);
		}
		// Returns at once; the write happens later on the executor thread.
		new WriteReportInfoTask().executeOnExecutor(executor, context, logFileName, logMap, append);
	}
	
	public void writePropertiesByFileName(Context context,
			String logFileName, Map logMap) {
		// Null or empty maps are dropped without queuing a task. Keys and values are expected to
		// be strings, since the task hands them to methods typed Map<String, String>.
		if (logMap != null && logMap.size() > 0) {
			new WriteReportInfoTask().executeOnExecutor(executor, context, logFileName, logMap, false);
		}
	}
	
	/**
	 * Non-static inner class, so it calls the singleton's synchronized write methods. Arguments
	 * are passed by position as context, file name, map and append flag, in that order.
	 */
	class WriteReportInfoTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected String doInBackground(Object... key) {
			if (key != null) {
				Context mContext = (Context) key[0];
				String logFileName = (String) key[1];
				Map logMap = (Map) key[2];
				// Unboxing needs a non-null Boolean in the fourth slot.
				boolean append = (Boolean) key[3];
				// Append mode does a separate load-and-store pass for each entry, while the other
				// branch writes the whole map in one pass.
				if (append) {
	    			Iterator<Entry<String, String>> iter = logMap.entrySet().iterator();
	    			while(iter.hasNext()) {
	    				Map.Entry<String, String> entry = iter.next();
	    				writePropertiesByFileNameOld(mContext, logFileName, entry.getKey(),
	    						entry.getValue(), true);
	    			}
	    		} else {
	    			writePropertiesByFileNameOld(mContext, logFileName, logMap);
	    		}
			}
			return null;
		}
	}

	/**
	 * 按最后修改时间降序排列
	 *
	 */
	public class FileComparator implements Comparator<FileInfo> {
		/**
		 * Returns 1 when the first file is older, so sorting puts the most recently modified file
		 * first.
		 */
		public int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
			if (fileInfo1.lastModified < fileInfo2.lastModified) {
				return 1;
			} else if (fileInfo1.lastModified > fileInfo2.lastModified) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Holds the name, path and modification time read from each File, so the comparator compares
	 * stored times.
	 */
	private class FileInfo {
		public String path;
		public String name;
		public long lastModified;
	}

}
