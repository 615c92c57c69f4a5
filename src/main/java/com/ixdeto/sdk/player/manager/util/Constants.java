/*
 * Shared settings for the player manager: endpoints and CDE values, report key names, source, end
 * and status codes, error codes, storage paths and a single-thread executor. IS_DEBUG is the one
 * mutable switch, and getBaseUrl, getSslAuth and getUgcLogUrl read it on every call, so changing
 * it at runtime changes what they return next. The path constants are computed once, when the
 * class loads, from the external storage directory at that moment.
 */
package com.ixdeto.sdk.player.manager.util;

import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 常量类
 */
public class Constants {

    /**
     * LeLive 测试地址
     */
    private static final String BASE_URL_TEST = "http://203.0.113.10:80/api";

    /**
     * LeLive 正式地址
     */
    private static final String BASE_URL = "http://api.example";

    /**
     * CDE 测试环境 ssl_auth
     */
    private static final int SSL_AUTH_TEST = 1;

    /**
     * CDE 正式环境 ssl_auth
     */
    private static final int SSL_AUTH = 0;

    /**
     * Log address returned by getUgcLogUrl while IS_DEBUG is true; UGC_LOG_URL is used otherwise.
     */
    private static final String UGC_LOG_URL_TEST = "http://10.135.30.130/log.html";

    private static final String UGC_LOG_URL = "http://pingback.example/log.html";

    public static final String homeFile = "/homeFile";

    /**
     * 日志路径
     */
    public static final String LOG_DIR = "/WhatsLIVE/Log/";

    /**
     * LE_CLOUD_HTTPDNS URL
     */
    public static final String LE_CLOUD_HTTPDNS_URL = "http://hdns.lecloud.com/d";

    /**
     * GSLB
     */
    public static final String LECLOUD_GSLB_ADDRESS = "r.gslb.lecloud.com";

    /**
     * 日志名字
     */
    public static final String PLAY_LOG_NAME = "LePlayLog";

    /**
     * 日志后缀
     */
    public static final String LOG_SUFFIX = ".log";

    /**
     * tag
     */
    public static final String TAG = "LePlayer";


    /**
     * Report key strings. Several differ from their constant names, e.g. REPORT_KEY_VIDEO_TYPE is
     * "videotype" and REPORT_KEY_END_TYPE is "reporttype", so match on the value and not the name.
     */
    public final static String REPORT_KEY_USERID = "userId";
    public final static String REPORT_KEY_IMEI = "imei";
    public final static String REPORT_KEY_DEVICE = "device";
    public final static String REPORT_KEY_PLAT = "plat";
    public final static String REPORT_KEY_OS = "os";
    public final static String REPORT_KEY_NT = "nt";
    public final static String REPORT_KEY_CIP = "cip";
    public final static String REPORT_KEY_VIDEO_URL = "videourl";
    public final static String REPORT_KEY_CDE_TIME = "cdeTime";
    public final static String REPORT_KEY_PLAY_INIT_TIME = "playerInitTime";
    public final static String REPORT_KEY_GET_PLAYURL_TIME = "getPlayUrlTime";
    public final static String REPORT_KEY_PROGRAMID = "programId";
    public final static String REPORT_KEY_STREAM_ID = "streamId";
    public final static String REPORT_KEY_VIDEO_SOURCE = "videoSource";
    public final static String REPORT_KEY_VIDEO_TYPE = "videotype";
    public final static String REPORT_KEY_VER = "ver";
    public final static String REPORT_KEY_PLAYER_VERSION = "playerVersion";
    public static final String REPORT_KEY_PLAY_TIME = "playTime";
    public static final String REPORT_KEY_TOTAL_PLAY_TIME = "totalPlayTime";
    public static final String REPORT_KEY_PERIOD_TIME = "periodTime";
    public static final String REPORT_KEY_PLAYER_LIFE = "playerLife";
    public static final String REPORT_KEY_PLAY_END_STATE = "playEndState";
    public static final String REPORT_KEY_END_TYPE = "reporttype";
    public static final String REPORT_KEY_SHOW_FIRST_FRAME = "showFirstFrame";
    public static final String REPORT_KEY_LOAD_FIRST_FRAME = "loadFirstFrame";
    public static final String REPORT_KEY_BITRATE = "bitrate";
    public static final String REPORT_KEY_PLAY_TYPE = "playType";
    public static final String REPORT_KEY_LOG_TYPE = "logType";
    public static final String REPORT_KEY_PLAY_ERROR_LOG = "playLog";

    /**
     * 请求IP时间上报
     */
    public static final String REPORT_REQUEST_IP_TIME = "requestIPTime";

