/*
 * Loads a bitmap by URL through a file cache. Each call starts a new thread, which downloads the
 * image into the cache directory only if no file exists yet. It then decodes the file and posts
 * the bitmap, or null on any failure, to the main thread. Downloads are written to a temporary
 * file that is renamed only once complete, so a broken download is fetched again next time.
 */
package com.letv.loginsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.letv.loginsdk.LetvLoginSdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并缓存到 SD 卡 (FileUtils.getBitmapCachePath), 结果在主线程回调
 */
public class ImageSDCardCacheHelper {

    private static final ImageSDCardCacheHelper INSTANCE = new ImageSDCardCacheHelper();

    public interface ImageDownloadCallBack {
        void onImageDownload(Bitmap bitmap);
    }

    public static ImageSDCardCacheHelper getInstance() {
        return INSTANCE;
    }

    /** 失败时回调 null */
    public void loadImage(final String url, final ImageDownloadCallBack callBack) {
        // The directory is resolved on the calling thread, before the worker starts.
        final String cacheDir = FileUtils.getBitmapCachePath(LetvLoginSdkManager.getInstance());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Files are named from the URL's hash: a hashCode of 255 gives the file "ff",
                    // and a negative hash gives eight hex digits.
                    File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
                    if (!file.exists()) {
                        download(url, file);
                    }
                    // decodeFile returns null for a file it cannot decode, so callers must handle
                    // null even when no exception occurs.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (Exception e) {
                    LogInfo.log("ImageCache", "loadImage " + url + " " + e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageDownload(result);
                    }
                });
            }
        }).start();
    }

    private void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Writing to a ".tmp" sibling means the final name appears only after the whole stream has
        // been copied.
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            InputStream in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } finally {
            connection.disconnect();
            if (out != null) {
                out.close();
            }
        }
        temp.renameTo(file);
    }
}
