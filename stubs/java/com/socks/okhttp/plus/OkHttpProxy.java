/*
 * Stand-in for OkHttpPlus's upload entry (com.socks.okhttp.plus), a GitHub-only library that no
 * registry serves. Hands the work on to okhttp3: a multipart POST of the file and the form
 * parameters, its progress reported on the main thread, the reply to the listener (an okhttp3
 * Callback).
 */
package com.socks.okhttp.plus;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.model.Progress;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpProxy {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static UploadBuilder upload() {
        return new UploadBuilder();
    }

    public static class UploadBuilder {

        private String url;
        private Pair<String, File> file;
        private Map<String, String> params = new LinkedHashMap<>();
        private final Headers.Builder headers = new Headers.Builder();
        private int writeTimeOut = 10000;
        private int readTimeOut = 10000;

        public UploadBuilder url(String url) {
            this.url = url;
            return this;
        }

        public UploadBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        public UploadBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UploadBuilder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /** In milliseconds. */
        public UploadBuilder setWriteTimeOut(int writeTimeOut) {
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        /** In milliseconds. */
        public UploadBuilder setReadTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public Call start(UploadListener listener) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
            body.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.second));
            // The multipart body's own Content-Type replaces any given in the headers.
            Request request = new Request.Builder().url(url).headers(headers.build())
                    .post(new CountingBody(body.build(), listener)).build();
            Call call = CLIENT.newBuilder()
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .build().newCall(request);
            call.enqueue(listener);
            return call;
        }
    }

    /** Hands on the body and reports each written part of it as a Progress on the main thread. */
    private static class CountingBody extends RequestBody {

        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final RequestBody body;
        private final UploadListener listener;

        CountingBody(RequestBody body, UploadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final Progress progress = new Progress(written, total, written == total);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUIProgress(progress);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