    /**
     * 直播流
     */
    public static final int SOURCE_TYPE_RTMP_LIVE = 2;

    /**
     * 乐视云
     */
    public static final int SOURCE_TYPE_LECLOUD = 1;

    /**
     * 腾讯云直播
     */
    public static final int SOURCE_TYPE_TXCLOUD = 3;

    /**
     * 乐视云hls直播
     */
    public static final int SOURCE_TYPE_LEHLS = 4;

    /**
     * 乐视云回看
     */
    public static final int SOURCE_TYPE_REPLAY = 5;


    /**
     * 乐视云上传的视频
     */
    public static final int SOURCE_TYPE_UPLOADED_VIDEO = 6;


    /**
     * 腾讯云回看
     */
    public static final int SOURCE_TYPE_TXREPLAY = 7;


    /**
     * 首帧之后终止
     */
    public static final int END_TYPE_FIRST_PIC_AFTER = 0;

    /**
     * 首帧之前终止
     */
    public static final int END_TYPE_FIRST_PIC_PRE = 1;

    /**
     * 错误上报
     */
    public static final int END_TYPE_ERROR = 2;


    /**
     * Normal end is 1 and abnormal end is 0, so a zero here does not mean success.
     */
    public static final int PLAY_END_NORMAL = 1;
    public static final int PLAY_END_UNNORMAL = 0;

    /**
     * Both storage paths are fixed when the class loads; they do not follow later changes in
     * storage state.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * 日志存放路径
     */
    public static final String rootFolder =Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsLIVE";

    /**
     * Error codes run from 700 to 713, with 730 as the catch-all; 709 to 711 cover IP info lookups
     * and 712 to 713 cover UGC source status.
     */
    public static final int ERROR_LIVE_INFO_IS_NULL = 700;
    public static final int ERROR_CMD_DATA_IS_NULL = 701;
    public static final int ERROR_LIVEID_NO_VALUE = 702;
    public static final int ERROR_SOURCE_TYPE_IS_ZERO = 703;
    public static final int ERROR_RESPONSE_STREAM_IS_NULL = 704;
    public static final int ERROR_RESPONSE_VIDEO_INFO_IS_NULL = 705;
    public static final int ERROR_RESPONSE_SOURCE_IS_NULL = 706;
    public static final int ERROR_PLAY_MODE_WRONG = 707;
    public static final int ERROR_PLAY_PARAMS_WRONG = 708;

    public static final int ERROR_IPINFO_REGEXP = 709;
    public static final int ERROR_IPINFO_SOURCE_DATA_IS_NULL = 710;
    public static final int ERROR_IPINFO_IS_NULL = 711;

    public static final int ERROR_SOURCE_UGC_STATUS_OFFLINE = 712;
    public static final int ERROR_SOURCE_UGC_STATUS_FAILED = 713;
    public static final int ERROR_OTHER = 730;

    /**
     * 回看
     */
    public static final int UGC_STATUS_OFFLINE = 0;

    /**
     * 正常直播
     */
    public static final int UGC_STATUS_ONLINE = 1;

    /**
     * etl转码
     */
    public static final int UGC_STATUS_DECODE = -1;

    /**
     * 直播失败
     */
    public static final int UGC_STATUS_LIVE_FAILED = -2;

    /**
     * Public and not final, so any code can switch every getter below between test and production
     * values; it starts as true, which selects the test values.
     */
    public static boolean IS_DEBUG = true;

    /**
     * With IS_DEBUG true this returns BASE_URL_TEST, otherwise BASE_URL.
     */
    public static String getBaseUrl() {
        return IS_DEBUG ? BASE_URL_TEST : BASE_URL;
    }

    /**
     * Gives 1 in debug and 0 otherwise; CdeUtils.startCde puts this value into the ssl_auth
     * parameter.
     */
    public static int getSslAuth() {
        return IS_DEBUG ? SSL_AUTH_TEST : SSL_AUTH;
    }

    public static String getUgcLogUrl() {
        return IS_DEBUG ? UGC_LOG_URL_TEST : UGC_LOG_URL;
    }

    /**
     * One worker thread, so submitted tasks run one at a time in submission order; it is created
     * when the class loads and is not shut down in this class.
     */
    public static final ExecutorService executor = Executors
            .newSingleThreadExecutor();

    /**
     * Playback modes for a room; MultLive is the only value without a description.
     */
    public enum VideoType {
        /**
         * 单直播间,直播无批注时
         */
        Live,

        MultLive,

        /**
         * 单直播间,回看无批注时
         */
        Replay,

        /**
         * 单直播间,回看有批注时
         */
        ReplayLive
    }
}
