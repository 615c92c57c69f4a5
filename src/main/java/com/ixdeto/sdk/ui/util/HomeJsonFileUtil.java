/*
 * Keeps two kinds of small on-disk caches: a JSON array of home menu entries and a set of named
 * .properties files in a logFile folder. Every path is chosen the same way: under the
 * external-storage root when Utils.isSdcardExist() is true, otherwise under an app-private
 * directory from Context.getDir, so the same name can point at different files as storage comes
 * and goes. File work runs in synchronized methods on one lazily created instance. The public
 * writePropertiesByFileName calls pass their work to WriteReportInfoTask on a single-thread
 * executor, which then calls the synchronized writePropertiesByFileNameOld overloads. Properties
 * files are read-modify-write: the whole file is loaded, updated, then stored back.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdeto.sdk.pushstream.manager.util.FileUtils;
import com.ixdeto.sdk.ui.bean.Menus;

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
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作文件工具类
 */
public class HomeJsonFileUtil {

    /**
     * Lazily created by getInstance; the synchronized methods all lock on this one object.
     */
    private static HomeJsonFileUtil instance = null;

    /**
     * The class-level lock stops two first callers from each building an instance.
     */
    public synchronized static HomeJsonFileUtil getInstance() {
        if (instance == null) {
            instance = new HomeJsonFileUtil();
        }
        return instance;
    }

    private HomeJsonFileUtil() {
    }

