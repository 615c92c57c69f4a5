/*
 * Plays the SDK's replay screen end to end. Each test opens ReplayHostActivity with a programId
 * extra and gives it a display surface. It then keeps advancing the main looper in step with real
 * time, through play, until the player, the views or the StandInServer's request log reach the
 * state it waits for. Assertions read three things: the server requests gathered into log by
 * logUntil, the texts the DanmakuView draws onto a recording canvas, and the resource ids behind
 * ImageView drawables. setUp starts the server and empties its log so that each test sees only its
 * own requests.
 */
package com.ixdeto.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import master.flame.danmaku.ui.widget.DanmakuView;
import standin.StandInServer;
import standin.host.ReplayHostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's replay fragment as a host app embeds it (standin.host.ReplayHostActivity), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ViewReplayFragmentTest {

    private StandInServer server;
    /**
     * Holds the server entries taken so far across logUntil calls, so a later check can see a
     * request that arrived while the test waited for another one; tests clear it to start a fresh
     * window.
     */
    private final List<String> log = new ArrayList<String>();

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Throws away entries left from server startup or from earlier tests.
        server.takeLog();
    }

    /** The host's screen, its player given the display's surface. */
    private static Activity host(String programId) {
        Intent intent = new Intent().putExtra("programId", programId);
        // setup() takes the activity through create, start and resume, so the layout and the
        // fragment's views exist before the surface is attached.
        Activity activity = Robolectric.buildActivity(ReplayHostActivity.class, intent).setup().get();
        AppScreenTestBase.giveSurface((ViewGroup) activity.findViewById(R.id.layout_liveview_root));
        return activity;
    }

    /** Lets the wall clock (the player) and the looper's clock (the views) run together until the condition holds. */
    private static void play(String what, Callable<Boolean> until) throws Exception {
        // The whole wait has a 20 s wall-clock budget; the condition is checked before each step,
        // so a condition that already holds costs no time.
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        while (!until.call()) {
            assertTrue("timed out waiting for " + what, last < end);
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the looper by exactly the wall time that passed, so timers posted to it
            // keep pace with the player's own threads. For example, a 20 ms sleep that really took
            // 23 ms moves the looper 23 ms ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private String logUntil(final String part) throws Exception {
        play("request " + part, () -> {
            log.addAll(server.takeLog());
            // Returns true once the joined log text contains the part, so the returned string also
            // holds every other request seen up to then.
            return log.toString().contains(part);
        });
        return log.toString();
    }

    /** The texts that the danmaku view draws now. */
    private static String drawn(Activity activity) {
        DanmakuView danmaku = (DanmakuView) activity.findViewById(R.id.replay_danv);
        // Robolectric's legacy canvas records drawText calls instead of pixels, so the bitmap size
        // matters only for the view's layout during this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        danmaku.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        // Each call uses a new canvas, so only the current frame's texts are listed, one per line;
        // an empty string means nothing was drawn.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }

    private static int imageOf(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theReplayPlaysWithItsCommentsAsDanmakuAtTheirTimes() throws Exception {
        final Activity activity = host("33333");
        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.id_floatwindow_seekbar);
        // An enabled seek bar is taken as the sign that playback has its first picture.
        play("first picture", seekBar::isEnabled);
        assertTrue(logUntil("GET chatlog.example/replay/33333.log"), log.toString().contains("programDetail"));
        assertEquals("Night Driver", ((TextView) activity.findViewById(R.id.titlecenterview_name)).getText().toString());
        assertEquals("9", ((TextView) activity.findViewById(R.id.replay_person_tv)).getText().toString());
        assertEquals("25", ((TextView) activity.findViewById(R.id.replay_like_tv)).getText().toString());

        final StringBuilder seen = new StringBuilder();
        // Texts are accumulated over many frames because a single frame shows only the comments on
        // screen at that moment; the wait ends once the second comment has appeared.
        play("the second comment", () -> seen.append(drawn(activity)).indexOf("Road Caster：Nice lights") >= 0);
        assertTrue(seen.toString(), seen.indexOf("Night Driver：Here we go") >= 0);
        // The later comment must not be drawn yet, which shows the comments follow the playback
        // time and are not all shown at once.
        assertFalse(seen.toString(), seen.indexOf("Watch the tunnel") >= 0);
        // The maximum 1800 and the "/30:00" label agree, since 1800 seconds is 30 minutes.
        assertEquals(1800, seekBar.getMax());
        assertTrue(((TextView) activity.findViewById(R.id.id_floatwindow_tv)).getText().toString().endsWith("/30:00"));

        // The danmaku toggle hides them and shows them again.
        activity.findViewById(R.id.replay_dan_iv).performClick();
        assertEquals("", drawn(activity));
        assertEquals(R.drawable.replay_dan_off_back, imageOf(activity, R.id.replay_dan_iv));
        activity.findViewById(R.id.replay_dan_iv).performClick();
        assertEquals(R.drawable.replay_dan_on_back, imageOf(activity, R.id.replay_dan_iv));
        // Any drawn comment has the full-width colon that the two texts above put between the name
        // and the comment.
        assertTrue(drawn(activity).contains("："));

        // A tap on the picture shows the controls, and they hide five seconds after.
        if (!activity.findViewById(R.id.id_floatwidindow).isShown()) {
            activity.findViewById(R.id.replay_danv).performClick();
        }
        assertTrue(activity.findViewById(R.id.id_floatwidindow).isShown());
        // Because play advances the looper in real time, this waits out the hide delay within its
        // 20 s budget.
        play("the controls hide", () -> !activity.findViewById(R.id.id_floatwidindow).isShown());
    }

    @Test
    public void reportIsSentOnceAndShareGoesToTheHost() throws Exception {
        final Activity activity = host("33333");
        play("first picture", activity.findViewById(R.id.id_floatwindow_seekbar)::isEnabled);
        activity.findViewById(R.id.viewreplay_report_iv).performClick();
        assertTrue(logUntil(" report"), log.toString().contains("POST 203.0.113.10/api report"));
        play("reported", () -> imageOf(activity, R.id.viewreplay_report_iv) == R.drawable.reported);
        // Cleared so that a request caused by the second click would show up in the check at the
        // end.
        log.clear();
        activity.findViewById(R.id.viewreplay_report_iv).performClick();

        activity.findViewById(R.id.share).performClick();
        play("the host's share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity carries the host's send intent as EXTRA_INTENT; its text must be
        // the program's share link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://share.example/p/33333", send.getStringExtra(Intent.EXTRA_TEXT));
        log.addAll(server.takeLog());
        // Taken after the share round trip, so a request sent by the second report click has had
        // time to arrive.
        assertFalse(log.toString(), log.toString().contains(" report"));
    }

    @Test
    public void theHomeAndSwitchIdsAskIndexAndSwitchProgramAndPlayTheAnsweredProgram() throws Exception {
        // The id "-1" makes the fragment request index and then play the program in its answer,
        // shown by the title below.
        Activity home = host("-1");
        logUntil(" index");
        play("the home program's first picture", home.findViewById(R.id.id_floatwindow_seekbar)::isEnabled);
        assertEquals("Night Driver", ((TextView) home.findViewById(R.id.titlecenterview_name)).getText().toString());
        log.clear();
        // The id "-2" leads to a switchProgram request, and the answered program's detail and chat
        // log are then fetched.
        Activity next = host("-2");
        logUntil(" switchProgram");
        play("the next program's first picture", next.findViewById(R.id.id_floatwindow_seekbar)::isEnabled);
        assertTrue(logUntil("GET chatlog.example/replay/33333.log"), log.toString().contains("programDetail"));
    }

    @Test
    public void aProgramThatCannotPlayEndsInTheErrorDialog() throws Exception {
        final Activity activity = host("99999");
        // Program 99999 cannot play, and the wait ends when a dialog is showing.
        play("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        // The dialog's left button finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
