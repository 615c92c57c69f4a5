/*
 * Drives LeMediaPlayerManager under Robolectric the way a view does. Each test builds a manager
 * for a stream type, gives it a header, sets listeners, then plays from a Bundle whose "playMode"
 * entry decides how the rest of the bundle is read. The test waits on the main looper until an
 * event arrives, then checks the URL ShadowLecPlayer last opened, the duration or the error code.
 * A StandInServer is started before each test.
 */
package com.ixdeto.sdk.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.ui.header.CmdHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.host.ShadowLecPlayer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeMediaPlayerManagerTest {

    private Context context;

    /** The listeners a view sets (LiveView starts the player once it is prepared), and what reached them. */
    static class Events {
        /**
         * Event names in arrival order, so a test can check both which events came and in what
         * order.
         */
        final List<String> seen = new ArrayList<String>();
        /**
         * Only the most recent error's code is kept.
         */
        int errorCode;

        Events(final LeMediaPlayerManager manager) {
            manager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
                @Override
                public void callBack() {
                    add("prepared");
                    // The tests never call start themselves, so playback begins only from this
                    // callback.
                    manager.start();
                }
            });
            manager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
                @Override
                public void callBack() {
                    add("firstPic");
                }
            });
            manager.setOnErrorListener(new LeVideoView.OnErrorListener() {
                @Override
                public void callBack(String errMsg, int errCode) {
                    errorCode = errCode;
                    add("error");
                }
            });
        }

        private void add(String event) {
            seen.add(event);
        }

        /**
         * Polls for up to 15 seconds, idling the main looper on each pass so posted callbacks run,
         * and fails with the list of events seen if this one never came. It returns this so a test
         * can read errorCode in the same expression.
         */
        Events await(String event) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!seen.contains(event) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(event + " not in " + seen, seen.contains(event));
            return this;
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private LeMediaPlayerManager build(LeVideoViewBuilder.Type type) {
        LeMediaPlayerManager manager = new LeMediaPlayerManager();
        // build must return 1 here, or the test fails before anything is played.
        assertEquals(1, manager.build(context, type));
        // Each manager gets its header before playVideo is called.
        manager.setCmdHeader(new CmdHeader(context, -1));
        return manager;
    }

    private static Bundle bundle(LeMediaPlayerManager.PlayMode mode, String key, String value) {
        Bundle bundle = new Bundle();
        // The mode goes in as a Serializable under "playMode"; a bundle without it is the case the
        // 707 check covers.
        bundle.putSerializable("playMode", mode);
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void aStreamIdPicksThatStreamOfTheProgram() throws Exception {
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.RTMP);
        Events events = new Events(manager);
        Bundle bundle = bundle(LeMediaPlayerManager.PlayMode.PLAY_STREAMID, "programId", "22222");
        bundle.putString("streamId", "stream-22222-sd");
        manager.playVideo(bundle);
        events.await("firstPic");
        assertEquals("rtmp://198.51.100.20/live/stream-22222-sd", ShadowLecPlayer.lastUrl());

        // A fresh manager and a fresh set of listeners reuse the same bundle, so programId stays
        // 22222 and only the streamId changes.
        manager = build(LeVideoViewBuilder.Type.RTMP);
        Events unknown = new Events(manager);
        bundle.putString("streamId", "stream-00000");
        manager.playVideo(bundle);
        // The test expects 704 for a stream id that is not among the program's streams.
        assertEquals(704, unknown.await("error").errorCode);
    }

    @Test
    public void aReplayPlaysItsVideoThroughCde() throws Exception {
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.HLS);
        Events events = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID, "programId", "33333"));

        events.await("firstPic");
        assertEquals("http://vod.example/33333/index.m3u8", ShadowLecPlayer.lastUrl());
        // The duration is in milliseconds: 1800 seconds gives 1,800,000.
        assertEquals(1800 * 1000L, manager.getDuration());
    }

    @Test
    public void aUrlPlayedAfterAProgramIsReportedUnderItsOwnUrl() throws Exception {
        final StandInServer server = StandInServer.start();
        // Drains the log so that later reads see only this test's requests.
        server.takeLog();
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.RTMP);
        Events program = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID, "programId", "22222"));
        program.await("firstPic");
        // The case under test is the first play being released before a second play on the same
        // manager, whose report must then name its own URL rather than the program.
        manager.releasePlayer(true);

        Events url = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE, "playUrl", "rtmp://r.gslb.lecloud.com/live/stream-22222-sd"));
        url.await("firstPic");
        manager.releasePlayer(true);
        final List<String> log = new ArrayList<String>();
        await("the second play's report", () -> {
            log.addAll(server.takeLog());
            // The URL is matched in its percent-encoded query form, where ":" becomes %3A and "/"
            // becomes %2F.
            return log.toString().contains("videourl=rtmp%3A%2F%2Fr.gslb.lecloud.com%2Flive%2Fstream-22222-sd");
        });
    }

    @Test
    public void anUnknownProgramGivesTheManagersError() throws Exception {
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.RTMP);
        Events events = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID, "programId", "99999"));
        assertEquals(700, events.await("error").errorCode);

        Events noMode = new Events(manager);
        // An empty bundle carries no play mode.
        manager.playVideo(new Bundle());
        assertEquals(707, noMode.await("error").errorCode);
    }

    @Test
    public void aUrlPlaysAsItIs() throws Exception {
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.RTMP);
        Events events = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE, "playUrl", "rtmp://r.gslb.lecloud.com/live/stream-22222"));

        // Exactly prepared then firstPic, with no error in between.
        assertEquals("[prepared, firstPic]", events.await("firstPic").seen.toString());
        assertEquals("rtmp://r.gslb.lecloud.com/live/stream-22222", ShadowLecPlayer.lastUrl());
    }

    @Test
    public void anEmptyUrlGivesThePlayersError() throws Exception {
        LeMediaPlayerManager manager = build(LeVideoViewBuilder.Type.RTMP);
        Events empty = new Events(manager);
        manager.playVideo(bundle(LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE, "playUrl", ""));
        // The empty playUrl is passed on, and the test expects the player's error code 201 back
        // through the same error listener.
        assertEquals(201, empty.await("error").errorCode);
    }
}
