/*
 * Holds global static settings for the upload module. They cover a relative path to the app's
 * external files folder with a db subfolder under it, and a debug switch that picks which upload
 * host getUploadurl returns. Mutable defaults for the log tag, local database use, HTTP timeout,
 * file limit, source code and CMS address sit alongside.
 */
package com.letv.upload.config;

import java.io.File;

public class LetvUploadConfiguration {
    
    public static final String DB_DIR_NAME = "db"; 
    
    /** 
     * 应用Arecord测试目录
     */
    public static final String ARECORD_NAME = new StringBuilder()
        .append("Android").append(File.separator)
        .append("data").append(File.separator)
        .append("com.letv.upload").append(File.separator)
        .append("files").toString();    
    /**
     * Built from ARECORD_NAME, so it must stay declared after it for static initialisation; with a
     * '/' separator it yields "/Android/data/com.letv.upload/files/db/".
     */
    public static final String ARECORD_DB_DIR = new StringBuilder()
    .append(File.separator)
    .append(LetvUploadConfiguration.ARECORD_NAME).append(File.separator)
    .append(LetvUploadConfiguration.DB_DIR_NAME).append(File.separator).toString();
    
    public static boolean IS_DEBUG_MODEL = true;
     
    public static String getUploadurl() {
        // The flag is read on every call, so reassigning IS_DEBUG_MODEL at runtime switches the
        // host for later calls.
        if (LetvUploadConfiguration.IS_DEBUG_MODEL) {
            return "http://dev.media-host.example";
        } else {
            return "http://media-host.example";
        }
    }

    public static String UPLOAD_LOG_TAG = "LetvUpload";
    
    //是否需要建立本地数据库. 
    public static boolean IS_NEED_DB = true;
    
    //全局http连接超时时间。
    public static int HTTP_TIME_OUT = 30 * 1000;
    
    public static int MAX_UPLOAD_FILE = 100;
    
    public static int FROM = 1;
    
    public static String CMS_URL = "http://203.0.113.69";
}
