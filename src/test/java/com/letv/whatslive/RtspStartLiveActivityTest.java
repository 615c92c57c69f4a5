/*
 * Runs the RTSP relay screen as btn5 opens it. The relay plays the recorder's stream and pushes it
 * live, and this checks the chat, the cover upload, sharing, closing, leaving and player errors.
 * relay() starts the screen, waits for the first picture and returns the chat room id. The tests
 * then act on the controller and screen it stores. The @After leave() pauses, stops and destroys
 * that controller and waits for the program to close. Flags record when a test has already paused
 * or closed the screen itself, so the teardown does not repeat those steps.
 */
package com.letv.whatslive;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.UploadFactory;
import com.letv.upload.impl.UploadManager;
import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.ui.activity.LivePreStartActivity;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.utils.ShareContentText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.ShadowLecPlayer;

import static com.letv.whatslive.StartLiveActivityTest.sdkLogin;
import static com.letv.whatslive.StartLiveActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RTSP relay as MainActivity's btn5 opens it: the recorder's stream played and re-pushed, against the stand-ins. */
public class RtspStartLiveActivityTest extends AppScreenTestBase {

    /**
     * Set by relay() or by a test that builds the screen itself; leave() tears it down.
     */
    private ActivityController<RtspStartLiveActivity> controller;
    private RtspStartLiveActivity screen;
    /**
     * Set by a test that has already paused the controller, so leave() skips the second pause.
     */
    private boolean paused;
    /**
     * Set once the screen has been torn down, so leave() runs at most once whether a test or JUnit
     * calls it.
     */
    private boolean left;

    /** The screen goes, as the person leaves it: the program ends, so the next relay can start. */
    @After
    public void leave() throws Exception {
        if (left) {
            return;
        }
        left = true;
        if (!paused) {
            controller.pause();
        }
        controller.stop().destroy();
        // The next test's relay waits on a closed program, so teardown blocks until the close
        // request appears in the log.
        logUntil("closeProgram");
    }

