/*
 * Starts a background upload of zipped camera data when either its own upload action or the system
 * connectivity-change broadcast arrives. onReceive checks whether Wi-Fi or mobile data is
 * connected, creates CameraDataUtils if needed and initialises it with the context. The upload
 * runs only if a network is up and the app-wide isApConnectCamera flag is false. The context and
 * CameraDataUtils are kept in fields so the background task can read them later on another thread.
 */
package com.selviria.leautocamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.utils.CameraDataUtils;
import com.selviria.leautocamera.utils.Logger;

import org.androidannotations.api.BackgroundExecutor;

public class DataUploadReceiver extends BroadcastReceiver {

    private static final String TAG = "DataUploadReceiver";
    // 要求数据上传的广播
    public static final String ACTION_UPLOAD_CONNECTED = "com.selviria.android.action.UPLOAD";
    Context mContext = null;
    private CameraDataUtils mCameraDataUtils;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field because autoUpLoadDataTask's task reads mContext when it runs after
        // onReceive has returned.
        mContext = context;
        ConnectivityManager connMgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Each network type counts only if its NetworkInfo exists and reports connected, so a
        // missing mobile radio gives false rather than a crash.
        boolean isWifiConn = networkInfo != null && networkInfo.isConnected();
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = networkInfo != null && networkInfo.isConnected();
        boolean isConnected = (isWifiConn || isMobileConn);

        Logger.e(TAG, "intent.getAction():" + intent.getAction());

        // Only these two actions lead to work; any other action is just logged and ignored.
        if (ACTION_UPLOAD_CONNECTED.equals(intent.getAction()) ||
                ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (mCameraDataUtils == null) {
                mCameraDataUtils = new CameraDataUtils();
            }
            // init runs on every matching broadcast, even when the check below then skips the
            // upload.
            mCameraDataUtils.init(mContext);
            Logger.e(TAG, "isConnected:" + isConnected + ",LeautoCameraAppLication.isApConnectCamera =" + LeautoCameraAppLication.isApConnectCamera);
            // An upload starts only with a network up and isApConnectCamera false.
            if (!LeautoCameraAppLication.isApConnectCamera && isConnected) {
                autoUpLoadDataTask();
            }
        }

    }


    public void autoUpLoadDataTask() {
        // AndroidAnnotations task with id "uploadData", a 500 ms delay and serial
        // "uploadDataTask", so uploads from repeated broadcasts run one after another instead of
        // in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("uploadData", 500, "uploadDataTask") {
            @Override
            public void execute() {
                try {
                    // Checked again because autoUpLoadDataTask is public and can be called without
                    // onReceive having created the helper.
                    if (mCameraDataUtils == null) {
                        mCameraDataUtils = new CameraDataUtils();
                    }
                    Logger.e(TAG, "UploadDataZipFiles");
                    mCameraDataUtils.UploadDataZipFiles(mContext);
                } catch (Throwable e) {
                    // Hands any failure to the default uncaught-exception handler so it is
                    // reported as a crash rather than lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