    /**
     * Checks the same path that writeHomeTypeList and readHomeTypeList use; any exception while
     * building the path yields false.
     */
    public synchronized boolean homeTypeFileExist(Context mContext) {
        try {
            File homeTypeFile = null;
            if (Utils.isSdcardExist()) {
                homeTypeFile = new File(LiveConstants.rootFolder + LiveConstants.homeFile + File.separator + "homeClassifyJson");
            } else {
                homeTypeFile = new File(mContext.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "homeClassifyJson");
            }
            return homeTypeFile.exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Replaces the whole cache file with menuList as given, creating parent folders and the file
     * if absent. Errors are printed and swallowed, so the caller gets no signal of failure. The
     * text should be a JSON array, since readHomeTypeList parses it as one.
     */
    public synchronized void writeHomeTypeList(Context mContext, String menuList) {
        File homeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + LiveConstants.homeFile + File.separator + "homeClassifyJson");

        } else {
            homeTypeFile = new File(mContext.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "homeClassifyJson");
        }
        if (!homeTypeFile.exists()) {
            homeTypeFile.getParentFile().mkdirs();
            try {
                homeTypeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PrintWriter printWrite = null;
        try {
            // PrintWriter truncates the file, so earlier content is not kept; the second close in
            // finally does nothing after the first.
            printWrite = new PrintWriter(homeTypeFile.getAbsoluteFile());
            printWrite.print(menuList);
            printWrite.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printWrite != null) {
                try {
                    printWrite.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, when the file is missing, empty, unreadable or not a JSON
     * array.
     */
    public synchronized ArrayList<Menus> readHomeTypeList(Context mContext) {
        ArrayList<Menus> mMenus = new ArrayList<Menus>();
        File homeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + LiveConstants.homeFile + File.separator + "homeClassifyJson");

        } else {
            homeTypeFile = new File(mContext.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "homeClassifyJson");
        }
        if (homeTypeFile.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(homeTypeFile.getAbsoluteFile()));
                String content;
                try {
                    while ((content = in.readLine()) != null) {
                        sb.append(content).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray jsonMenu = null;
            // Lines are joined and their newlines dropped before parsing, so an array split across
            // lines parses the same as one on a single line.
            String menuStringContent = sb.toString().replace("\n", "").trim();
            if (!TextUtils.isEmpty(menuStringContent)) {
                try {
                    jsonMenu = new JSONArray(menuStringContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (jsonMenu == null || jsonMenu.length() == 0) {
                return mMenus;
            }
            // Each element becomes one Menus, copying only the keys present: for [{"menuId":"1"}]
            // the list holds one Menus with menuId "1" and command and menuName unset. An element
            // that is not an object still adds an empty Menus, because the add sits outside the
            // try.
            for (int i = 0; i < jsonMenu.length(); i++) {
                Menus myMenu = new Menus();
                try {
                    JSONObject menuJson = jsonMenu.getJSONObject(i);
                    if (menuJson.has("command")) {
                        myMenu.setCommand(menuJson.getString("command"));
                    }
                    if (menuJson.has("menuId")) {
                        myMenu.setMenuId(menuJson.getString("menuId"));
                    }
                    if (menuJson.has("menuName")) {
                        myMenu.setMenuName(menuJson.getString("menuName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMenus.add(myMenu);
            }
        }
        return mMenus;
    }

    /**
     * Sets one key in <logFileName>.properties, creating the file if needed. With append true and
     * the key already present, the new value goes in front of the old one with a newline between:
     * old value x and new value y store y, a newline, then x. A null value is stored as an empty
     * string.
     */
    public synchronized void writePropertiesByFileNameOld(Context mContext, String logFileName,
                                                          String logKey, String logValue, boolean append) {
        File homeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            homeTypeFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!homeTypeFile.exists()) {
            homeTypeFile.getParentFile().mkdirs();
            try {
                homeTypeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Properties props = new Properties();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(homeTypeFile);
            props.load(in);
            if (append) {
                if (props.containsKey(logKey)) {
                    logValue += "\n" + props.getProperty(logKey);
                }
            }
            props.setProperty(logKey, toUtf8Code(logValue == null ? "" : logValue));
            // The output stream opens only after load has read the file, because opening it
            // truncates the file and would lose the entries about to be merged.
            out = new FileOutputStream(homeTypeFile);
            props.store(out, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
    }

    /**
     * Merges every map entry in one load and store, replacing keys that exist and keeping all
     * other keys; null values become empty strings.
     */
    public synchronized void writePropertiesByFileNameOld(Context mContext, String logFileName,
                                                          Map<String, String> logMap) {
        File homeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            homeTypeFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!homeTypeFile.exists()) {
            homeTypeFile.getParentFile().mkdirs();
            try {
                homeTypeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Properties props = new Properties();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(homeTypeFile);
            props.load(in);
            for (Map.Entry<String, String> entry : logMap.entrySet()) {
                if (entry.getValue() == null) {
                    props.setProperty(entry.getKey(), "");
                } else {
                    props.setProperty(entry.getKey(), toUtf8Code(entry.getValue()));
                }
            }
            out = new FileOutputStream(homeTypeFile);
            props.store(out, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
    }

    /**
     * Encodes to UTF-8 bytes and decodes them with the platform default charset, which on Android
     * is UTF-8, so the text normally comes back unchanged. Returns null only for null input, which
     * neither caller passes.
     */
    private String toUtf8Code(String logValue) {
        try {
            if (logValue != null) {
                return new String(logValue.toString().getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized void writeBakPropertiesByFileName(Context mContext, String logFileName,
                                                          Map<String, String> logMap) {

    }

    /**
     * Returns every key and value in the file as a map. A missing file is first created empty, so
     * the result is then an empty map; read errors leave it empty or partial.
     */
    public synchronized Map<String, String> readPropertiesByFileName(Context mContext, String logFileName) {
        Map<String, String> map = new HashMap<String, String>();
        File homeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            homeTypeFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!homeTypeFile.exists()) {
            homeTypeFile.getParentFile().mkdirs();
            try {
                homeTypeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(homeTypeFile);
            props.load(in);
            Enumeration<?> e = props.propertyNames();
            if (e.hasMoreElements()) {
                while (e.hasMoreElements()) {
                    String s = (String) e.nextElement();
                    map.put(s, props.getProperty(s));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(in);
        }
        return map;
    }

    /**
     * Copies the file to the new name rather than moving it, so the source stays in place. Any
     * existing target is deleted first, even when the source is missing; true comes back only when
     * the copy completes.
     */
    public synchronized boolean renamePropertiesByFileName(Context mContext, String logFileName,
                                                           String newLogFileName) {
        File homeTypeFile = null;
        File newHomeTypeFile = null;
        if (Utils.isSdcardExist()) {
            homeTypeFile = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator +
                    logFileName + ".properties");
            newHomeTypeFile = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator +
                    newLogFileName + ".properties");

        } else {
            homeTypeFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + logFileName + ".properties");
            newHomeTypeFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + newLogFileName + ".properties");
        }
        if (newHomeTypeFile.exists()) {
            newHomeTypeFile.delete();
        }
        if (homeTypeFile.exists()) {
            try {
                FileUtils.copyFile(homeTypeFile, newHomeTypeFile);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues a single-key write on the shared executor and returns at once. With a null key the
     * map is empty, so append mode writes nothing, while non-append mode still rewrites the file
     * with its existing entries.
     */
    public void writePropertiesByFileName(Context mContext, String logFileName,
                                          String logKey, String logValue, boolean append) {
        Map logMap = new HashMap<>();
        if (logKey != null) {
            logMap.put(logKey, logValue);
        }
        // The argument order must match the positional casts in WriteReportInfoTask: context, file
        // name, map, boolean.
        new WriteReportInfoTask().executeOnExecutor(executor, mContext, logFileName, logMap, append);
    }

    /**
     * Queues a merge of the whole map without append; a null or empty map is dropped without
     * touching the file.
     */
    public void writePropertiesByFileName(Context mContext, String logFileName, Map logMap) {
        if (logMap != null && logMap.size() > 0) {
            new WriteReportInfoTask().executeOnExecutor(executor, mContext, logFileName, logMap, false);
        }
    }

    /**
     * Deletes the whole logFileSuccess directory at the current storage location; fileName and
     * isAllDelete do not change which files go, and failures are ignored.
     */
    public synchronized void deletePropertiesByFileName(Context mContext, String fileName, boolean isAllDelete) {
        File file = null;
        if (Utils.isSdcardExist()) {
            file = new File(LiveConstants.rootFolder + File.separator + "logFileSuccess");
        } else {
            file = new File(mContext.getDir("logFileSuccess", Context.MODE_PRIVATE)
                    .getAbsolutePath());
        }
        if (file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks a backup properties name for fileName, without extension. If <fileName>_bak.properties
     * exists it returns fileName_bak. Otherwise it lists the logFile folder for names starting
     * with fileName_fault or fileName_bak and ending in .properties, and returns the most recently
     * modified one. With none found, or on any error, it returns an empty string.
     */
    public synchronized String getSecondProperties(Context mContext, String fileName) {
        String secondFileName = fileName + "_bak";
        File file = null;
        if (Utils.isSdcardExist()) {
            file = new File(LiveConstants.rootFolder + File.separator + "logFile" + File.separator + secondFileName + ".properties");
        } else {
            file = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + secondFileName + ".properties");
        }
        if (!file.exists()) {
            secondFileName = "";
            File tempFile = null;
            if (Utils.isSdcardExist()) {
                tempFile = new File(LiveConstants.rootFolder + File.separator + "logFile");
            } else {
                tempFile = new File(mContext.getDir("logFile", Context.MODE_PRIVATE)
                        .getAbsolutePath());
            }
            if (tempFile.exists() && tempFile.isDirectory()) {
                try {
                    File fileArr[] = tempFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return (filename.startsWith(fileName + "_fault") || filename.startsWith(fileName + "_bak")) && filename.endsWith(".properties");
                        }
                    });
                    if (fileArr != null && fileArr.length > 0) {
                        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
                        for (int i = 0; i < fileArr.length; i++) {
                            File tempFileInfo = fileArr[i];
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.name = tempFileInfo.getName();
                            fileInfo.path = tempFileInfo.getPath();
                            fileInfo.lastModified = tempFileInfo.lastModified();
                            fileList.add(fileInfo);
                        }
                        // FileComparator orders newest first, so index 0 is the latest: files
                        // modified at 100 and 200 sort as 200, then 100.
                        Collections.sort(fileList, new FileComparator());
                        if (fileList != null && fileList.size() > 0 && fileList.get(0) != null && fileList.get(0).name != null) {
                            secondFileName = fileList.get(0).name.replaceAll(".properties", "");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return secondFileName;
    }

    /**
     * Runs a queued write off the main thread. Params are cast by position, so a different order
     * or type throws ClassCastException in the background. Append mode does one load-modify-store
     * per entry, while non-append merges the map in a single pass.
     */
    class WriteReportInfoTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected String doInBackground(Object... params) {
            if (params != null) {
                Context mContext = (Context) params[0];
                String logFileName = (String) params[1];
                Map logMap = (Map) params[2];
                boolean append = (boolean) params[3];
                if (append) {
                    Iterator<Map.Entry<String, String>> it = logMap.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        writePropertiesByFileNameOld(mContext, logFileName, entry.getKey(), entry.getValue(), true);
                    }
                } else {
                    writePropertiesByFileNameOld(mContext, logFileName, logMap);
                }
            }
            return null;
        }
    }

    /**
     * One worker thread, so queued writes run one after another in the order submitted.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns -1 when the first file is newer, 1 when it is older and 0 on equal times, giving a
     * descending sort by lastModified.
     */
    public class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            return o1.lastModified == o2.lastModified ? 0 : (o1.lastModified < o2.lastModified ? 1 : -1);
        }
    }

    /**
     * Snapshot of a listed file's name, path and modification time, taken once so sorting reads
     * fixed values.
     */
    private class FileInfo {
        public String name;
        public String path;
        public long lastModified;
    }
}
