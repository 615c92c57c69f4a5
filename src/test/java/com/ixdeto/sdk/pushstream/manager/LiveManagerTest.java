/*
 * Runs LiveManager's push stream through preview, push, periodic report and stop under
 * Robolectric, against a StandInServer whose takeLog returns the request lines it has logged.
 * preview configures the manager from getInstance and waits for the camera preview. Tests then
 * call startLive with LIVE_START and wait on listener events, the server log or the manager's
 * report counters. tearDown always stops the live and waits for isStoped, so the next test starts
 * from a stopped manager.
 */
package com.ixdeto.sdk.pushstream.manager;

import android.app.Activity;
import android.os.Looper;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.pushstream.camera.view.LeHaiSurfaceView;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.LiveStatusInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.request.GetLiveStateRequest;
import com.ixdeto.sdk.pushstream.manager.request.RequestHelper;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera live's push stream as StartLiveFragment drives it, against the stand-in servers and the phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {

    private StandInServer server;
    private Activity activity;
    private LiveManager manager;
    /**
     * Listener events in arrival order; a test clears them before a second preview so that old
     * events cannot satisfy its later waits.
     */
    private final List<String> events = new ArrayList<>();
    private StartLiveInfo pushUrlInfo;
    /**
     * Zero means no error so far; the 304 test waits for it to become non-zero.
     */
    private int errorCode;

    private final OnLiveManagerCallbackListener listener = new OnLiveManagerCallbackListener() {
        @Override
        public void onLiveErrorEvent(Exception e, int code) {
            errorCode = code;
        }

        @Override
        public void onPushStreamStartSuccessEvent() {
            events.add("push started");
        }

        @Override
        public void onPushStreamStopSuccessEvent() {
            events.add("push stopped");
        }

        @Override
        public void onCameraPreviewStartSuccessEvent() {
            events.add("preview started");
        }

        @Override
        public void onCameraPreviewStopSuccessEvent() {
        }

        @Override
        public void onStartLiveInfoResponseEvent(String responseContent, LiveParamsInfo paramsInfo, boolean isSchedule) {
        }

        @Override
        public void onRequestPushUrlSuccessEvent(StartLiveInfo liveInfo) {
            // Kept so tests can read the push URL and the activity id that this request returned.
            pushUrlInfo = liveInfo;
        }

        @Override
        public void onLiveStatusChangedEvent(String statusMsg) {
        }
    };

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Discards earlier log lines so each test reads only its own requests.
        server.takeLog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the manager's push is stopped before the next test
        // begins.
        manager.stopLive(LiveManager.LivePattern.LIVE_DESTROY_ALL);
        await("the push to stop", () -> manager.isStoped());
    }

    /** As StartLiveFragment.initRecordController: the front camera's preview for the user logged in. */
    private void preview(String uid, String ssoToken) throws Exception {
        LoginUtil.setUid(activity, uid);
        LoginUtil.setSsoToken(activity, ssoToken);
        // The same getInstance manager is configured afresh on every preview, including the second
        // one in a test.
        manager = LiveManager.getInstance();
        manager.setAppId(UIConstants.APP_ID);
        manager.setUid(uid);
        manager.setDataProcessingList(new ArrayList<IDataProcessing>());
        // LEHAI is the type under which the first test expects getView to be a LeHaiSurfaceView.
        manager.init(activity, PushStreamExpandController.PushStreamType.LEHAI, 1);
        LiveParamsInfo params = new LiveParamsInfo();
        // The current time in milliseconds gives each live a fresh sid, which is reused as both
        // the start and the end time.
        params.sid = String.valueOf(System.currentTimeMillis());
        params.liveName = "Evening drive";
        params.location = "Ring road";
        params.startTime = params.sid;
        params.endTime = params.sid;
        params.isPrivacy = "0";
        params.uploadPic = "0";
        manager.setParamsInfo(params);
        manager.setPublicBody(new CmdHeader(activity, -1));
        manager.setOnLiveManagerListener(listener);
        // The preview must be running before a test calls startLive with LIVE_START.
        manager.startLive(LiveManager.LivePattern.LIVE_PREVIEW, false);
        await("the preview", () -> events.contains("preview started"));
    }

    @Test
    public void previewPushAndStopThroughTheStandIns() throws Exception {
        preview("10000", "YOUR_SSO_TOKEN");
        assertTrue(manager.getView() instanceof LeHaiSurfaceView);

        manager.startLive(LiveManager.LivePattern.LIVE_START, false);
        await("the push", () -> events.contains("push started"));
        // sourceType 1: the push URL's host is the one HTTP-DNS gave
        assertTrue(pushUrlInfo.pushurl, pushUrlInfo.pushurl.startsWith("rtmp://198.51.100.20/live/"));
        StringBuilder log = new StringBuilder();
        // Each pass appends the newly taken log lines to one builder, since takeLog hands each
        // line out only once. The wait ends when a pushInfoLog line has appeared and both the
        // video and audio frame counts are positive.
        await("frames, samples and the first report", () -> log.append(String.join("\n", server.takeLog())).append('\n')
                .indexOf("pushInfoLog") >= 0 && manager.getReportInfo().video_total_frame > 0
                && manager.getReportInfo().audio_total_frame > 0);
        // The push must have made both a createProgram request and an HTTP-DNS lookup.
        assertTrue(log.toString(), log.indexOf("createProgram") >= 0 && log.indexOf("GET hdns.lecloud.com/d") >= 0);
        // the 20 s report sends the bytes as totaldata ("...K") and the seconds as totaltime
        assertTrue(log.toString(), log.toString().matches("(?s).*totaldata=\\d+K[&\\n].*")
                && log.toString().matches("(?s).*totaltime=\\d+[&\\n].*"));

        manager.stopLive(LiveManager.LivePattern.LIVE_DESTROY_ALL);
        await("the stop and closeProgram", () -> events.contains("push stopped")
                && log.append(String.join("\n", server.takeLog())).indexOf("closeProgram") >= 0);
        final List<LiveStatusInfo> status = new ArrayList<>();
        final GetLiveStateRequest request = new GetLiveStateRequest();
        // Asks for the program's status after the stop and parses the reply with a
        // GetLiveStateRequest.
        RequestHelper.getInstance().requestLiveStatus(activity, pushUrlInfo.activityId, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object response) {
                status.add((LiveStatusInfo) request.parser(response));
            }
        }, null, request);
        await("the program's status", () -> !status.isEmpty());
        // The closed program's status must read "0".
        assertEquals("0", status.get(0).status);
    }

    @Test
    public void aPushUrlTheRecorderCannotOpenGivesError304() throws Exception {
        preview("10000", "YOUR_SSO_TOKEN");
        // With an empty push URL set before LIVE_START, the test expects error 304 and a stopped
        // manager.
        manager.setPushUrl("");
        manager.startLive(LiveManager.LivePattern.LIVE_START, false);
        await("the error", () -> errorCode != 0);
        assertEquals(304, errorCode);
        assertTrue(manager.isStoped());
    }

    @Test
    public void aSecondLiveReportsItsOwnActivity() throws Exception {
        preview("10000", "YOUR_SSO_TOKEN");
        manager.startLive(LiveManager.LivePattern.LIVE_START, false);
        await("the first push", () -> events.contains("push started"));
        // Saved so the test can show that the second live gets a different activity id.
        String firstActivity = pushUrlInfo.activityId;
        manager.stopLive(LiveManager.LivePattern.LIVE_DESTROY_ALL);
        StringBuilder log = new StringBuilder();
        await("the first stop", () -> events.contains("push stopped")
                && log.append(String.join("\n", server.takeLog())).indexOf("closeProgram") >= 0);

        // Clears the first live's events so that "push started" below can only come from the
        // second live.
        events.clear();
        preview("10000", "YOUR_SSO_TOKEN");
        manager.startLive(LiveManager.LivePattern.LIVE_START, false);
        await("the second push", () -> events.contains("push started"));
        assertNotEquals(firstActivity, pushUrlInfo.activityId);
        final List<String> reports = new ArrayList<>();
        // Keeps only the pushInfoLog lines and drops every other line takeLog returns.
        await("the second live's report", () -> {
            for (String line : server.takeLog()) {
                if (line.contains("pushInfoLog")) {
                    reports.add(line);
                }
            }
            return !reports.isEmpty();
        });
        // aid must be a whole query parameter equal to the new activity id, preceded by ? or & and
        // followed by & or the end of the line. A longer id that merely starts with this one
        // therefore does not match.
        assertTrue(reports.get(0), reports.get(0).matches(".*[?&]aid=" + pushUrlInfo.activityId + "(&.*|$)"));
    }

    /** Runs the main looper's clock on until the condition holds, so that workers' results and camera frames arrive. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Fails after 15 seconds. Each pass advances the main looper's clock by 50 ms so delayed
        // posts come due, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
