/*
 * Covers the invited user's side of a double live, using the base class's externalLogin, logUntil,
 * await and dialog helpers. Before each test, a login as 10004 must start SocketPushService; the
 * test sets the top task, creates and starts the service, and waits for its socket connect in the
 * server log. After each test it destroys the service and waits for the disconnect. The host's
 * side is played through cmd, which posts a command and parses the reply. hostInvites sends
 * doubleLiveInvite to 10004 and waits for the InviteDialog, and status reads the program's
 * liveStatus.
 */
package com.ixdeto.sdk.ui.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveStatusBean;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.request.GetDoubleLiveStatusRequest;
import com.ixdeto.sdk.ui.window.InviteDialog;
import com.letv.whatslive.PlayVideoActivity;
import com.letv.whatslive.PlayVideoActivityTest;
import com.letv.whatslive.StartLiveActivity;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invited user's side of a double live: the push service that a login starts, its invite dialog and the guest's live. */
public class SocketPushServiceTest extends AppScreenTestBase {

    private Application app;
    /**
     * Kept so that serviceStops can destroy the same service instance.
     */
    private ServiceController<SocketPushService> service;

    @Before
    public void guestSignsIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Application starts its data upload service first; only the push service is looked for here.
        shadowOf(app).clearStartedServices();
        externalLogin("10004", "token-10004");
        // After the clear, the first started service must be the push service the login asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SocketPushService.class.getName(), started.getComponent().getClassName());
        // The phone's top task is the app's screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.letv.whatslive.MainActivity");
        // Set before the service is created; joiningWhileWatchingClosesTheWatchScreen replaces it
        // with the watch screen's component.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Passes the intent the login produced, with flags 0 and start id 1.
        service = Robolectric.buildService(SocketPushService.class, started).create().startCommand(0, 1);
        logUntil("SOCKET push connect uid=10004");
    }

    @After
    public void serviceStops() throws Exception {
        service.destroy();
        logUntil("SOCKET push disconnect uid=10004");
    }

    /** Sends a command as the host's app would, and gives the request's parsed answer. */
    private Object cmd(final LetvCmdPostRequest request, String name, String... keysAndValues) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        // keysAndValues must come as key, value pairs; an odd count makes the last key's value
        // index run past the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        CmdBody body = new CmdBody();
        body.cmd = name;
        body.data = data;
        final Object[] reply = new Object[1];
        request.execute(new CmdData(Collections.singletonList(body), new CmdHeader(app, -1)), null,
                o -> reply[0] = o, e -> reply[0] = e);
        await(name, () -> reply[0] != null);
        return request.parser(reply[0]);
    }

    private InviteDialog hostInvites() throws Exception {
        DoubleLiveInviteInfo sent = (DoubleLiveInviteInfo) cmd(new DoubleLiveInviteRequest(), "doubleLiveInvite",
                "invitedUserId", "10004", "programId", "22222");
        // The invite must be accepted with invitedUserStatus 1 before the guest's dialog is
        // checked.
        assertEquals(1, sent.invitedUserStatus);
        await("invite dialog", () -> dialog() instanceof InviteDialog);
        return (InviteDialog) dialog();
    }

    private int status() throws Exception {
        return ((DoubleLiveStatusBean) cmd(new GetDoubleLiveStatusRequest(), "getDoubleLiveStatus",
                "programId", "22222")).liveStatus;
    }

    @Test
    public void theInviteShowsTheHostAndRejectAnswersZero() throws Exception {
        InviteDialog invite = hostInvites();
        // The name line is the inviting host's nickname followed by the invite string resource,
        // and the description is the program's title.
        assertEquals("Road Caster" + app.getString(R.string.inviteyou_joinlive),
                ((TextView) invite.findViewById(R.id.dialog_invite_name)).getText().toString());
        assertEquals("Morning drive", ((TextView) invite.findViewById(R.id.dialog_invite_dec)).getText().toString());

        invite.findViewById(R.id.dialog_invite_reject).performClick();
        assertFalse(invite.isShowing());
        logUntil("doubleLiveInviteResponse");
        // After a reject the program's liveStatus must read 3, and no screen may be started.
        assertEquals(3, status());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void joinAnswersOneAndAnUnansweredInviteClosesAfterAMinute() throws Exception {
        InviteDialog invite = hostInvites();
        invite.findViewById(R.id.dialog_invite_join).performClick();
        logUntil("doubleLiveInviteResponse");
        // After a join the status reads 2, and the service's last broadcast carries the accept
        // action.
        assertEquals(2, status());
        Intent accept = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(SocketPushService.FLAG_DOUBLELIVE_ACCEPT_MSG, accept.getAction());

        InviteDialog again = hostInvites();
        // A second invite stays open after 59 s of looper time and is gone one second later, so it
        // closes after 60 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(again.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog());
    }

    @Test
    public void joiningWhileWatchingClosesTheWatchScreen() throws Exception {
        ActivityController<PlayVideoActivity> viewer = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app, PlayVideoActivity.class).putExtra("programId", "22222")).setup();
        await("the live", () -> viewer.get().findViewById(R.id.viewlive_liveview_layout) != null);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = viewer.get().getComponentName();
        // The watch screen is made the top task so the join finds the user watching this program.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        hostInvites().findViewById(R.id.dialog_invite_join).performClick();
        await("the watch screen to close", () -> viewer.get().isFinishing());
        viewer.pause().stop().destroy();
    }

    @Test
    public void joinStartsTheGuestsLiveAsTheSecondStreamUntilTheGuestCloses() throws Exception {
        // The guest's live needs the camera and the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A viewer of the host's program, as another phone shows it.
        ActivityController<PlayVideoActivity> viewer = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app, PlayVideoActivity.class).putExtra("programId", "22222")).setup();
        await("the live", () -> viewer.get().findViewById(R.id.viewlive_liveview_layout) != null);
        View videos = viewer.get().findViewById(R.id.viewlive_liveview_layout);
        // Gives the viewer's video views their surfaces so the host's stream can render.
        PlayVideoActivityTest.giveSurfaces(videos);
        // Waits for the chat room message carrying uid 10004 before the invite is sent.
        logUntil("SOCKET chat room 22222 message {\"uid\":\"10004\"");

        hostInvites().findViewById(R.id.dialog_invite_join).performClick();
        Intent[] started = new Intent[1];
        await("the guest's live", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(StartLiveActivity.class.getName(), started[0].getComponent().getClassName());
        // The live is started from the service's context, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<StartLiveActivity> guest = Robolectric.buildActivity(StartLiveActivity.class, started[0]).setup();
        // The join must announce itself in the program's chat room with action 8 and type 5.
        assertTrue(logUntil("\"type\":5").contains("SOCKET chat room 22222 message {\"action\":8,\"type\":5,\"uid\":\"10004\""));
        // The guest pushes to the program's second stream, whose URL ends in stream-22222-2, and
        // no createProgram request is sent.
        assertEquals("rtmp://w.gslb.lecloud.com/live/stream-22222-2", LiveManager.getInstance().getPushUrl());
        assertFalse(log.toString().contains("createProgram"));
        await("the second window", () -> videos.findViewById(R.id.subliveview_description) != null);
        // Called again because the second window brings new video views that need surfaces.
        PlayVideoActivityTest.giveSurfaces(videos);
        // The second window's black background is hidden once the guest's stream plays.
        await("the guest's stream", () -> videos.findViewById(R.id.biack_bg).getVisibility() == View.GONE);
        // The guest can't invite: the chat bar's invite button is hidden, and its word with it.
        assertEquals(View.INVISIBLE, guest.get().findViewById(R.id.chatview_invite).getVisibility());
        assertEquals(View.INVISIBLE, guest.get().findViewById(com.selviria.leautocamera.R.id.chatview_invite_word).getVisibility());

        guest.get().findViewById(R.id.close_stream_iv).performClick();
        // The close button asks for confirmation; its left button finishes the guest's live.
        dialog().findViewById(R.id.dialog_left_btn).performClick();
        assertTrue(guest.get().isFinishing());
        guest.pause().stop().destroy();
        logUntil("stopDoubleLive");
        // Closing sends stopDoubleLive and a type 7 chat room message, after which the viewer's
        // second window is removed.
        assertTrue(logUntil("\"type\":7").contains("SOCKET chat room 22222 message {\"action\":8,\"type\":7"));
        await("the second window to go", () -> videos.findViewById(R.id.subliveview_description) == null);
        viewer.pause().stop().destroy();
    }

    @Test
    public void theAppsNextStartWithTheStoredLoginStartsTheService() {
        // Drains every service start already recorded; the loop has no body.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the login and the first start asked for
        }
        // Runs the application's startup again with the login already stored from guestSignsIn.
        app.onCreate();
        boolean started = false;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // The result is OR-ed, so the test passes if any started service is the push service.
            started |= SocketPushService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(started);
    }
}
