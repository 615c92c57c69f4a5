/*
 * Unpacks the zip in the native_ota raw resource into the native directory under the SD card root,
 * on an AsyncTask worker thread. doInBackground compares the version code saved under
 * app_first_boot with the installed one, then either skips or calls doUnzip. doUnzip streams each
 * file entry through copy. Both methods set mFailed on an IOException. The saved code is updated
 * only while mFailed stays false, and onPostExecute reads it on the main thread to choose the
 * callback.
 */
package com.selviria.leautocamera.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.net.http.CacheUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.SdCardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class NativeOta extends AsyncTask<Void, Integer, Long> {
    public static final String NATIVE_OTA_DIR = "/native/";
    public static final String OTA_VERSION = "V5201RCN01C160817B19051S";
    private static final String TAG = NativeOta.class.getSimpleName();
    private static final String APP_FIRST = "app_first_boot";
    private static final String OTA_ZIP = "";
    private Context mContext;
    private Callback mCallback;
    private boolean mFailed;


    public NativeOta(Context ctx, Callback callback) {
        mContext = ctx;
        mCallback = callback;
    }

    /**
     * An AsyncTask instance can run only once, so each call builds a new one.
     */
    public static void start(Context ctx, Callback callback) {
        new NativeOta(ctx, callback).execute(new Void[0]);
    }

    @Override
    protected Long doInBackground(Void... voids) {
        int version = CacheUtils.getInstance(mContext).getInt(APP_FIRST, 0);
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
            // Skip unpacking when this app version has already unpacked the bundled OTA
            if (version >= packageInfo.versionCode) {
                // A skip still saves the installed code, so a downgrade lowers it. Stored 7 with 5
                // installed skips and saves 5, and a later install of 6 unpacks again.
                CacheUtils.getInstance(mContext).putInt(APP_FIRST, packageInfo.versionCode);
                Logger.d(TAG, "--->no need to unzip OTA");
                return 0L;
            }
        } catch (Exception e) {}

        // Stored 0 with 5 installed reaches here. After a clean unpack 5 is saved, so the next run
        // skips.
        long l = doUnzip();
        if (!mFailed) {
            CacheUtils.getInstance(mContext).putInt(APP_FIRST, versionCode);
        }
        return l;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // onSuccess fires for every result, including 0 after a skip; onFailure fires after an
        // unpack that stopped on an error.
        if (mCallback != null) {
            if (mFailed) {
                mCallback.onFailure();
            } else {
                mCallback.onSuccess();
            }
        }
    }

    private long doUnzip() {
        String otaDir = SdCardUtils.getSDCardRootPath(mContext) + NATIVE_OTA_DIR;
        InputStream is = mContext.getResources().openRawResource(R.raw.native_ota);
        ZipInputStream inputStream = null;
        ZipEntry zipEntry;
        long size = 0;
        try {
            inputStream = new ZipInputStream(is);
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                Logger.d(TAG, "--->entry: " + zipEntry.getName());
                if (!zipEntry.isDirectory()) {
                    File file = new File(otaDir, zipEntry.getName());
                    if (!file.getParentFile().exists()) {
                        Logger.e(TAG, "--->make=" + file.getParentFile().getAbsolutePath());
                        file.getParentFile().mkdirs();
                    }
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    Logger.d(TAG, "--->copy to: " + file);
                    // The result is the total of bytes written for all file entries. A failure
                    // inside copy sets mFailed, but the loop still moves on to the next entry.
                    size += copy(inputStream, new FileOutputStream(file));
                }
            }
        } catch (ZipException e) {
            mFailed = true;
            e.printStackTrace();
        } catch (IOException e) {
            mFailed = true;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    private int copy(InputStream is, OutputStream os) {
        int size = 0;
        byte[] b = new byte[8192];
        // read returns -1 at the end of the current zip entry, so one loop copies one entry. This
        // input wrapper is never closed, which leaves the zip stream open for getNextEntry.
        BufferedInputStream in = new BufferedInputStream(is, b.length);
        BufferedOutputStream out = new BufferedOutputStream(os, b.length);
        try {
            int read;
            while ((read = in.read(b, 0, b.length)) != -1) {
                out.write(b, 0, read);
                size += read;
            }
            out.flush();
        } catch (IOException e) {
            mFailed = true;
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered output also closes the FileOutputStream passed in.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "--->copy size: " + size);
        return size;
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
