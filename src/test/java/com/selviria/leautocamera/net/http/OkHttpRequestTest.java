package com.selviria.leautocamera.net.http;

import com.selviria.leautocamera.domain.respone.DetaiVideoInfo;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.DownLoadCallBack;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.net.http.httpcallback.UploadFileCallBack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The calls that the data upload and the live's cover rest on: upload, GET and download. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<String>();
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void startStandIn() {
        StandInServer.start();
    }

    private synchronized void event(String event) {
        events.add(event);
    }

    private void awaitDone() throws InterruptedException {
        assertTrue("no answer: " + events, done.await(15, TimeUnit.SECONDS));
    }

    private class Upload implements UploadFileCallBack {
        String body;

        @Override
        public void onStart(long totalBytes) {
            event("start " + totalBytes);
        }

        @Override
        public void onLoading(long remainingBytes, long totalBytes) {
            event("left " + remainingBytes);
        }

        @Override
        public void onFinish() {
            event("finish");
        }

        @Override
        public void onFailure(Call call, IOException e) {
            event("failure");
            done.countDown();
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                body = response.body().string();
            } catch (IOException e) {
                body = e.toString();
            }
            event("response " + response.code());
            done.countDown();
        }

        @Override
        public void onCancel() {
            event("cancel");
            done.countDown();
        }

        @Override
        public void onError(Object response) {
            event("error " + response);
            done.countDown();
        }

        @Override
        public void onTimeOut() {
            event("timeout");
            done.countDown();
        }
    }

    @Test
    public void aCoverUploadCountsDownAndTheServerStoresTheLive() throws Exception {
        File cover = folder.newFile("thumb.JPG");
        Files.write(cover.toPath(), new byte[20000]);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", "token-10002");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("file", "thumb.JPG");
        fields.put("params", "{\"userId\":\"10002\",\"title\":\"Cover test\",\"programId\":\"22222\",\"classifyId\":7}");
        Upload upload = new Upload();
        OkHttpRequest.uploadFile("live_tag", RequestTag.LIVE_URL, cover.getPath(), headers, fields, upload);
        awaitDone();

        assertEquals("start 20000", events.get(0));
        assertEquals("left 0", events.get(events.size() - 3));
        assertEquals("[finish, response 200]", events.subList(events.size() - 2, events.size()).toString());
        DetaiVideoInfo info = GsonUtils.fromJson(upload.body, DetaiVideoInfo.class);
        assertEquals(200, info.getCode());
        assertEquals("Cover test", info.getObj().getTitle());
        assertTrue(info.getObj().getThumbnail().endsWith("/thumb.JPG"));
    }

    @Test
    public void aMissingFileIsAnErrorWithoutARequest() throws Exception {
        OkHttpRequest.uploadFile("live_tag", RequestTag.LIVE_URL, folder.getRoot() + "/none.JPG", null, null, new Upload());
        awaitDone();
        assertTrue(events.toString(), events.get(0).startsWith("error java.io.FileNotFoundException"));
    }

    @Test
    public void aGetHandsOnTheBodyOrTheStatus() throws Exception {
        final String[] answer = new String[2];
        final CountDownLatch both = new CountDownLatch(2);
        GetCallBack callBack = new GetCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                both.countDown();
            }

            @Override
            public void onResponse(Call call, Object o) {
                answer[0] = (String) o;
                both.countDown();
            }

            @Override
            public void onError(String status) {
                answer[1] = status;
                both.countDown();
            }
        };
        OkHttpRequest.getString("get", "http://app.example/videos/502/index.m3u8", callBack);
        OkHttpRequest.getString("get", "http://app.example/videos/999/index.m3u8", callBack);
        assertTrue(both.await(15, TimeUnit.SECONDS));
        assertTrue(answer[0], answer[0].startsWith("#EXTM3U") && answer[0].contains("#EXT-X-ENDLIST"));
        assertEquals("404", answer[1]);
    }

    private class Download implements DownLoadCallBack {
        @Override
        public void onSdCardLackMemory(long remain, long total) {
            event("lack " + remain + "/" + total);
            done.countDown();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            event("failure");
            done.countDown();
        }

        @Override
        public void onStart(long progress) {
            event("start");
        }

        @Override
        public void onLoading(long progress, long total) {
        }

        @Override
        public void onSucceed() {
            event("succeed");
            done.countDown();
        }

        @Override
        public void onError(IOException e) {
            event("error " + e.getMessage());
            done.countDown();
        }

        @Override
        public void onCancel() {
            event("cancel");
            done.countDown();
        }
    }

    @Test
    public void aDownloadIsSavedUnlessTheCardIsTooSmall() throws Exception {
        File dir = folder.newFolder("data");
        OkHttpRequest.downLoad("dl", "http://app.example/videos/502/index.m3u8", dir.getPath(), "502.m3u8", 1 << 20, new Download());
        awaitDone();
        assertEquals("[start, succeed]", events.toString());
        assertTrue(new String(Files.readAllBytes(new File(dir, "502.m3u8").toPath()), "UTF-8").startsWith("#EXTM3U"));
    }

    @Test
    public void aDownloadLargerThanTheCardIsNotWritten() throws Exception {
        File dir = folder.newFolder("small");
        OkHttpRequest.downLoad("dl", "http://app.example/videos/502/index.m3u8", dir.getPath(), "502.m3u8", 10, new Download());
        awaitDone();
        assertTrue(events.toString(), events.get(0).startsWith("lack 10/"));
        assertTrue(!new File(dir, "502.m3u8").exists());
    }
}
