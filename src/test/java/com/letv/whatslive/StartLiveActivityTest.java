/*
 * Runs the camera live screen as btn3 opens it, against the test server and the phone's camera
 * shadows. live() resets the upload singletons, signs in, starts the screen and returns the room
 * id parsed from the chat join. pushing() then waits for the push to run. The tests act on the
 * controller and screen it stores and close the screen themselves. The static helpers until,
 * sdkLogin, touch, shows and coverUploaded are also used by RtspStartLiveActivityTest.
 */
package com.letv.whatslive;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.fragment.StartLiveFragment;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ixdeto.sdk.ui.util.UploadFactory;
import com.letv.upload.impl.UploadManager;
import com.letv.upload.service.LetvUpLoadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.host.ShadowPhoneCamera;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera live as MainActivity's btn3 opens it, against the stand-ins and the phone's stand-in cameras. */
public class StartLiveActivityTest extends AppScreenTestBase {

    /**
     * Set by live() or by a test that builds the screen itself.
     */
    private ActivityController<StartLiveActivity> controller;
    private StartLiveActivity screen;

    /** Runs the main looper with its clock moving, while the workers and the stand-ins answer. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall-clock time, checked before each round, so a condition that
        // is already true returns without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round moves the main looper's clock 100 ms and then sleeps 20 ms of real time.
            // Posted delays therefore run, and background threads and the server get time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void sdkLogin(String uid, String token, String nickname) {
        LoginUtil.setUid(RuntimeEnvironment.getApplication(), uid);
        LoginUtil.setSsoToken(RuntimeEnvironment.getApplication(), token);
        LoginUtil.setNickName(RuntimeEnvironment.getApplication(), nickname);
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, sent through dispatchTouchEvent, so the view's
        // touch handling sees a tap as well as its click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static boolean shows(View view, String text) {
        // Only shown TextViews count, and the text may be any part of theirs.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            // The search goes depth first and stops at the first match in any descendant.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the screen as btn3 does and waits until the push runs: the room id. */
    private String live(String uid, String token, String nickname) throws Exception {
        // The upload singletons keep the first context they are given; each test has a new application.
        ReflectionHelpers.setStaticField(UploadManager.class, "mUploadManager", null);
        // The reset happens before the sign-in and the build, so the services built by this screen
        // pick up the new application.
        ReflectionHelpers.setStaticField(UploadFactory.class, "mUploadFactory", null);
        sdkLogin(uid, token, nickname);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartLiveActivity.class);
        intent.putExtra("title", "测试");
        controller = Robolectric.buildActivity(StartLiveActivity.class, intent).setup();
        screen = controller.get();
        // The room id comes from the first chat join logged after the screen starts.
        String requests = logUntil("SOCKET chat room");
        Matcher room = Pattern.compile("SOCKET chat room (\\d+)").matcher(requests);
        assertTrue(room.find());
        return room.group(1);
    }

    private void pushing() throws Exception {
        // The load background reaching GONE stands for the push running.
        until("the push", () -> screen.findViewById(R.id.live_load_bg).getVisibility() == View.GONE);
    }

    /** Runs the upload service each time the app starts it, as the phone would, until the stand-in keeps the room's cover. */
    static void coverUploaded(StandInServer server, String room) throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // The service is built and created once, and every later start intent is delivered to that
        // same instance.
        final List<ServiceController<LetvUpLoadService>> service = new ArrayList<>();
        final StringBuilder seen = new StringBuilder();
        until("the room's cover", () -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                if (service.isEmpty()) {
                    service.add(Robolectric.buildService(LetvUpLoadService.class, started).create());
                }
                // Each start is sent as a start command with flags 0 and start id 1.
                service.get(0).withIntent(started).startCommand(0, 1);
            }
            // Every log taken so far is kept, so a line taken in an earlier round still counts.
            // The spaces on both sides mean room 222 does not match a line about room 2222.
            return seen.append(server.takeLog()).indexOf("  cover " + room + " ") >= 0;
        });
    }

    private void closeScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theHostChatsWithTheRoomAndItsCoverIsKept() throws Exception {
        String room = live("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        pushing();
        // The programId toast carries the same id as the chat room.
        assertTrue(ShadowToast.showedToast("回调programId=" + room));
        final TextView viewers = (TextView) screen.findViewById(R.id.chatview_personnumtv);

        // A message with action 4 from user 10002 counts as a viewer, so the count reads 1 once it
        // is handled.
        server.chat().toRoom(room, "message", "{\"uid\":\"10002\",\"nickName\":\"Night Driver\",\"picture\":\"\",\"roomId\":\""
                + room + "\",\"action\":4}");
        // A message with action 1 and type 1 carries chat text, which appears in the chat view.
        server.chat().toRoom(room, "message", "{\"uid\":\"10002\",\"nickName\":\"Night Driver\",\"picture\":\"\",\"roomId\":\""
                + room + "\",\"action\":1,\"type\":1,\"content\":\"hello host\"}");
        until("the room's message", () -> shows(screen.findViewById(R.id.id_chat_view), "hello host"));
        assertEquals("1", viewers.getText().toString());
        // Action 5 is the leave, which brings the count back to 0.
        server.chat().toRoom(room, "message", "{\"uid\":\"10002\",\"nickName\":\"Night Driver\",\"picture\":\"\",\"roomId\":\""
                + room + "\",\"action\":5}");
        until("the leave", () -> "0".equals(viewers.getText().toString()));

        ((TextView) screen.findViewById(R.id.id_chat_et1)).setText("hi all");
        screen.findViewById(R.id.chatview_send).performClick();
        // The host's own message goes out under uid 10000.
        assertTrue(logUntil("message from 10000").contains("hi all"));

        coverUploaded(server, room);
        closeScreen();
    }

    @Test
    public void theCameraSwitchesAndTheFlashToggles() throws Exception {
        live("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        pushing();
        // The first opened camera is id 1.
        int first = ShadowCamera.getLastOpenedCameraId();
        touch(screen.findViewById(R.id.camera_switch_iv));
        // touch() is used rather than performClick so the switch sees a real tap. The other camera
        // opens later, not during the tap.
        until("the other camera", () -> ShadowCamera.getLastOpenedCameraId() != first);
        assertEquals(1, first);
        // The flash button is shown only after the switch.
        until("the back camera's flash button", () -> shown(screen, R.id.bolt_iv));
        // Each tap flips the flash between torch and off.
        touch(screen.findViewById(R.id.bolt_iv));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShadowPhoneCamera.flashMode());
        touch(screen.findViewById(R.id.bolt_iv));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShadowPhoneCamera.flashMode());
        closeScreen();
    }

    @Test
    public void closingAsksFirstThenEndsTheProgram() throws Exception {
        live("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        pushing();
        screen.findViewById(R.id.close_stream_iv).performClick();
        Dialog ask = dialog();
        assertNotNull(ask);
        // The left button dismisses the dialog and keeps the live going; the right button, used
        // below, finishes the screen at once.
        ask.findViewById(R.id.dialog_left_btn).performClick();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.close_stream_iv).performClick();
        dialog().findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(screen.isFinishing());
        closeScreen();
        logUntil("closeProgram");
        // the chat's leave (action 5) and the push-end log come on their own threads
        logUntil("\"action\":5");
        // The push-end log is the request that carries logType=1.
        String requests = logUntil("logType=1&");
        // the push-end log carries the live's duration in seconds
        assertTrue(requests, requests.matches("(?s).*logType=1&[^,\\]]*duration=\\d+[&,\\]].*"));
    }

    @Test
    public void aUserWhoIsLiveAlreadyIsToldAndTheScreenCloses() throws Exception {
        sdkLogin("10001", "token-10001", "Road Caster");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartLiveActivity.class);
        controller = Robolectric.buildActivity(StartLiveActivity.class, intent).setup();
        screen = controller.get();
        until("the close", () -> screen.isFinishing());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.broadcasting)));
    }

    @Test
    public void aPushErrorClosesTheLive() throws Exception {
        live("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        pushing();
        StartLiveFragment fragment = (StartLiveFragment) screen.getSupportFragmentManager().findFragmentByTag("startLive");
        // The error is posted, so the screen is still open right after the call and closes on a
        // later turn of the looper.
        fragment.onLiveErrorEvent(new Exception("push"), 305);
        assertFalse(screen.isFinishing());
        until("the close", () -> screen.isFinishing());
        closeScreen();
    }
}