    /** Starts the relay as btn5 does and waits for the first picture: the room id. */
    private String relay() throws Exception {
        // Cleared so the upload singletons are rebuilt with this test's application.
        ReflectionHelpers.setStaticField(UploadManager.class, "mUploadManager", null);
        ReflectionHelpers.setStaticField(UploadFactory.class, "mUploadFactory", null);
        sdkLogin("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtspStartLiveActivity.class);
        intent.putExtra("rtsp", "rtsp");
        intent.putExtra("title", "测试");
        controller = Robolectric.buildActivity(RtspStartLiveActivity.class, intent).setup();
        screen = controller.get();
        // The chat join is logged before the first picture, so the room id is taken from the
        // requests logged up to this point.
        String requests = logUntil("SOCKET chat room");
        until("the first picture", () -> {
            // Surfaces are handed out on every round, because the player's TextureView may be
            // added after the first poll.
            PlayVideoActivityTest.giveSurfaces(screen.getWindow().getDecorView());
            return screen.findViewById(R.id.live_load_bg).getVisibility() == View.GONE;
        });
        // The pattern matches only digits, so for "SOCKET chat room 22222" group 1 is "22222".
        Matcher room = Pattern.compile("SOCKET chat room (\\d+)").matcher(requests);
        assertTrue(room.find());
        return room.group(1);
    }

    @Test
    public void theFirstPictureShowsTheChatAndTheCoverGoesToTheRoom() throws Exception {
        String room = relay();
        assertEquals("rtsp://rtsp/live", ShadowLecPlayer.lastUrl());
        assertTrue(shown(screen, R.id.id_chat_view));
        // a drag on the screen (the pull-down header's gesture) leaves the live as it is
        View screenRoot = screen.findViewById(R.id.mystartlive_mrel);
        // This is a 200-pixel downward drag, from y 300 to y 500 over 100 ms, sent to the screen's
        // root.
        long now = android.os.SystemClock.uptimeMillis();
        screenRoot.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        screenRoot.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 100, 500, 0));
        screenRoot.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 100, 500, 0));

        assertFalse(screen.isFinishing());
        // The cover is uploaded under the room id found by relay().
        StartLiveActivityTest.coverUploaded(server, room);
    }

    @Test
    public void aFailedAddressLookupStillPushesToTheGivenAddress() throws Exception {
        List<Object> routes = ReflectionHelpers.getField(server, "routes");
        // The new route answers the address lookup with a 500 and no body.
        server.route("hdns.lecloud.com", "/d", exchange -> exchange.sendResponseHeaders(500, -1));
        // The route is moved from the end of the list to the front, ahead of the routes added
        // earlier.
        routes.add(0, routes.remove(routes.size() - 1));
        try {
            relay();
        } finally {
            // The route is removed in finally, so it goes even if the relay fails.
            routes.remove(0);
        }
        // The lookup was asked and failed, yet relay() still reached the first picture.
        assertTrue(log.toString().contains("GET hdns.lecloud.com/d"));
    }

    @Test
    public void aUserWhoIsLiveAlreadyIsToldAndTheRelayCloses() throws Exception {
        // This signs in as 10001, the user the test expects to be live already.
        sdkLogin("10001", "token-10001", "Road Caster");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtspStartLiveActivity.class);
        intent.putExtra("rtsp", "rtsp");
        controller = Robolectric.buildActivity(RtspStartLiveActivity.class, intent).setup();
        screen = controller.get();
        until("the close", () -> screen.isFinishing());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.broadcasting)));
        // The screen has finished on its own, so the test closes it here and marks it, keeping
        // leave() from running a teardown a second time.
        left = true;
        controller.pause().stop().destroy();
    }

    @Test
    public void sharingAsksTheAddressAndOpensTheShareScreen() throws Exception {
        relay();
        logUntil("live/upload");
        // The upload's answer gives the live's record id, which the share asks about.
        until("the live's record", () -> (Integer) ReflectionHelpers.getField(screen, "id") != 0);
        server.failNext(500);
        // The first share request fails, giving the address-error toast and no share screen.
        screen.onShareCallback();
        awaitToast(screen.getString(com.selviria.leautocamera.R.string.get_url_error));
        // The second request succeeds and opens the share screen.
        screen.onShareCallback();
        until("the share screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareContentText content = share.getParcelableExtra("ShareImformation");
        assertTrue(content.getURL(), content.getURL().startsWith("http://h5.app.example/share/"));
        java.io.File thumbnail = new java.io.File(content.getImagResource());
        assertTrue(thumbnail.isFile());
        // leave() is called by hand so the thumbnail can be checked after the screen is destroyed;
        // the left flag makes the later @After call do nothing.
        leave();
        assertFalse("the relay's thumbnail is removed with the screen", thumbnail.exists());
    }

    @Test
    public void closingAsksThenEndsTheProgramAndTheScreen() throws Exception {
        // The person's taps put the phone in touch mode, where no view takes the focus by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        relay();
        // The close button opens a confirmation dialog; the left button keeps the live going.
        screen.findViewById(R.id.close_stream_iv).performClick();
        Dialog ask = dialog();
        assertNotNull(ask);
        ask.findViewById(R.id.dialog_left_btn).performClick();
        assertFalse(screen.isFinishing());
        // a chat message first: its input takes the focus and hides without handing it on
        screen.findViewById(R.id.chatview_sender).performClick();
        ((android.widget.EditText) screen.findViewById(R.id.id_chat_et1)).setText("Hi all");
        screen.findViewById(R.id.chatview_send).performClick();
        logUntil("Hi all");

        // Back is sent as a down and up pair. It asks the same question rather than finishing.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        // The right button confirms; the screen finishes later, not during the click.
        dialog().findViewById(R.id.dialog_right_btn).performClick();
        until("the close", () -> screen.isFinishing());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @Test
    public void leavingTheScreenEndsTheLiveAndOffersANewRelay() throws Exception {
        relay();
        // Pausing the screen ends the program. The paused flag stops leave() from pausing a second
        // time.
        controller.pause();
        paused = true;
        logUntil("closeProgram");
        until("the host's dialog", () -> dialog() != null);
        // The host's dialog's left button starts a new pre-start screen with the same RTSP address
        // and an empty ssid.
        dialog().findViewById(R.id.dialog_left_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LivePreStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rtsp", next.getStringExtra("rtsp"));
        assertEquals("", next.getStringExtra("ssid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDroppedUplinkAsksToCloseTheLive() throws Exception {
        relay();
        // fail() returns true, which the test requires before waiting for the dialog.
        assertTrue(ShadowLecPlayer.fail(500 + 304));
        until("the slow uplink dialog", () -> dialog() != null);
        dialog().findViewById(R.id.dialog_middle_btn).performClick();
        until("the close", () -> screen.isFinishing());
    }

    @Test
    public void playerErrorsShowTheirToastAndAllButTenClose() throws Exception {
        relay();
        // After error 10 and its dialog, the network-disconnect toast shows. The screen is still
        // open 1.5 s of looper time later.
        assertTrue(ShadowLecPlayer.fail(10));
        until("the recorder dialog", () -> dialog() != null);
        dialog().findViewById(R.id.dialog_middle_btn).performClick();
        assertEquals(screen.getString(com.selviria.leautocamera.R.string.live_network_disconnect), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertFalse(screen.isFinishing());

        // the player is released after an error; the next code comes as the fragment hands it on
        screen.onErrorCallback(202);
        // Error 202 does close the screen, with the decoder-error toast.
        until("the close", () -> screen.isFinishing());
        assertEquals(screen.getString(com.selviria.leautocamera.R.string.live_palyer_decoder_erro), ShadowToast.getTextOfLatestToast());
    }
}
