/*
 * Tests the upload path that starts from the service the app launches at startup. Setup takes that
 * started-service intent, builds DataUpLoadService with it and writes two zip files into the app's
 * data folder. fireTheAlarm sends the PendingIntent of the next scheduled alarm and idles the main
 * looper so the receiver runs. The tests then watch the files disappear and check the uploads
 * recorded by the DashCam from StandInServer. isApConnectCamera is a static app flag, so it is
 * cleared both before and after each test.
 */
package com.selviria.leautocamera.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.services.DataUpLoadService;
import com.selviria.leautocamera.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.DashCam;
import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The data upload as the app starts it: its service's alarm, the receiver, the uploads to the data server. */
@RunWith(RobolectricTestRunner.class)
public class DataUploadReceiverTest {

    private StandInServer server;
    private DashCam dataServer;
    private Application app;
    private ServiceController<DataUpLoadService> service;
    private File dir;
    /**
     * Each file's content is its own name in UTF-8, and zipsLeft counts how many of these files
     * still exist.
     */
    private static final String[] ZIPS = {"20160817_a45e603a5f21.zip", "20160818_a45e603a5f21.zip"};

    @Before
    public void startTheService() throws IOException {
        LeautoCameraAppLication.isApConnectCamera = false;
        server = StandInServer.start();
        dataServer = server.dashCam();
        app = RuntimeEnvironment.getApplication();
        // The app must already have started DataUpLoadService during launch; if it has not, the
        // next line fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataUpLoadService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command with flags 0 and start id 1.
        service = Robolectric.buildService(DataUpLoadService.class, started).create().startCommand(0, 1);
        dir = new File(UrlUtils.getTargetPath("data", app));
        for (String name : ZIPS) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(name.getBytes("UTF-8"));
            }
        }
    }

    @After
    public void stopTheService() {
        service.destroy();
        LeautoCameraAppLication.isApConnectCamera = false;
    }

    /**
     * Returns 2 before any upload and 0 once both zips have been uploaded and deleted.
     */
    private int zipsLeft() {
        int left = 0;
        for (String name : ZIPS) {
            left += new File(dir, name).exists() ? 1 : 0;
        }
        return left;
    }

    /** Waits with the main looper's clock running, 100 ms a step, so that the retries come due. */
    private static void awaitWithTime(String what, Callable<Boolean> condition) throws Exception {
        await(what, () -> {
            // Each poll advances the main looper's clock by 100 ms, so a retry due in 3 seconds
            // comes due after about 30 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private void fireTheAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Sends the alarm's PendingIntent at once instead of waiting for its time. Idling the
        // looper on the next line delivers the broadcast.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm's broadcast names the declared receiver, so it alone gets it: each zip is sent once. */
    @Test
    public void theAlarmUploadsEachZipOnceAndDeletesIt() throws Exception {
        // Only uploads after this index count, since the DashCam's list may already hold earlier
        // ones.
        int before = dataServer.uploads().size();
        fireTheAlarm();
        awaitWithTime("the uploads", () -> zipsLeft() == 0);
        // After both files are gone, the test waits in real time and then four seconds of looper
        // time, so a duplicate or retried upload would arrive before the count is taken.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        List<String> sent = dataServer.uploads().subList(before, dataServer.uploads().size());
        assertEquals(1, Collections.frequency(sent, ZIPS[0]));
        assertEquals(1, Collections.frequency(sent, ZIPS[1]));
    }

    @Test
    public void aFailedUploadIsTriedAgainAfterThreeSeconds() throws Exception {
        server.takeLog();
        dataServer.failNextUpload();
        fireTheAlarm();
        // failNextUpload makes the first upload close with no answer, and the log shows that.
        await("the failure", () -> server.takeLog().toString().contains("closed with no answer"));
        Thread.sleep(500);
        // Neither zip is deleted after the failure. The retry, which comes due as awaitWithTime
        // moves the clock, then uploads both.
        assertEquals(2, zipsLeft());
        awaitWithTime("the uploads", () -> zipsLeft() == 0);
    }

    @Test
    public void nothingIsUploadedWhileTheCameraIsConnected() throws Exception {
        // With this flag set, both zips must still be in place a second after the alarm.
        LeautoCameraAppLication.isApConnectCamera = true;
        fireTheAlarm();
        Thread.sleep(1000);
        assertEquals(2, zipsLeft());
    }
}
