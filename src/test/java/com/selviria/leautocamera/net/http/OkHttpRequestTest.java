/*
 * Checks OkHttpRequest.downLoad against StandInServer. The Download callback records each event in
 * events and releases the done latch on any final outcome: lack of space, failure, success, error
 * or cancel. awaitDone waits up to 15 seconds for that release. The test downloads the same
 * playlist twice into a temporary folder, first with a limit too small, where only the lack report
 * comes and no file appears, then with a larger limit, where start and succeed must come and the
 * file must be saved.
 */
package com.selviria.leautocamera.net.http;

import com.selviria.leautocamera.net.http.httpcallback.DownLoadCallBack;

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
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The download that the copy of the dash cam's data files rests on. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestTest {

    /**
     * JUnit gives each test a new folder and deletes it afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<String>();
    /**
     * The field is not final because the test swaps in a fresh latch before the second download,
     * and a latch that has reached zero cannot be reset.
     */
    private CountDownLatch done = new CountDownLatch(1);

    @Before
    public void startStandIn() {
        StandInServer.start();
    }

    /**
     * Synchronized because the callbacks can arrive on a different thread from the test thread.
     */
    private synchronized void event(String event) {
        events.add(event);
    }

    private void awaitDone() throws InterruptedException {
        // The failure message includes the events so far, which shows which callback, if any,
        // came.
        assertTrue("no answer: " + events, done.await(15, TimeUnit.SECONDS));
    }

    /**
     * onStart and onLoading do not count down, so awaitDone ends only on a final outcome.
     */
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
        // The value 10 given here comes back as the remain figure of onSdCardLackMemory, which the
        // assertion below expects as the first event.
        OkHttpRequest.downLoad("dl", "http://app.example/videos/502/index.m3u8", dir.getPath(), "502.m3u8", 10, new Download());
        awaitDone();
        assertTrue(events.toString(), events.get(0).startsWith("lack 10/"));
        // No file may be written when space is lacking.
        assertTrue(!new File(dir, "502.m3u8").exists());

        events.clear();
        // The first latch is already at zero and would let awaitDone return at once.
        done = new CountDownLatch(1);
        // 1 << 20 is 1048576, which is enough here for the download to go ahead.
        OkHttpRequest.downLoad("dl", "http://app.example/videos/502/index.m3u8", dir.getPath(), "502.m3u8", 1 << 20, new Download());
        awaitDone();
        assertEquals("[start, succeed]", events.toString());
        // The saved file must hold the playlist body, whose first line starts with #EXTM3U.
        assertTrue(new String(Files.readAllBytes(new File(dir, "502.m3u8").toPath()), "UTF-8").startsWith("#EXTM3U"));
    }
}
