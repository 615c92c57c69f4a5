/*
 * Stand-in for the vendor CDE service (a local P2P play proxy; its SDK is served by no registry).
 * There is no proxy here: a link is played as it is, so the link-shell and play URLs are the link
 * itself. start() connects at once and the service reports ready until stop().
 */
package com.letv.pp.func;

import android.content.Context;

import com.letv.pp.listener.OnServiceConnectionListener;

public class CdeHelper {

    private final String params;
    private OnServiceConnectionListener listener;
    private boolean ready;

    private CdeHelper(String params) {
        this.params = params;
    }

    /** params: the service's query string, e.g. "port=6990&app_id=600&..." */
    public static CdeHelper getInstance(Context context, String params) {
        return new CdeHelper(params);
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        this.listener = listener;
    }

    public void start() {
        ready = true;
        if (listener != null) {
            listener.onServiceConnected();
        }
    }

    public void stop() {
        ready = false;
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public String getLinkshellUrl(String url) {
        return url;
    }

    public String getPlayUrl(String linkShellUrl) {
        return linkShellUrl;
    }

    public long getServicePort() {
        for (String pair : params.split("&")) {
            if (pair.startsWith("port=")) {
                return Long.parseLong(pair.substring("port=".length()));
            }
        }
        return 0;
    }

    public String getServiceVersion() {
        return "stand-in";
    }
}
