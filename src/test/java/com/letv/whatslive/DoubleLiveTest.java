/*
 * Runs the host's side of a double live while the test plays the other users. Their chat and push
 * sockets are opened with LeSocket, and their server commands are sent with the same request
 * classes the app uses. A typical test starts a live, which waits for the uid 10000 chat room join
 * in the log. It then opens the invite list, invites a user and follows the answer on the host's
 * screen. After each test every socket from connect is disconnected, and a started live screen is
 * taken down and its program closed.
 */
package com.letv.whatslive;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.socket.expand.Options;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteResultRequest;
import com.ixdeto.sdk.ui.request.StopDoubleLiveRequest;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.service.SocketPushService;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's side of a double live on the camera live screen; the test plays the other users with their own sockets and calls. */
public class DoubleLiveTest extends AppScreenTestBase {

    private Application app;
    /**
     * The live screen's controller, kept so teardown can pause, stop and destroy it; it stays null
     * when a test never starts a live.
     */
    private ActivityController<? extends FragmentActivity> screen;
    private FragmentActivity host;
    /**
     * Every socket opened by connect, so each one is disconnected after the test.
     */
    private final List<LeSocket> sockets = new ArrayList<LeSocket>();

    @Before
    public void hostSignsIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera and audio permissions are granted before any screen is built, then the host signs
        // in.
        externalLogin("YOUR_UID", "YOUR_SSO_TOKEN");
    }

    @After
    public void liveEnds() throws Exception {
        // Only a started live is taken down; teardown then reads the log until closeProgram shows
        // up.
        if (screen != null) {
            screen.pause().stop().destroy();
            logUntil("closeProgram");
        }
        for (LeSocket socket : sockets) {
            socket.disconnect();
        }
    }

    /** The camera live, once its program and chat room are up: the room's id. */
    private String startLive() throws Exception {
        return startLive(StartLiveActivity.class);
    }

    private String startLive(Class<? extends FragmentActivity> screenClass) throws Exception {
        screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass)
                .putExtra("title", "test").putExtra("rtsp", "rtsp")).setup();
        host = screen.get();
        // Captures the room number from the chat message of uid 10000; the empty matcher is filled
        // on each poll.
        Matcher room = Pattern.compile("SOCKET chat room (\\d+) message \\{\"uid\":\"10000\"").matcher("");
        // reset swaps in the latest log text and clears the last match, so find() starts over on
        // every poll.
        await("the live's chat room", () -> room.reset(logUntil("SOCKET chat room")).find());
        return room.group(1);
    }

    /** A socket of another user's app: its chat in the room, or (room null) its push socket. */
    private BlockingQueue<String> connect(String uid, String room) throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        LeSocket socket = new LeSocket();
        Options options = new Options();
        options.forceNew = true;
        // Example: uid 10004 with room 555 gives uid=10004&roomId=555&udid=<serial>&version=230;
        // with room null the roomId part is left out.
        options.query = "uid=" + uid + (room == null ? "" : "&roomId=" + room) + "&udid=" + Build.SERIAL + "&version=230";
        options.transports = new String[] {"websocket"};
        options.timeout = 20000;
        socket.setOptrions(options);
        socket.setUri(room == null ? UIConstants.getPushSocketUrl() : UIConstants.getChatServerUrl());
        // Each event is queued as its name, a space and the message, e.g. doubleLiveMessage
        // followed by JSON, and the tests cut the name off.
        socket.setMessageCallBack((event, message, ack) -> heard.add(event + " " + message));
        socket.connect();
        sockets.add(socket);
        // Returns only once the log shows this user's push connect, or its uid in the room's chat,
        // so later steps can count on the socket being there.
        logUntil(room == null ? "SOCKET push connect uid=" + uid : "SOCKET chat room " + room + " message {\"uid\":\"" + uid);
        return heard;
    }

    private void idle(long millis) {
        // Moves the main looper's clock ahead by the given time, running the delayed work that
        // falls due; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the chat's invite button; the first time the guide shows and its start button goes on. */
    private InvitedUserListDialog openInviteList() throws Exception {
        host.findViewById(R.id.chatview_invite).performClick();
        if (dialog() instanceof DoubleLiveGuideDialog) {
            dialog().findViewById(R.id.doublelive_start_btn).performClick();
        }
        // The list comes up only after the invited-user list request answers, so the test waits
        // for it.
        await("invite list", () -> dialog() instanceof InvitedUserListDialog);
        return (InvitedUserListDialog) dialog();
    }

    /** The list's rows, labels and names, each as the list shows it. */
    private static List<View> rows(InvitedUserListDialog list) {
        ListView view = (ListView) list.findViewById(R.id.dialog_inviteduserlist_lv);
        List<View> rows = new ArrayList<View>();
        // Each row is built fresh from the adapter with no recycled view, so label rows and user
        // rows come out as the adapter makes them.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(view.getAdapter().getView(i, null, view));
        }
        return rows;
    }

    private static String text(View row) {
        TextView name = (TextView) row.findViewById(R.id.layout_inviteduser_item_name);
        // User rows have a name view; a row without one is read through its label view.
        return (name != null ? name : (TextView) row.findViewById(R.id.dialog_inviteduserlist_label)).getText().toString();
    }

    @Test
    public void theGuideComesFirstThenTheListOfFriendsAndViewersWhereAnOfflineUserIsRefused() throws Exception {
        String room = startLive();
        connect("10002", room);
        // On this first tap the guide dialog shows instead of the list.
        host.findViewById(R.id.chatview_invite).performClick();
        DoubleLiveGuideDialog guide = (DoubleLiveGuideDialog) dialog();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.doublelive_viewpager);
        View start = guide.findViewById(R.id.doublelive_start_btn);
        // Three guide pages with one dot each; the start button stays hidden until the last page,
        // index 2, is shown.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.doublelive_dots_ll)).getChildCount());
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Starting from the guide asks the server for the invited-user list, and the log must show
        // that call.
        assertTrue(logUntil("getInvitedUserList").contains("getInvitedUserList"));
        await("invite list", () -> dialog() instanceof InvitedUserListDialog);
        List<String> shown = new ArrayList<String>();
        for (View row : rows((InvitedUserListDialog) dialog())) {
            shown.add(text(row));
        }
        // Friends (10004 follows the host) under their label, then the room's viewers under theirs.
        assertEquals(0, shown.indexOf(app.getString(R.string.friends)));
        // Day Rider must sit after the friends label at index 0 and before the audience label;
        // Night Driver is the last row, with the audience label just above it.
        int friend = shown.indexOf("Day Rider");
        assertTrue(shown.toString(), 0 < friend && friend < shown.indexOf(app.getString(R.string.audience)));
        assertEquals(shown.size() - 1, shown.indexOf("Night Driver"));
        assertEquals(shown.size() - 2, shown.indexOf(app.getString(R.string.audience)));

        // No push socket is opened for Day Rider in this test, so the invite is refused with the
        // offline toast.
        invite("Day Rider");
        awaitToast(app.getString(R.string.other_offline_notaccept_invitation));
    }

    /** Opens the invite list (no guide after the first time) and taps the invite icon of this user. */
    private void invite(String name) throws Exception {
        for (View row : rows(openInviteList())) {
            if (name.equals(text(row))) {
                row.findViewById(R.id.layout_inviteduser_item_invite).performClick();
            }
        }
    }

    /** A command as another user's app sends it: that user's id in the header; the parsed answer. */
    private static Object call(LetvCmdPostRequest request, String uid, String name, String... keysAndValues) throws Exception {
        // Builds a one-command body; keysAndValues are read in pairs, so responseCode, 1,
        // programId, room gives {responseCode=1, programId=room}, and an odd count throws on the
        // last key.
        CmdBody body = new CmdBody();
        body.cmd = name;
        body.data = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-slot array lets either callback, success or error, hand its object out of the
        // lambdas; await waits for whichever comes.
        final Object[] reply = new Object[1];
        request.execute(new CmdData(Collections.singletonList(body), Collections.singletonMap("userid", uid)),
                null, o -> reply[0] = o, e -> reply[0] = e);
        await(name, () -> reply[0] != null);
        // Whatever arrived, answer or error, goes to the request's own parser, so the caller gets
        // the parsed type the app would get.
        return request.parser(reply[0]);
    }

    /** The guest's app answers the invite to the room's program. */
    private static DoubleLiveInviteResultInfo guestAnswers(String room, int code) throws Exception {
        // The answer is always sent as user 10004, with the room id as the program id.
        return (DoubleLiveInviteResultInfo) call(new DoubleLiveInviteResultRequest(room), "10004",
                "doubleLiveInviteResponse", "responseCode", String.valueOf(code), "programId", room);
    }

    @Test
    public void anAcceptedInviteShowsTheGuestsStreamUntilTheHostClosesIt() throws Exception {
        String room = startLive();
        // The guest's push socket is opened before the invite so the invite message can reach it.
        BlockingQueue<String> guestPush = connect("10004", null);
        invite("Day Rider");
        awaitToast(app.getString(R.string.invitation_has_sended));
        // Takes the first push event within 5 seconds and strips the doubleLiveMessage prefix; no
        // event at all makes poll return null and the test fail here.
        JsonObject invite = JsonParser.parseString(guestPush.poll(5, TimeUnit.SECONDS)
                .substring("doubleLiveMessage ".length())).getAsJsonObject();
        assertEquals(1, invite.get("action").getAsInt());
        assertEquals("Test Viewer", invite.get("uName").getAsString());
        assertEquals(room, invite.get("pId").getAsString());
        View sub = host.findViewById(R.id.double_live_view);
        // The host's sub-window is shown as soon as the invite is sent, before the guest answers.
        assertEquals(View.VISIBLE, sub.getVisibility());

        // Answer code 1 returns the second stream's id, built from the room: room 555 gives
        // stream-555-2.
        DoubleLiveInviteResultInfo accepted = guestAnswers(room, 1);
        assertEquals("stream-" + room + "-2", accepted.streamId2);
        TextView tip = (TextView) sub.findViewById(R.id.subliveview_description);
        await("joined tip", () -> tip.getText().toString().startsWith("Day Rider"));
        // A second answer, code 2, follows; only after it does the test supply the player's
        // surface.
        guestAnswers(room, 2);
        TextureView player = (TextureView) sub.findViewById(R.id.subliveview_playerview);
        // Robolectric creates no real surface, so the test calls the player's listener with a new
        // SurfaceTexture at 640x360.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        idle(2000);
        // The black cover goes once the guest's stream plays.
        await("the guest's stream", () -> sub.findViewById(R.id.biack_bg).getVisibility() == View.GONE);

        // Moving the clock a minute ahead lets a delayed getDoubleLiveStatus call fall due, and
        // the log read waits for it.
        idle(60000);
        logUntil("getDoubleLiveStatus");
        sub.findViewById(R.id.subliveview_switch).performClick();
        idle(0);
        logUntil("switchDoubleLiveScreen");
        // The switch records its time cost in SPManager, and the test polls until that cost is at
        // least 0.
        await("switch cost", () -> SPManager.getTimeCost(app, "switchDoubleLiveScreen") >= 0);

        sub.findViewById(R.id.subliveview_close).performClick();
        // The close asks for confirmation; the left button confirms, which sends stopDoubleLive
        // and hides the sub-window.
        dialog().findViewById(R.id.dialog_left_btn).performClick();
        logUntil("stopDoubleLive");
        assertEquals(View.GONE, sub.getVisibility());
        // The stop also shows up in the host's chat room: the log entry holding "type":8 must be a
        // message in this room.
        assertTrue(logUntil("\"type\":8").contains("SOCKET chat room " + room));
    }

    @Test
    public void theRtspRelayShowsItsHostTheInviteButtonAndInvitesThroughItsOwnCallbacks() throws Exception {
        String room = startLive(RtspStartLiveActivity.class);
        // Supplies the window's views with surfaces through PlayVideoActivityTest.giveSurfaces
        // before the test waits for a picture.
        PlayVideoActivityTest.giveSurfaces(host.getWindow().getDecorView());
        TextView time = (TextView) host.findViewById(R.id.titlecenterview_time);
        // Each poll moves the clock 100 ms; the time label leaves 00:00 or 00:00:00 once the dash
        // cam's pictures arrive.
        await("the dash cam's first picture", () -> {
            idle(100);
            return !time.getText().toString().matches("00:00(:00)?");
        });
        assertEquals(View.VISIBLE, host.findViewById(R.id.chatview_invite).getVisibility());
        // The invite word view belongs to the app module's resources, so it is looked up through
        // that module's R.
        assertEquals(View.VISIBLE, host.findViewById(com.selviria.leautocamera.R.id.chatview_invite_word).getVisibility());
        BlockingQueue<String> guestPush = connect("10004", null);
        invite("Day Rider");
        awaitToast(app.getString(R.string.invitation_has_sended));
        assertTrue(guestPush.poll(5, TimeUnit.SECONDS).contains("\"pId\":\"" + room + "\""));
        assertEquals(app.getString(R.string.wait_invitation),
                ((TextView) host.findViewById(R.id.subliveview_description)).getText().toString());

        // Accepted, the guest's window lies below the close button: a tap on its close asks about the double live.
        guestAnswers(room, 1);
        TextView tip = (TextView) host.findViewById(R.id.subliveview_description);
        await("joined tip", () -> tip.getText().toString().startsWith("Day Rider"));
        // Lets layout run so the close button has its final place in the window.
        idle(100);
        View close = host.findViewById(R.id.subliveview_close);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The tap point is the close button's centre in window coordinates: at (600, 40) with size
        // 48x48 it is (624, 64).
        float x = at[0] + close.getWidth() / 2f;
        float y = at[1] + close.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Raw touch events go to the decor view instead of performClick, so whichever view lies on
        // top at that point gets the tap.
        host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        assertEquals(app.getString(R.string.finish_thislive_withhim),
                ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void aViewerSeesTheGuestsWindowComeAndGo() throws Exception {
        // A viewer's screen for program 22222, built straight from an intent with no live started
        // by the host.
        ActivityController<PlayVideoActivity> watching = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app, PlayVideoActivity.class).putExtra("programId", "22222")).setup();
        await("the live", () -> watching.get().findViewById(R.id.viewlive_liveview_layout) != null);
        PlayVideoActivityTest.giveSurfaces(watching.get().getWindow().getDecorView());
        logUntil("SOCKET chat room 22222 message {\"uid\":\"10000\"");
        connect("10004", null);
        // User 10001 invites 10004 through the server, and the parsed reply must report
        // invitedUserStatus 1.
        assertEquals(1, ((DoubleLiveInviteInfo) call(new DoubleLiveInviteRequest(), "10001", "doubleLiveInvite",
                "invitedUserId", "10004", "programId", "22222")).invitedUserStatus);
        guestAnswers("22222", 1);
        View videos = watching.get().findViewById(R.id.viewlive_liveview_layout);
        // The second window is added inside the live layout, so its views are looked up under that
        // layout.
        await("the second window", () -> videos.findViewById(R.id.subliveview_description) != null);
        guestAnswers("22222", 2);
        PlayVideoActivityTest.giveSurfaces(videos);
        await("the guest's stream", () -> videos.findViewById(R.id.biack_bg).getVisibility() == View.GONE);
        // The first viewer leaves before the later viewer comes, so only the later viewer's screen
        // is checked below.
        watching.pause().stop().destroy();

        // A viewer who comes while the guest is on gets the second window from the program's detail.
        ActivityController<PlayVideoActivity> comingLater = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app, PlayVideoActivity.class).putExtra("programId", "22222")).setup();
        await("the later live", () -> comingLater.get().findViewById(R.id.viewlive_liveview_layout) != null);
        View later = comingLater.get().findViewById(R.id.viewlive_liveview_layout);
        PlayVideoActivityTest.giveSurfaces(later);
        await("the later viewer's second window", () -> later.findViewById(R.id.subliveview_description) != null);
        String join = "SOCKET chat room 22222 message {\"uid\":\"10000\"";
        // Splitting on the join text with limit -1 gives one more piece than there are matches, so
        // more than 3 pieces means the join text appears at least 3 times.
        await("the later viewer in the room", () -> logUntil(join).split(Pattern.quote(join), -1).length > 3);

        // User 10001 stops the double live through the server, and the later viewer's second
        // window must then go.
        call(new StopDoubleLiveRequest(), "10001", "stopDoubleLive", "programId", "22222", "option", "2");
        await("the second window to go", () -> later.findViewById(R.id.subliveview_description) == null);
        comingLater.pause().stop().destroy();
    }

    @Test
    public void aRejectedInviteReachesTheHostThroughItsPushService() throws Exception {
        // The push service is built from the next service intent the app started, then given its
        // start command with id 1.
        ServiceController<SocketPushService> push = Robolectric.buildService(SocketPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        logUntil("SOCKET push connect uid=10000");
        String room = startLive();
        connect("10004", null);
        invite("Day Rider");
        awaitToast(app.getString(R.string.invitation_has_sended));

        // The guest's answer with code 0 gets doubleLiveStatus 3 back, and the host's refused
        // dialog must then appear.
        assertEquals(3, guestAnswers(room, 0).doubleLiveStatus);
        await("the host told", () -> dialog() instanceof CustomDialog);
        assertEquals(app.getString(R.string.other_refused_yourinvitation),
                ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
        // After the refusal the host's sub-window is hidden again.
        assertEquals(View.GONE, host.findViewById(R.id.double_live_view).getVisibility());
        push.destroy();
        // Destroying the service must end with its push socket's disconnect for uid 10000 in the
        // log.
        logUntil("SOCKET push disconnect uid=10000");
    }
}
