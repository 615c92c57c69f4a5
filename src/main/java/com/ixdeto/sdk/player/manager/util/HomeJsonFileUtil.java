/*
 * Stores two kinds of on-device data: the home menu list as a raw JSON text file, and key/value
 * log records in .properties files under a log folder, with a second folder that receives finished
 * copies. Every path is rebuilt on each call from Utils.isSdcardExist(): under
 * Constants.rootFolder when it returns true, otherwise under the app-private directory from
 * Context.getDir, so data written under one branch is not seen under the other. Callers reach the
 * code through a lazily created singleton whose file methods are synchronized on that one
 * instance, so read-modify-write cycles on a properties file don't interleave. writeAsync hands
 * the same writes to WriteReportInfoTask on Constants.executor, where they take the same lock.
 */
package com.ixdeto.sdk.player.manager.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdeto.sdk.player.manager.bean.Menus;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonFileUtil {


    /**
     * Created on the first getInstance call; with the private constructor this stays the only
     * instance in the process, which is what makes the synchronized methods share one lock.
     */
    private static HomeJsonFileUtil instance = null;

    public static synchronized HomeJsonFileUtil getInstance() {
        if (instance == null) {
            instance = new HomeJsonFileUtil();
        }
        return instance;
    }

    private HomeJsonFileUtil() {
    }
    public synchronized boolean homeTypeFileExist(Context context) {
        // Looks only at the file under the root chosen right now; any exception while building the
        // path, for example from getDir, is swallowed and reported as false.
        boolean isHas = false;
        File file;
        try {
            if (Utils.isSdcardExist()) {
                file = new File(Constants.rootFolder + "/homeFile" + File.separator + "homeClassifyJson");
            } else {
                file = new File(context.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/homeClassifyJson");
            }
            if (file.exists()) {
                isHas = true;
            }
        }catch (Exception ignored){}

        return isHas;
    }

    /**
     * to write the home menu list
     *
     * @param context  context
     * @param menuList it must be json string for menuBeans
     */
    public synchronized void writeHomeTypeList(Context context, String menuList) {
        // Overwrites the whole file with menuList exactly as given, without checking it;
        // readHomeTypeList later needs it to parse as a JSON array of objects, or it returns an
        // empty list.
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + "/homeFile" + File.separator + "homeClassifyJson");
        } else {
            file = new File(context.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/homeClassifyJson");
        }
        // Creates the parent folder and an empty file first; a failure here is only printed, and
        // the PrintWriter below then throws FileNotFoundException, which is also only printed.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        PrintWriter pw = null;
        try {
            // A PrintWriter on a File truncates earlier content and uses the platform default
            // charset; the close in finally covers the path where print or the constructor throws.
            pw = new PrintWriter(file.getAbsoluteFile());
            pw.print(menuList);
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * to read the home menu list
     *
     * @param context context
     * @return menus parsed from the stored json string, empty if nothing is stored
     */
    public synchronized ArrayList<Menus> readHomeTypeList(Context context) {
        // Starts empty so every failure path (no file, unreadable file, blank or invalid JSON)
        // returns an empty list rather than null.
        ArrayList<Menus> menus = new ArrayList<>();
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + "/homeFile" + File.separator + "homeClassifyJson");
        } else {
            file = new File(context.getDir("homeFile", Context.MODE_PRIVATE).getAbsolutePath() + "/homeClassifyJson");
        }
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
                String line;
                try {
                    // Lines are rejoined with newlines here, but all of them are stripped again
                    // before parsing.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONArray jsonArray = null;
            // Removing every newline also removes any inside JSON string values, so a menuName
            // written across lines comes back joined; trim drops surrounding whitespace so a blank
            // file counts as empty.
            String content = sb.toString().replace("\n", "").trim();
            if (!TextUtils.isEmpty(content)) {
                try {
                    jsonArray = new JSONArray(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonArray != null && jsonArray.length() != 0) {
                // Each array element yields one Menus, in array order; a key missing from the
                // object leaves that field unset.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Menus menu = new Menus();
                    // If an element is not a JSON object or reading a field throws, the exception
                    // is printed and a Menus with whatever fields were already set is still added,
                    // so the list length equals the array length. Example: [{"menuId":"1"},5]
                    // gives two entries, the second with no fields set.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("command")) {
                            menu.setCommand(jsonObject.getString("command"));
                        }
                        if (jsonObject.has("menuId")) {
                            menu.setMenuId(jsonObject.getString("menuId"));
                        }
                        if (jsonObject.has("menuName")) {
                            menu.setMenuName(jsonObject.getString("menuName"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    menus.add(menu);
                }
            }
        }
        return menus;
    }

    /**
     * to write log
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @param logKey      you want to storage log message string
     * @param logValue    attach value for logKey
     * @param isAppend    true is append not rewrite the record that and before.
     */
    public synchronized void writePropertiesByFileName(Context context, String logFileName, String logKey, String logValue, boolean isAppend) {
        // Log files live at logFile/<logFileName>.properties under the selected root; the folder
        // and an empty file are created if missing so the load below has something to read.
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Loads the whole file, changes one key and stores everything back, so other keys survive;
        // the lock on this instance keeps two such cycles from overlapping.
        java.util.Properties properties = new java.util.Properties();
        try {
            InputStream is = new FileInputStream(file);
            properties.load(is);
            is.close();

            // In append mode an existing value gets the new one added after a newline, e.g. stored
            // x plus y becomes x\ny, which Properties writes escaped on one line; without append,
            // or for a new key, the value is replaced.
            if (isAppend && properties.containsKey(logKey)) {
                logValue = properties.getProperty(logKey) + "\n" + logValue;
            }

            // A null value is stored as an empty string because Properties.setProperty rejects
            // null.
            properties.setProperty(logKey, toUtf8Code(logValue != null ? logValue : ""));
            OutputStream os = new FileOutputStream(file);
            properties.store(os, "utf-8");
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to write log
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @param hashMap     you want to storage log message string
     */
    public synchronized void writePropertiesByFileName(Context context, String logFileName, Map<String, String> hashMap) {
        // Same read-merge-store cycle as the single-key version but for every entry of hashMap at
        // once; values always replace stored ones, and keys absent from hashMap keep their stored
        // values.
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        java.util.Properties properties = new java.util.Properties();
        try {
            InputStream is = new FileInputStream(file);
            properties.load(is);
            is.close();

            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                // Null values become empty strings because Properties cannot hold null.
                if (entry.getValue() == null) {
                    properties.setProperty(entry.getKey(), "");
                } else {
                    properties.setProperty(entry.getKey(), toUtf8Code(entry.getValue()));
                }
            }

            OutputStream os = new FileOutputStream(file);
            properties.store(os, "utf-8");
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes content as UTF-8 bytes and builds a new String from them with the platform default
     * charset; null input gives null, which the callers avoid by mapping null to an empty string
     * first.
     */
    private String toUtf8Code(String content) {
        if (content != null) {
            try {
                return new String(content.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * to write completed log file
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @param hashMap     you want to storage log message string
     */
    public synchronized void writeBakPropertiesByFileName(Context context, String logFileName, Map<String, String> hashMap) {
        // Same merge as the map version of writePropertiesByFileName, but into logFileSuccess, the
        // folder deletePropertiesByFileName moves or copies finished files to.
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFileSuccess" + File.separator + logFileName + ".properties");
        } else {
            file = new File(context.getDir("logFileSuccess", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        java.util.Properties properties = new java.util.Properties();
        try {
            InputStream is = new FileInputStream(file);
            properties.load(is);
            is.close();

            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                if (entry.getValue() == null) {
                    properties.setProperty(entry.getKey(), "");
                } else {
                    properties.setProperty(entry.getKey(), toUtf8Code(entry.getValue()));
                }
            }
            OutputStream os = new FileOutputStream(file);
            properties.store(os, "utf-8");
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to read log
     *
     * @param context     context
     * @param logFileName filename you want storage
     */
    public synchronized Map<String,String> readPropertiesByFileName(Context context, String logFileName) {
        // Returns every key and value of logFile/<logFileName>.properties in a new map; a missing
        // file is created empty first, so reading has the side effect of creating the file and
        // folder, and an empty or unreadable file gives an empty map.
        Map<String,String> map = new HashMap<>();
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Properties properties = new Properties();
        try {
            InputStream is = new FileInputStream(file);
            properties.load(is);
            is.close();
            Enumeration<?> en = properties.propertyNames();
            if (en.hasMoreElements()) {
                while (en.hasMoreElements()) {
                    String str = (String) en.nextElement();
                    map.put(str,properties.getProperty(str));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * to rename log file
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @return result  true stands renamed
     */
    public synchronized boolean renamePropertiesByFileName(Context context, String logFileName,String newLogFileName) {
        // Copies rather than moves, so the source stays in place; an existing target is deleted
        // first. Returns true only if the source exists and FileUtils.copyFile does not throw
        // IOException.
        boolean result = false;
        File file;
        File newfile;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
            newfile = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + newLogFileName + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
            newfile = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + newLogFileName + ".properties");
        }
        if (newfile.exists()) {
            newfile.delete();
        }
        if (file.exists()) {
            try {
                FileUtils.copyFile(file, newfile);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * to delete log file
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @return result  true stands finished
     */
    public synchronized boolean deletePropertiesByFileName(Context context, String logFileName, boolean needDelete) {
        // Retires a log file into logFileSuccess under its name plus the current time in
        // milliseconds, so report becomes report_<millis>.properties and repeated calls don't
        // collide except within the same millisecond.
        boolean result = false;
        File file;
        File newfile;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + logFileName + ".properties");
            newfile = new File(Constants.rootFolder + File.separator + "logFileSuccess" + File.separator + logFileName + "_" + System.currentTimeMillis() + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + ".properties");
            newfile = new File(context.getDir("logFileSuccess", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + logFileName + "_" + System.currentTimeMillis() + ".properties");
        }
        // A target with the same name is deleted first; otherwise its folder is created so
        // renameTo or the copy has somewhere to write.
        if (newfile.exists()) {
            newfile.delete();
        } else {
            newfile.getParentFile().mkdirs();
        }
        if (file.exists()) {
            try {
                // With needDelete the file is moved and the result is whatever renameTo reports,
                // which can be false without any exception; otherwise it is copied and the
                // original stays in logFile.
                if (needDelete) {
                    result = file.renameTo(newfile);
                } else {
                    FileUtils.copyFile(file, newfile);
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * to obtain the second ProgressFile object Name
     *
     * @param context     context
     * @param logFileName filename you want storage
     * @return result  if success return fileName else return ""
     */
    public synchronized String getSecondProperties(Context context, String logFileName) {
        // Looks first for the fixed name <logFileName>_bak; if that file exists this name is
        // returned at once, without scanning the folder.
        String result = logFileName + "_bak";
        File file;
        if (Utils.isSdcardExist()) {
            file = new File(Constants.rootFolder + File.separator + "logFile" + File.separator + result + ".properties");
        } else {
            file = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + result + ".properties");
        }
        if (!file.exists()) {
            // Otherwise the result falls back to an empty string and the log folder is scanned for
            // the newest matching file.
            result = "";
            File folder;
            if (Utils.isSdcardExist()) {
                folder = new File(Constants.rootFolder + File.separator + "logFile");
            } else {
                folder = new File(context.getDir("logFile", Context.MODE_PRIVATE).getAbsolutePath());
            }

            // Any exception during listing or sorting is swallowed and leaves the empty result.
            if (folder.exists() && folder.isDirectory()) {
                try {
                    File files[] = folder.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File file, String filename) {
                            // Accepts names that begin with <logFileName>_fault or
                            // <logFileName>_bak and end in .properties, so for report both
                            // report_fault3.properties and report_bak_old.properties qualify.
                            return (filename.startsWith(logFileName + "_fault") ||
                                    filename.startsWith(logFileName + "_bak"))
                                    && filename.endsWith(".properties");
                        }
                    });

                    if (files != null && files.length > 0) {

                        // Each match is wrapped in a FileInfo so FileComparator can sort by
                        // modification time.
                        ArrayList<FileInfo> arrayList = new ArrayList<>();

                        for (int i = 0; i < files.length; i++) {
                            File tempFile = files[i];
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.name = tempFile.getName();
                            fileInfo.path = tempFile.getPath();
                            fileInfo.lastModified = tempFile.lastModified();
                            arrayList.add(fileInfo);
                        }

                        // 使用集合的排序方法。 传入自定义排序的比较器对象，sort()帮你排序
                        Collections.sort(arrayList, new FileComparator());

                        // FileComparator orders by lastModified descending, so index 0 is the
                        // newest file; e.g. files modified at 200 and 100 sort as 200, 100, and
                        // the first one's name without the .properties suffix is returned.
                        if (arrayList != null && arrayList.size() > 0 && arrayList.get(0) != null && arrayList.get(0).name != null) {
                            result = arrayList.get(0).name.replaceAll(".properties", "");

                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * 通过实现 Comparator 借口，实现自定义排序的比较器（comparotor）
     */
    public class FileComparator implements Comparator<FileInfo> {

        /**
         * 给出比较规则
         */
        @Override
        public int compare(FileInfo f1, FileInfo f2) {
            // 判断文件最后一次修改时间高低，由高到低排序
            return f1.lastModified == f2.lastModified ? 0 : (f1.lastModified < f2.lastModified ? 1 : -1);
        }
    }


    /**
     * 封装一个描述文件信息的类，为了排序方便
     */
    private class FileInfo {

        /**
         * File name including the .properties extension, which is stripped to form the result.
         */
        public String name; // 文件名称
        public String path; // 文件的路径
        /**
         * Value from File.lastModified; it is 0 when the time can't be read, which sorts such a
         * file after every file with a positive time.
         */
        public long lastModified; // 文件的最后一次修改时间
    }

    /**
     * Runs the property writes off the calling thread. Its params must be, in order, a Context,
     * the log file name, a Map of String keys to String values and a Boolean append flag; anything
     * else fails the casts in doInBackground.
     */
    class WriteReportInfoTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected String doInBackground(Object... objects) {
            if (objects != null) {
                Context mContext = (Context) objects[0];
                String logFileName = (String) objects[1];
                Map logMap = (Map) objects[2];
                boolean append = (boolean) objects[3];
                // In append mode each entry goes through a separate single-key call, so the file
                // is loaded and stored once per entry; this is the only path that concatenates
                // onto existing values, while the other branch replaces values in one cycle.
                if (append) {

                    for (Iterator it = logMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) it.next();
                        writePropertiesByFileName(mContext, logFileName, (String) entry.getKey(), (String) entry.getValue(), true);
                    }
                } else {
                    HomeJsonFileUtil.this.writePropertiesByFileName(mContext, logFileName, logMap);
                }
            }

            // The result is not used; returning null satisfies the Object result type.
            return null;
        }
    }

    /**
     * 异步写上报日志
     *
     * @param logFileName logFileName
     */
    public void writeAsync(Context context, String logFileName, String logKey, String logValue, boolean append) {
        // A null logKey leaves the map empty; the task still runs, and in non-append mode it then
        // only loads and rewrites the file, creating it if missing.
        Map logMap = new HashMap();
        if (logKey != null) {
            logMap.put(logKey, logValue);
        }
        // Which tasks run side by side depends on Constants.executor; each write still takes this
        // instance's lock, so writes to the same file never overlap.
        new WriteReportInfoTask().executeOnExecutor(Constants.executor, context, logFileName, logMap, append);

    }

    /**
     * 异步写上报日志
     */
    public void writeAsync(Context context, String logFileName, Map logMap, boolean append) {
        // Unlike the single-key overload, a null or empty map schedules nothing at all.
        if (logMap != null && logMap.size() > 0) {
            new WriteReportInfoTask().executeOnExecutor(Constants.executor, context, logFileName, logMap, append);
        }

    }

}
