/*
 * Runs one HTTP request off the main thread and reports the outcome back on it. Callers chain the
 * setters, which return this, and finish with add. add checks the URL, the parser and
 * connectivity, then a shared thread pool fetches the body, parses it and hands it to the cache.
 * The state and result are then posted to the callback, if one is set. The worker thread reads the
 * fields, so set them all before add.
 */
package com.letv.loginsdk.network.volley;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.volley.toolbox.ParameterBuilder;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.parser.LetvMasterParser;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: 在工作线程中请求和解析, 结果回到主线程
 */
public class VolleyRequest<T> {

    public enum RequestManner {
        NETWORK_ONLY
    }

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Shared by every request; a cached pool starts a thread per concurrent request and reuses
     * idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private RequestManner mRequestManner = RequestManner.NETWORK_ONLY;
    private String mUrl;
    /**
     * Optional; when null, a successful body is not stored anywhere.
     */
    private VolleyCache mCache;
    /**
     * A non-null map turns the request into a POST in perform; null keeps the default GET.
     */
    private Map<String, String> mPostParams;
    private LetvMasterParser<T> mParser;
    private SimpleResponse<T> mCallback;

    public VolleyRequest<T> setRequestType(RequestManner manner) {
        mRequestManner = manner;
        return this;
    }

    public VolleyRequest<T> setUrl(String url) {
        mUrl = url;
        return this;
    }

    public VolleyRequest<T> setCache(VolleyCache cache) {
        mCache = cache;
        return this;
    }

    public VolleyRequest<T> addPostParams(Map<String, String> params) {
        mPostParams = params;
        return this;
    }

    public VolleyRequest<T> setParser(LetvMasterParser<T> parser) {
        mParser = parser;
        return this;
    }

    public VolleyRequest<T> setCallback(SimpleResponse<T> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Configuration is checked before connectivity, and work is queued only after both pass. Those
     * two failures are therefore posted straight from the calling thread without using the pool.
     * The same DataHull object is filled in and delivered on every path.
     */
    public void add() {
        final DataHull hull = new DataHull();
        // A null or empty URL, or a missing parser, fails as PRE_FAIL and nothing is sent.
        if (TextUtils.isEmpty(mUrl) || mParser == null) {
            hull.message = "no url or parser";
            deliver(null, hull, VolleyResponse.NetworkResponseState.PRE_FAIL);
            return;
        }
        // NETWORK_NOT_AVAILABLE leaves hull.message null.
        if (!NetworkUtils.isNetworkAvailable()) {
            deliver(null, hull, VolleyResponse.NetworkResponseState.NETWORK_NOT_AVAILABLE);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = perform();
                } catch (IOException e) {
                    LogInfo.log("LetvHttp", mRequestManner + " " + mUrl + " failed: " + e);
                    hull.message = e.getMessage();
                    deliver(null, hull, VolleyResponse.NetworkResponseState.NETWORK_ERROR);
                    return;
                }
                T result;
                // Any parser exception, such as a body that is not a JSON object, is folded into
                // the null-result case below.
                try {
                    result = mParser.initialParse(body);
                } catch (Exception e) {
                    LogInfo.log("LetvHttp", mUrl + " parse failed: " + e);
                    result = null;
                }
                if (result == null) {
                    hull.message = "data error";
                    deliver(null, hull, VolleyResponse.NetworkResponseState.RESULT_ERROR);
                    return;
                }
                // The raw body is cached rather than the parsed object, and only after a
                // successful parse, so unparsable replies are never stored.
                if (mCache != null) {
                    mCache.put(mUrl, body);
                }
                deliver(result, hull, VolleyResponse.NetworkResponseState.SUCCESS);
            }
        });
    }

    /**
     * Blocking, and called only from the pool thread. Any status outside 200-299 is thrown as an
     * IOException, so a 500 reply reaches the callback as NETWORK_ERROR and is never parsed.
     */
    private String perform() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The body must be written before the response code is read; a null from the builder
            // is sent as an empty body.
            if (mPostParams != null) {
                byte[] data = ParameterBuilder.getByteArrayParams(mPostParams);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(data == null ? new byte[0] : data);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } finally {
            // Runs on every path, including the exception for a bad status, so the connection is
            // always released.
            connection.disconnect();
        }
    }

    /**
     * Posting to the main looper makes the callback run on the UI thread, even for the failures
     * that add reports from the caller's thread.
     */
    private void deliver(final T result, final DataHull hull, final VolleyResponse.NetworkResponseState state) {
        if (mCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onNetworkResponse(VolleyRequest.this, result, hull, state);
            }
        });
    }
}
