package com.letv.whatslive;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.host.ShadowLecPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera live and the RTSP relay, as MainActivity's btn3 and btn5 start them, against the stand-ins. */
public class LiveStartTest extends AppScreenTestBase {

    private static Intent intent(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", "测试");
        return intent;
    }

    /** Waits as the phone does, its clock running: the screens start the live on delayed messages. */
    private static void awaitRunning(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private String awaitRequest(final String part) throws Exception {
        awaitRunning("request " + part, () -> {
            log.addAll(server.takeLog());
            return log.toString().contains(part);
        });
        return log.toString();
    }

    /** The live's timer in the title bar counts once the push has started. */
    private static void awaitThePush(final View screen) throws Exception {
        final TextView time = (TextView) screen.findViewById(R.id.titlecenterview_time);
        awaitRunning("the push to start", () -> !"00:00:00".equals(time.getText().toString())
                && !"00:00".equals(time.getText().toString()));
    }

    @Test
    public void theCameraLiveShowsThePreviewCreatesTheProgramPushesAndJoinsItsChatRoom() throws Exception {
        PlayVideoActivityTest.sdkLogin();
        org.robolectric.android.controller.ActivityController<StartLiveActivity> controller =
                Robolectric.buildActivity(StartLiveActivity.class, intent(StartLiveActivity.class)).setup();
        StartLiveActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        String requests = awaitRequest("SOCKET chat room");
        assertTrue(requests, requests.contains("createProgram"));
        assertTrue(ShadowCamera.getLastOpenedCameraId() >= 0);
        android.view.ViewGroup preview = (android.view.ViewGroup) screen.findViewById(R.id.camera_record_layout);
        assertTrue(preview.getChildCount() > 0);
        awaitThePush(root);
        java.util.regex.Matcher room = java.util.regex.Pattern.compile("SOCKET chat room (\\d+)").matcher(requests);
        assertTrue(room.find());
        assertTrue(ShadowToast.showedToast("回调programId=" + room.group(1)));
        closeTheLive(controller);
    }

    @Test
    public void theRtspRelayPlaysTheDashCamAndUploadsItsCover() throws Exception {
        PlayVideoActivityTest.sdkLogin();
        Intent intent = intent(RtspStartLiveActivity.class);
        intent.putExtra("rtsp", "rtsp");
        org.robolectric.android.controller.ActivityController<RtspStartLiveActivity> controller =
                Robolectric.buildActivity(RtspStartLiveActivity.class, intent).setup();
        RtspStartLiveActivity screen = controller.get();
        awaitRunning("the car live view", () -> screen.findViewById(R.id.layout_liveview_container) != null);
        PlayVideoActivityTest.giveSurfaces(screen.getWindow().getDecorView());
        String requests = awaitRequest("live/upload");
        assertTrue(requests, requests.contains("createProgram"));
        assertEquals("rtsp://rtsp/live", ShadowLecPlayer.lastUrl());
        assertTrue(requests, requests.contains("SOCKET chat room"));
        awaitThePush(screen.getWindow().getDecorView());
        closeTheLive(controller);
    }

    /** Leaving the screen ends the live on the server, so that the next live can start. */
    private void closeTheLive(org.robolectric.android.controller.ActivityController<?> controller) throws Exception {
        controller.pause();
        awaitRequest("closeProgram");
    }

    @Test
    public void withoutALoginTheRtspScreenClosesBeforeAnyLive() {
        PlayVideoActivityTest.sdkLogout();
        Intent intent = intent(RtspStartLiveActivity.class);
        intent.putExtra("rtsp", "rtsp");
        RtspStartLiveActivity screen = Robolectric.buildActivity(RtspStartLiveActivity.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(com.selviria.leautocamera.R.string.login_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePreStartScreenOpensTheRtspRelayWithTheExtrasItReads() {
        signIn("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.selviria.leautocamera.ui.activity.LivePreStartActivity.class);
        intent.putExtra("rtsp", "rtsp");
        intent.putExtra("resolution", "720p");
        intent.putExtra("ssid", "");
        android.app.Activity screen = Robolectric.buildActivity(
                com.selviria.leautocamera.ui.activity.LivePreStartActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_title)).setText("夜路");
        screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_btn).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RtspStartLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rtsp", next.getStringExtra("rtsp"));
        assertEquals("720p", next.getStringExtra("reslution"));
        assertEquals("夜路", next.getStringExtra("title"));
        assertEquals("10000", next.getStringExtra("userId"));
        assertEquals("YOUR_SSO_TOKEN", next.getStringExtra("token"));
        assertTrue(screen.isFinishing());

        // Nobody signed in to the camera app: the relay keeps its own user for the cover.
        signIn("", "", "");
        screen = Robolectric.buildActivity(com.selviria.leautocamera.ui.activity.LivePreStartActivity.class, intent).setup().get();
        screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_btn).performClick();
        next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertFalse(next.hasExtra("userId") || next.hasExtra("token"));
    }
}
