/*
 * Builds okhttp3 requests tagged with a caller's string and queues them on one static client, so a
 * tag lets cancelTag stop every queued or running call of a screen. Each public send goes through
 * request() for the URL, tag and headers, then through enqueue(), which also records the call as
 * currentCall. A request that cannot be built, such as one with a malformed URL, is reported
 * through the callback's onError and nothing is queued. Post, upload and getString close the
 * response once the callback has run, so a callback must read the body before it returns.
 */
package com.selviria.leautocamera.net.http;

import com.selviria.leautocamera.net.http.httpcallback.DownLoadCallBack;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.net.http.httpcallback.UploadFileCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The app's HTTP requests (okhttp3). Every callback comes on an okhttp thread, not the main thread. A post
 * hands every reply to onResponse, whatever its HTTP status; a GET hands on the body of a 200 reply
 * and the status of any other.
 */
public class OkHttpRequest {

    /**
     * Timeouts are 15 s to connect and 30 s for each read or write. The read timeout bounds the
     * wait between reads, not the whole transfer, so a long download keeps going while data flows.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Each call to enqueue overwrites this, whatever the method, so with several requests in
     * flight cancelCurrentCall reaches only the most recently queued one.
     */
    private static Call currentCall;

    public static void post(String tag, String url, PostCallBack callBack) {
        // Sends an empty form with no extra headers.
        post(tag, url, null, null, callBack);
    }

    public static void post(String tag, String url, Map<String, String> headers, Map<String, String> params,
                            final PostCallBack callBack) {
        // Entries with a null value are left out of the form, and a null map sends an empty form
        // body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not an http
            // or https URL. That case becomes onError(-1), and nothing is queued.
            request = request(tag, url, headers).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            callBack.onError(-1);
            return;
        }
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing in finally releases the connection even if the callback throws, and it
                // means the body cannot be read after onResponse returns.
                try {
                    callBack.onResponse(call, response);
                } finally {
                    response.close();
                }
            }
        });
    }

    public static void getString(String tag, String url, final GetCallBack callBack) {
        Request request;
        try {
            // A URL that cannot be built is reported through onError with the exception's message
            // instead of a status code.
            request = request(tag, url, null).get().build();
        } catch (IllegalArgumentException e) {
            callBack.onError(e.getMessage());
            return;
        }
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only status 200 counts as success. For example, a 204 or 304 reply becomes
                    // onError("204") or onError("304"), and its body is not read.
                    if (response.code() == 200) {
                        callBack.onResponse(call, response.body().string());
                    } else {
                        callBack.onError(String.valueOf(response.code()));
                    }
                } catch (IOException e) {
                    callBack.onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Sends the file as the multipart part "file", with each fileParams entry as a form field.
     * Progress counts down the bytes still to send.
     */
    public static void uploadFile(String tag, String url, String localPath, Map<String, String> headers,
                                  Map<String, String> fileParams, final UploadFileCallBack callBack) {
        // A null path, or a path that is missing or is a directory, fails at once with a
        // FileNotFoundException carrying the path, before any request is built.
        final File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile()) {
            callBack.onError(new FileNotFoundException(localPath));
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Form fields are added before the file part, so they come first in the multipart body.
        // Null values are left out.
        if (fileParams != null) {
            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // The file part streams from disk in writeTo, so the file is never held in memory as a
        // whole.
        body.addFormDataPart("file", file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // Giving the file's length lets the multipart body report its size in advance.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                callBack.onStart(total);
                try (Source source = Okio.source(file)) {
                    long read;
                    // Each loop step moves up to 8192 bytes into the sink and flushes them, so the
                    // countdown follows the bytes handed to the network. For a 20000-byte file
                    // with full reads, the remaining counts are 11808, then 3616, then 0.
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        sent += read;
                        callBack.onLoading(total - sent, total);
                    }
                }
                // onFinish means every byte was written to the sink, not that the server has
                // answered; the reply comes later through onResponse.
                callBack.onFinish();
            }
        });
        Request request;
        try {
            request = request(tag, url, headers).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            callBack.onError(e);
            return;
        }
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is checked first because cancellation also shows up as an
                // IOException. After that, a timeout goes to onTimeOut, other socket errors go to
                // onError, and anything else goes to onFailure.
                if (call.isCanceled()) {
                    callBack.onCancel();
                } else if (e instanceof SocketTimeoutException) {
                    callBack.onTimeOut();
                } else if (e instanceof SocketException) {
                    callBack.onError(e);
                } else {
                    callBack.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // As in post, the response is closed after the callback, so the callback must
                    // read the body itself.
                    callBack.onResponse(call, response);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Saves the reply to dir/fileName. A file larger than sdFree is not written.
     */
    public static void downLoad(String tag, String url, final String dir, final String fileName, final long sdFree,
                                final DownLoadCallBack callBack) {
        Request request;
        try {
            request = request(tag, url, null).get().build();
        } catch (IllegalArgumentException e) {
            // A URL that cannot be built is wrapped in an IOException, so the callback sees one
            // error type for every failure.
            callBack.onError(new IOException(e));
            return;
        }
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    callBack.onCancel();
                } else {
                    callBack.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early returns
                // below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Any reply outside 2xx reports an error such as "HTTP 404", and no file
                        // is created.
                        callBack.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // contentLength is -1 when the server sends no length. -1 is never greater
                    // than a non-negative sdFree, so the download goes ahead and onStart and
                    // onLoading receive -1 as the total.
                    long total = body.contentLength();
                    if (total > sdFree) {
                        // For example, a 500 MB body with 200 MB free reports
                        // onSdCardLackMemory(200 MB, 500 MB) and writes nothing.
                        callBack.onSdCardLackMemory(sdFree, total);
                        return;
                    }
                    callBack.onStart(total);
                    // The result of mkdirs is not checked. If the directory is missing, opening
                    // the output stream below throws, and that failure reaches onError through the
                    // catch.
                    new File(dir).mkdirs();
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        long progress = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            progress += n;
                            // Progress counts up the bytes written so far, unlike uploadFile,
                            // which counts down the bytes still to send.
                            callBack.onLoading(progress, total);
                        }
                    }
                    // onSucceed runs only after both streams are closed, so the file on disk is
                    // complete by then.
                    callBack.onSucceed();
                } catch (IOException e) {
                    // Cancelling in the middle of a transfer makes the read throw, and checking
                    // isCanceled turns that into onCancel. The partial file stays on disk until a
                    // caller removes it with deleteIntactFile.
                    if (call.isCanceled()) {
                        callBack.onCancel();
                    } else {
                        callBack.onError(e);
                    }
                }
            }
        });
    }

    public static void cancelTag(String tag) {
        // A call moves from the queued list to the running list, so both lists are scanned. The
        // tag must not be null, since tag.equals is called on it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static void cancelSameTagCall(String tag) {
        // Same as cancelTag.
        cancelTag(tag);
    }

    public static void cancelCurrentCall() {
        // The field is read once, so a concurrent enqueue cannot change it between the null check
        // and the cancel.
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** Deletes a file whose download did not finish. */
    public static void deleteIntactFile(String path) {
        // The result of delete is not checked; a missing path simply does nothing.
        new File(path).delete();
    }

    private static Request.Builder request(String tag, String url, Map<String, String> headers) {
        // The tag is stored on the request so that cancelTag can find the call later.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    // header() replaces any earlier value of the same name, and null values are
                    // skipped.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private static void enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        // The call is recorded before it is queued, so cancelCurrentCall can reach it while it
        // still waits in the queue.
        currentCall = call;
        call.enqueue(callback);
    }
}
