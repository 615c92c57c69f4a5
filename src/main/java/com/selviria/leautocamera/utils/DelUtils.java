/*
 * Sends an asynchronous HTTP DELETE to the given URL and reports the outcome to a callback.
 */
package com.selviria.leautocamera.utils;

import com.selviria.leautocamera.callback.DelFileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Deletes a file on the camera: an HTTP DELETE of its URL.
 */
public class DelUtils {

    /**
     * One client is shared by every delete, so its connection pool is reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void deleteCameraSingle(String url, final DelFileCallBack callBack) {
        // enqueue returns at once, and the callback methods run on an OkHttp worker thread, not
        // the UI thread.
        sClient.newCall(new Request.Builder().url(url).delete().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                // Only a 2xx status counts as success; any other status, like a network error,
                // ends in onFailure.
                if (response.isSuccessful()) {
                    callBack.onSucceed();
                } else {
                    callBack.onFailure();
                }
            }
        });
    }
}
