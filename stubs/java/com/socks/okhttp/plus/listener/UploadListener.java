/*
 * Stand-in for OkHttpPlus's upload listener (not served by any registry): an okhttp3 Callback whose
 * reply, unless a caller overrides the Callback's own methods, comes to onSuccess or onFailure.
 */
package com.socks.okhttp.plus.listener;

import com.socks.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class UploadListener implements Callback {

    public abstract void onSuccess(Response response);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onSuccess(response);
    }
}
