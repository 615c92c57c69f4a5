/*
 * Keeps one CdeHelper service for the process and turns playback URLs into addresses served by it.
 * startCde prepares a log file, builds the service parameters, registers a connection callback
 * that sets the ready flag, then starts the helper. URLs are converted in two steps,
 * getLinkShellUrl then getPlayUrlFromCDE, which cdeUrl chains. State is the helper plus two flags:
 * mHasStartCde guards against a repeated start or stop, and mIsReady records a connected service.
 * The URL methods throw unless startCde has run at least once, and stopCde clears both flags so a
 * later startCde configures the helper again.
 */
package com.ixdeto.sdk.player.manager.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.ixdeto.sdk.player.util.DebugLog;

import java.io.File;
import java.io.IOException;

public class CdeUtils {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CdeUtils mInstance = null;

    private static final String TAG = "CDE";
    private CdeHelper mCdeHelper;
    /**
     * Set at the start of startCde, before the service connects, and cleared only by stopCde.
     */
    private boolean mHasStartCde = false;
    private boolean mIsReady = false;

    private CdeUtils() {
    }

    public static CdeUtils getInstance() {
        if (null == mInstance) {
            mInstance = new CdeUtils();
        }
        return mInstance;
    }

    public void startCde(Context context) {
        // A second call while started returns at once, so the helper is configured once per
        // start/stop cycle.
        if (!mHasStartCde) {
            mHasStartCde = true;
        } else {
            return;
        }

        // Logs go under external storage when it is mounted, otherwise under the app's internal files directory.
        File logPath = new File(getStorageDir(), "/Android/data/" + context.getPackageName() + File.separator);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logPath = context.getFilesDir();
        }
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        // The log file path is passed to the service as log_file. The file is created empty if
        // missing; an IOException is only printed and startup goes on.
        String logFile = logPath.getAbsolutePath() + "/cde.txt";
        File file = new File(logFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 注:log_size_capacity 参数为单个日志文件大小
        String cdeParams = "port=6990&app_id=600&ostype=android&ssl_auth="
                + Constants.getSslAuth() + "&log_type=255" + "&log_file=" + logFile + "&log_size_capacity=10240000" ;
        // Parameters form one ampersand-joined string; ssl_auth comes from Constants.getSslAuth,
        // so it follows IS_DEBUG.
        mCdeHelper = CdeHelper.getInstance(context,cdeParams);
        mCdeHelper.setOnServiceConnectionListener(new OnServiceConnectionListener() {
            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onServiceConnected() {
                // mIsReady is only ever set to true, here. It is cleared by stopCde, not on
                // disconnect.
                if (mCdeHelper.isReady()) {
                    DebugLog.log(TAG, "start cde: cde is ready");
                    Log.i(TAG, "start cde: cde is ready");
                    mIsReady = true;
                }
            }
        });
        // The listener is registered first, so it is in place before the service can connect.
        mCdeHelper.start();
    }

    /**
     * 获取linkshell地址
     */
    public String getLinkShellUrl(String playUrl) {
        DebugLog.log(TAG, "getLinkShellUrl, original path: " + playUrl);

        // Throws only when startCde has never run; stopCde keeps the helper object, so calls after
        // a stop still reach it.
        String linkShellUrl = null;
        if (mCdeHelper != null) {
            linkShellUrl = mCdeHelper.getLinkshellUrl(playUrl);
        } else {
            throw new RuntimeException("CDE is not started when getLinkShellUrl()");
        }

        return linkShellUrl;
    }

    /**
     * 打CDE获取真正的播放地址
     */
    public String getPlayUrlFromCDE(String linkShellUrl) {
        DebugLog.log(TAG, "getPlayUrlFromCDE, linkShellUrl: " + linkShellUrl);

        String playUrl = null;
        if (mCdeHelper != null) {
            playUrl = mCdeHelper.getPlayUrl(linkShellUrl);
        } else {
            throw new RuntimeException("CDE is not started when getPlayUrlFromCDE()");
        }

        return playUrl;
    }

    /**
     * Reads the port straight from the helper, so startCde must have run first.
     */
    public long getCdePort() {
        return mCdeHelper.getServicePort();
    }


    /**
     * True from a connection that reported isReady until the next stopCde.
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * 检测CDE是否已经启动
     */
    public boolean hasStartCde() {
        return mHasStartCde;
    }

    public String getCdeVersion() {
        if (mCdeHelper == null) {
            DebugLog.log(TAG, "getCdeVersion: mCdeHelper is null");
            // Fixed placeholder returned while no helper has been created.
            return "xxxxxx";
        }

        return mCdeHelper.getServiceVersion();
    }

    /**
     * 终止CDE
     */
    public void stopCde() {
        // Without a running start this only logs, so an extra stopCde does nothing.
        if (!mHasStartCde) {
            DebugLog.log(TAG, "stop cde: cde is not started, will return");
            return;
        }

        mCdeHelper.stop();
        mHasStartCde = false;
        mIsReady = false;
    }

    /**
     * Uses the same mounted check as startCde: the external storage root when mounted, otherwise
     * the data directory, which startCde then replaces with the app files directory.
     */
    private File getStorageDir() {
        String extrnalStorageState = Environment.getExternalStorageState();
        if (extrnalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            // 外存路径
            return Environment.getExternalStorageDirectory();
        } else {
            // 内存路径
            return Environment.getDataDirectory();
        }
    }

    /**
     * A null url is returned unchanged; otherwise it goes through both CDE steps, from playback
     * address to linkshell address to the final play address.
     */
    public static String cdeUrl(String url) {
        if (url != null) {
            CdeUtils cdeUtils = CdeUtils.getInstance();
            url = cdeUtils.getLinkShellUrl(url);
            DebugLog.log(Constants.TAG, "LinkShellUrl:" + url);
            url = cdeUtils.getPlayUrlFromCDE(url);
            DebugLog.log(Constants.TAG, "PlayUrlFromCDE:" + url);
        }
        return url;
    }
}
