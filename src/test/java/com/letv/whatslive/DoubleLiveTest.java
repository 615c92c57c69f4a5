package com.letv.whatslive;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.socket.expand.Options;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.manager.BusinessManager;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteResultRequest;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's side of a double live on the camera live screen; the test plays the other users with their own sockets and calls. */
public class DoubleLiveTest extends AppScreenTestBase {

    private Application app;
    private ActivityController<StartLiveActivity> screen;
    private StartLiveActivity host;
    private final List<LeSocket> sockets = new ArrayList<LeSocket>();

    @Before
    public void hostSignsIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        final Object[] login = new Object[1];
        BusinessManager.getExternalAppLogin(app, "YOUR_UID", "YOUR_SSO_TOKEN", new INetworkCallback() {
            @Override
            public void OnNetworkSuccessListener(Object object) {
                login[0] = object;
            }

            @Override
            public void OnNetworkErrorListener(HttpException e) {
                login[0] = e;
            }
        });
        await("login", () -> login[0] != null);
    }

    @After
    public void liveEnds() {
        if (screen != null) {
            screen.pause().stop().destroy();
            idle(1000);
        }
        for (LeSocket socket : sockets) {
            socket.disconnect();
        }
    }

    /** The camera live, once its program and chat room are up: the room's id. */
    private String startLive() throws Exception {
        screen = Robolectric.buildActivity(StartLiveActivity.class,
                new Intent(app, StartLiveActivity.class).putExtra("title", "test")).setup();
        host = screen.get();
        await("program id", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("回调programId="));
        String room = String.valueOf(ShadowToast.getTextOfLatestToast()).substring("回调programId=".length());
        logUntil("SOCKET chat room " + room + " message {\"uid\":\"YOUR_UID\"");
        return room;
    }

    /** A socket of another user's app: its chat in the room, or (room null) its push socket. */
    private BlockingQueue<String> connect(String uid, String room) throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        LeSocket socket = new LeSocket();
        Options options = new Options();
        options.forceNew = true;
        options.query = "uid=" + uid + (room == null ? "" : "&roomId=" + room) + "&udid=" + Build.SERIAL + "&version=230";
        options.transports = new String[] {"websocket"};
        options.timeout = 20000;
        socket.setOptrions(options);
        socket.setUri(room == null ? UIConstants.getPushSocketUrl() : UIConstants.getChatServerUrl());
        socket.setMessageCallBack((event, message, ack) -> heard.add(event + " " + message));
        socket.connect();
        sockets.add(socket);
        logUntil(room == null ? "SOCKET push connect uid=" + uid : "SOCKET chat room " + room + " message {\"uid\":\"" + uid);
        return heard;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the chat's invite button; the first time the guide shows and its start button goes on. */
    private InvitedUserListDialog openInviteList() throws Exception {
        host.findViewById(R.id.chatview_invite).performClick();
        if (dialog() instanceof DoubleLiveGuideDialog) {
            dialog().findViewById(R.id.doublelive_start_btn).performClick();
        }
        await("invite list", () -> dialog() instanceof InvitedUserListDialog);
        return (InvitedUserListDialog) dialog();
    }

    /** The list's rows, labels and names, each as the list shows it. */
    private static List<View> rows(InvitedUserListDialog list) {
        ListView view = (ListView) list.findViewById(R.id.dialog_inviteduserlist_lv);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(view.getAdapter().getView(i, null, view));
        }
        return rows;
    }

    private static String text(View row) {
        TextView name = (TextView) row.findViewById(R.id.layout_inviteduser_item_name);
        return (name != null ? name : (TextView) row.findViewById(R.id.dialog_inviteduserlist_label)).getText().toString();
    }

    @Test
    public void theGuideComesFirstThenTheListOfFriendsAndViewersWhereABusyOrOfflineUserIsRefused() throws Exception {
        String room = startLive();
        connect("10002", room);
        host.findViewById(R.id.chatview_invite).performClick();
        DoubleLiveGuideDialog guide = (DoubleLiveGuideDialog) dialog();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.doublelive_viewpager);
        View start = guide.findViewById(R.id.doublelive_start_btn);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.doublelive_dots_ll)).getChildCount());
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(logUntil("getInvitedUserList").contains("getInvitedUserList"));
        await("invite list", () -> dialog() instanceof InvitedUserListDialog);
        List<String> shown = new ArrayList<String>();
        for (View row : rows((InvitedUserListDialog) dialog())) {
            shown.add(text(row));
        }
        assertEquals("[" + app.getString(R.string.friends) + ", Road Caster, Day Rider, "
                + app.getString(R.string.audience) + ", Night Driver]", shown.toString());

        invite("Road Caster");
        awaitToast(app.getString(R.string.otherreporting_notaccept_invitation));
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

    /** The guest's app answers the invite to the room's program. */
    private DoubleLiveInviteResultInfo guestAnswers(String room, int code) throws Exception {
        CmdBody body = new CmdBody();
        body.cmd = "doubleLiveInviteResponse";
        body.data = new HashMap<String, String>();
        body.data.put("responseCode", String.valueOf(code));
        body.data.put("programId", room);
        final Object[] reply = new Object[1];
        DoubleLiveInviteResultRequest request = new DoubleLiveInviteResultRequest(room);
        request.execute(new CmdData(Collections.singletonList(body), Collections.singletonMap("userid", "10004")),
                null, o -> reply[0] = o, e -> reply[0] = e);
        await("answer " + code, () -> reply[0] != null);
        return (DoubleLiveInviteResultInfo) request.parser(reply[0]);
    }

    @Test
    public void anAcceptedInviteShowsTheGuestsStreamUntilTheHostClosesIt() throws Exception {
        String room = startLive();
        BlockingQueue<String> guestPush = connect("10004", null);
        invite("Day Rider");
        awaitToast(app.getString(R.string.invitation_has_sended));
        JsonObject invite = JsonParser.parseString(guestPush.poll(5, TimeUnit.SECONDS)
                .substring("doubleLiveMessage ".length())).getAsJsonObject();
        assertEquals(1, invite.get("action").getAsInt());
        assertEquals("Test Viewer", invite.get("uName").getAsString());
        assertEquals(room, invite.get("pId").getAsString());
        View sub = host.findViewById(R.id.double_live_view);
        assertEquals(View.VISIBLE, sub.getVisibility());

        DoubleLiveInviteResultInfo accepted = guestAnswers(room, 1);
        assertEquals("stream-" + room + "-2", accepted.streamId2);
        TextView tip = (TextView) sub.findViewById(R.id.subliveview_description);
        await("joined tip", () -> tip.getText().toString().startsWith("Day Rider"));
        guestAnswers(room, 2);
        TextureView player = (TextureView) sub.findViewById(R.id.subliveview_playerview);
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        idle(2000);
        await("the guest's stream", () -> sub.findViewById(R.id.biack_bg).getVisibility() == View.GONE);

        idle(60000);
        logUntil("getDoubleLiveStatus");
        sub.findViewById(R.id.subliveview_switch).performClick();
        idle(0);
        logUntil("switchDoubleLiveScreen");
        await("switch cost", () -> SPManager.getTimeCost(app, "switchDoubleLiveScreen") >= 0);

        sub.findViewById(R.id.subliveview_close).performClick();
        dialog().findViewById(R.id.dialog_left_btn).performClick();
        logUntil("stopDoubleLive");
        assertEquals(View.GONE, sub.getVisibility());
        assertTrue(logUntil("\"type\":8").contains("SOCKET chat room " + room));
    }
}
