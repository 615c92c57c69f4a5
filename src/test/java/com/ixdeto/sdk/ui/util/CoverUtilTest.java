/*
 * Checks the live cover upload. CoverUtil.uploadCoverBitmap runs on a separate thread, then
 * LetvUpLoadService is built from the intent that call started, and the test reads the
 * StandInServer's log and the outcomes the UploadFactory listener records. setUp clears the two
 * upload singletons so each test's application is used. One test checks the order getUpToken,
 * /uss/query, /uss/upload, savePic, and compares the stored cover with the local file. The other
 * checks that room 99999 ends in failure code 0.
 */
package com.ixdeto.sdk.ui.util;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.letv.upload.impl.UploadManager;
import com.letv.upload.service.LetvUpLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live cover upload as the live fragments' timer starts it, against the stand-in upload servers. */
@RunWith(RobolectricTestRunner.class)
public class CoverUtilTest {

    private StandInServer server;
    private Application app;
    /**
     * JUnit builds a new test instance for each test, so the outcomes start empty every time.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.takeLog();
        app = RuntimeEnvironment.getApplication();
        // The upload singletons keep the first context they are given; each test has a new application.
        ReflectionHelpers.setStaticField(UploadManager.class, "mUploadManager", null);
        // Both singletons are reset, since the factory can also keep a manager built for an
        // earlier application.
        ReflectionHelpers.setStaticField(UploadFactory.class, "mUploadFactory", null);
    }

    /** Uploads the bitmap from a timer-like thread and runs the upload service it starts; the stand-in's log. */
    private String upload(Bitmap bitmap, int roomId, String[] fileName) throws Exception {
        // The Application starts its data upload service first; only the upload service is looked for here.
        shadowOf(app).clearStartedServices();
        Thread timer = new Thread(() -> fileName[0] = CoverUtil.uploadCoverBitmap(app, bitmap, 1, 1, roomId));
        timer.start();
        // join ensures fileName[0] is set before the test goes on; the call runs off the main
        // looper, as a timer's would.
        timer.join();
        // The listener is set after the call returns but before the service is built and run, so
        // the outcome of that run reaches it.
        UploadFactory.getInstance(app).setUploadFileListener(new UploadFactory.UpLoadFileListener() {
            @Override
            public void uploadSuccess() {
                outcomes.add("success");
            }

            @Override
            public void uploadFailed(int flag) {
                outcomes.add("failed " + flag);
            }
        });
        await("the upload service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        // The service runs from the exact intent the upload started.
        Robolectric.buildService(LetvUpLoadService.class, service).create().startCommand(0, 1);
        await("the outcome", () -> !outcomes.isEmpty());
        return String.join("\n", server.takeLog());
    }

    @Test
    public void theCoverIsUploadedInChipsAndSavedForTheRoom() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String[] fileName = new String[1];
        String log = upload(bitmap, 22222, fileName);

        assertEquals("[success]", outcomes.toString());
        assertTrue(log, log.indexOf("getUpToken") < log.indexOf("/uss/query"));
        assertTrue(log, log.indexOf("/uss/query") < log.indexOf("/uss/upload"));
        assertTrue(log, log.indexOf("/uss/upload") < log.indexOf("savePic"));
        // Takes the first non-space token after "  cover 22222 " in the log; (?s) lets the
        // surrounding .* span newlines.
        String url = log.replaceFirst("(?s).*  cover 22222 (\\S+).*", "$1");
        byte[] stored = get(url);
        // The uploaded bytes must equal the local copy kept in rootFolder's Pictures folder under
        // the returned file name.
        byte[] sent = Files.readAllBytes(new File(LiveConstants.rootFolder + "/Pictures/" + fileName[0]).toPath());
        assertArrayEquals(sent, stored);
        Bitmap cover = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertNotNull(cover);
        assertEquals(64, cover.getWidth());
        // The centre of the 64 by 36 red bitmap must still be close to pure red; the limits of 240
        // and 16 allow for small changes from encoding.
        int pixel = cover.getPixel(32, 18);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void aPictureThatFailsReviewGivesFailureCode0() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String log = upload(bitmap, 99999, new String[1]);

        // savePic is still requested for room 99999, and the listener then gets uploadFailed with
        // flag 0.
        assertTrue(log, log.contains("savePic"));
        assertEquals("[failed 0]", outcomes.toString());
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns 0 or less, collecting the whole body.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Allows 15 s, idling the looper before each 20 ms sleep so work posted to it can run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
