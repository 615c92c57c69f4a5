/*
 * Robolectric tests of the live watch screen, with its live fragment, and of the end screen shown
 * after a live. open() stores the viewer's login and starts the screen. watching() also gives the
 * player its surfaces and waits until the viewer has joined the chat room and the loading view is
 * gone. Other people in the room are made with real chat sockets through member(); they are kept
 * in members so @After can disconnect them. cmdAs briefly switches the stored login to send a
 * command as the program's owner. The remaining helpers read rows of the chat list and the user
 * card's pager, and replay touch gestures.
 */
package com.letv.whatslive;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.pushstream.manager.request.CloseLiveRequest;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.socket.expand.Options;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.fragment.ViewLiveFragment;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshListView;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.selviria.leautocamera.AppScreenTestBase;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.selviria.leautocamera.ui.activity.DetailsActivity_;
import com.selviria.leautocamera.ui.activity.LiveEndActivity;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.utils.ShareContentText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch screen's jobs past the first picture, as a viewer with a numeric uid (10002) sees them. */
public class WatchLiveJobsTest extends AppScreenTestBase {

    private final List<LeSocket> members = new ArrayList<LeSocket>();

    @After
    public void leave() {
        for (LeSocket member : members) {
            member.disconnect();
        }
    }

    /**
     * Static so that the static cmdAs can restore the viewer's login after acting as another user.
     */
    static void viewerLogin() {
        LoginUtil.setUid(RuntimeEnvironment.getApplication(), "10002");
        LoginUtil.setSsoToken(RuntimeEnvironment.getApplication(), "token-10002");
        LoginUtil.setNickName(RuntimeEnvironment.getApplication(), "Night Driver");
    }

    /**
     * Kept so a test can run the rest of the lifecycle itself, as the test of a closed live does
     * with pause, stop and destroy.
     */
    private ActivityController<PlayVideoActivity> controller;

    /** The watch screen with its live fragment, before the display gives the player its surface. */
    private PlayVideoActivity open(String programId) throws Exception {
        viewerLogin();
        // As LiveEndActivity starts it: the app server's id of the live ("Morning drive") and its program.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("programId", programId).putExtra("Id", 505);
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        final PlayVideoActivity screen = controller.get();
        // The live fragment's layout is attached after setup() returns, so it is polled for
        // instead of being looked up at once.
        await("the live fragment", () -> screen.findViewById(R.id.viewlive_liveview_layout) != null);
        return screen;
    }

    private PlayVideoActivity watching(String programId) throws Exception {
        PlayVideoActivity screen = open(programId);
        // The player has no picture until every surface under the decor view has a size.
        PlayVideoActivityTest.giveSurfaces(screen.getWindow().getDecorView());
        return screen;
    }

    private PlayVideoActivity watching() throws Exception {
        PlayVideoActivity screen = watching("22222");
        // The join message carrying the viewer's uid must have gone out before tests send chat or
        // like messages. Only after that do they wait for the loading view to leave.
        logUntil("SOCKET chat room 22222 message {\"uid\":\"10002\"");
        final View loading = screen.findViewById(R.id.layout_liveview_loadingview);
        await("the first picture", () -> loading.getVisibility() != View.VISIBLE);
        return screen;
    }

    /** Sends a CMD command as another user (the program's owner, on another phone). */
    private static void cmdAs(String uid, String token, String cmd, String key, String value) {
        // The owner's uid and token are stored only while the CmdHeader is built. The viewer's
        // login is put back before the request runs, so the screen under test still sees 10002.
        LoginUtil.setUid(RuntimeEnvironment.getApplication(), uid);
        LoginUtil.setSsoToken(RuntimeEnvironment.getApplication(), token);
        CmdBody body = new CmdBody();
        body.cmd = cmd;
        body.data = Collections.singletonMap(key, value);
        CmdData data = new CmdData(Collections.singletonList(body), new CmdHeader(RuntimeEnvironment.getApplication(), -1));
        viewerLogin();
        // The request runs with no callbacks; tests watch the request log for its effect.
        new CloseLiveRequest().execute(data, null, null, null);
    }

    private static int imageOf(View view) {
        // Returns the resource id the image's drawable was loaded from, so an icon can be compared
        // with an R.drawable id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Another member of the room: a socket of the chat server, as the SDK's LeSocket joins it. */
    private LeSocket member(String uid, String nickName) throws Exception {
        Options options = new Options();
        // forceNew gives each member its own connection instead of a shared one. The query carries
        // the same join fields the app's socket sends, with the nickname URL-encoded.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        options.timeout = 20000;
        options.query = "uid=" + uid + "&roomId=22222&nickName=" + URLEncoder.encode(nickName, "UTF-8")
                + "&picture=&from=0&udid=" + Build.SERIAL + "&version=230";
        LeSocket socket = new LeSocket();
        socket.setOptrions(options);
        socket.setUri(UIConstants.getChatServerUrl());
        socket.connect();
        members.add(socket);
        return socket;
    }

    /** The texts of every row of the chat list, each bound by the list's adapter. */
    private static String chat(PlayVideoActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.id_chat_recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so rows that are not laid out
            // on screen are read too.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            collect(holder.itemView, texts);
        }
        return texts.toString();
    }

    /**
     * Walks the view tree depth first, adding each TextView's text followed by a newline, and
     * ignores other leaf views.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chatMessagesGoBothWaysAndMembersMoveTheCount() throws Exception {
        final PlayVideoActivity screen = watching();
        // With the viewer in the room the online count reads 2. A new member moves it to 3, and
        // that member's disconnect moves it back to 2.
        await("the online users", () -> "2".equals(text(screen, R.id.chatview_personnumtv)));

        ((TextView) screen.findViewById(R.id.id_chat_et1)).setText("Hello from the back seat");
        screen.findViewById(R.id.chatview_send).performClick();
        await("my message in the list", () -> chat(screen).contains("Hello from the back seat"));
        // The sent message appears in the request log as a message from 10002 with the typed text.
        assertTrue(logUntil("message from 10002"), log.toString().contains("Hello from the back seat"));

        LeSocket caster = member("10001", "Road Caster");
        await("a join", () -> "3".equals(text(screen, R.id.chatview_personnumtv)));
        // The member's event is built like the screen's own chat messages, serialized with Gson
        // and sent on the "message" event.
        ChatEvent event = new ChatEvent();
        event.setAction(1);
        event.setType(1);
        event.setContent("Thanks for watching");
        caster.sendMessage("message", new Gson().toJson(event));
        await("the member's message", () -> chat(screen).contains("Thanks for watching"));
        caster.disconnect();
        await("a leave", () -> "2".equals(text(screen, R.id.chatview_personnumtv)));
    }

    @Test
    public void aTapLikesWithAHeartAndReportTurnsTheIconToReported() throws Exception {
        final PlayVideoActivity screen = watching();
        View frame = screen.findViewById(R.id.viewlive_ll);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The tap adds one heart view
        // to the favor layer, sends a message with action 2, and raises the shown like count to
        // 341.
        frame.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.id_chat_favor)).getChildCount());
        String liked = logUntil("\"action\":2");
        assertTrue(liked, liked.contains("message from 10002"));
        assertEquals("341", text(screen, R.id.chatview_praisenum_tv));

        View report = screen.findViewById(R.id.viewlive_report_iv);
        report.performClick();
        logUntil(" report");
        // After the report request the report icon is swapped for the reported drawable. The
        // image's resource id is polled until that happens.
        await("reported", () -> imageOf(report) == R.drawable.icon_reported);
    }

    @Test
    public void theUserCardFollowsUnfollowsPagesItsListsAndOrders() throws Exception {
        final PlayVideoActivity screen = watching();
        await("the system tip", () -> text(screen, R.id.id_chat_tips_message).contains("Follow me"));
        // Tapping the system tip asks for the owner's account and opens the user card.
        screen.findViewById(R.id.id_chat_tips_message).performClick();
        logUntil(" userAccount");
        await("the user card", () -> ShadowDialog.getLatestDialog() instanceof FollowDialog
                && ShadowDialog.getLatestDialog().isShowing());
        final FollowDialog card = (FollowDialog) ShadowDialog.getLatestDialog();
        final TextView follow = (TextView) card.findViewById(R.id.dialog1_left_btn);
        // The viewer already follows the owner, so the card's button starts as "followed". Each
        // tap sends a follow action and flips the button's label.
        assertEquals(screen.getString(R.string.followed), follow.getText().toString());
        follow.performClick();
        assertTrue(logUntil(" focusAction"), log.toString().contains("focusAction"));
        await("unfollowed", () -> screen.getString(R.string.follow).equals(follow.getText().toString()));
        follow.performClick();
        await("followed again", () -> screen.getString(R.string.followed).equals(follow.getText().toString()));

        // The first tab loads the owner's broadcasts 10 at a time. A pull-up past the footer loads
        // the eleventh.
        card.findViewById(R.id.id_dialog_item_convert_twitter_btn1).performClick();
        logUntil(" privatePrograms");
        final ViewGroup pages = (ViewGroup) card.findViewById(R.id.container);
        await("the first page", () -> pages.getChildCount() > 0 && rows(pages, 0) == 10);
        pull((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.listView), true);
        await("the second page", () -> rows(pages, 0) == 11);
        // The scheduled one ("Evening drive") is ordered with its flag.
        android.widget.ListView broadcasts = list(pages, 0);
        android.widget.Adapter adapter = adapterOf(broadcasts);
        // Binding row 10 gives the eleventh, scheduled broadcast, and its flag button subscribes
        // to it, which ends in the order_success toast.
        adapter.getView(10, null, broadcasts).findViewById(R.id.flagBtn).performClick();
        logUntil(" subscribe");
        awaitToast(screen.getString(R.string.order_success));

        card.findViewById(R.id.id_dialog_item_convert_twitter_btn2).performClick();
        // The tab switches the pager's page at once; the list's request and rows follow later.
        assertEquals(1, ((android.support.v4.view.ViewPager) pages).getCurrentItem());
        logUntil(" otherFocus");
        await("whom the owner follows", () -> rows(pages, 1) == 1);
        card.findViewById(R.id.followersRadioBtn).performClick();
        logUntil(" otherFollower");
        await("who follows the owner", () -> rows(pages, 2) > 0);
        // The follow button, and the word in its frame, are hidden on the viewer's own row (10002) and come
        // back when that row shows another user.
        android.widget.ListView followers = list(pages, 2);
        android.widget.Adapter rows = adapterOf(followers);
        int mine = 0;
        // Finds the viewer's own row in the followers list by its uid.
        while (((com.ixdeto.sdk.ui.bean.FollowInfo) rows.getItem(mine)).getUserId() != 10002) {
            mine++;
        }
        View own = rows.getView(mine, null, followers);
        assertEquals(View.INVISIBLE, ((View) own.findViewById(R.id.oper).getParent()).getVisibility());
        // Rebinding `own` as the convert view for another row checks that the adapter shows the
        // follow frame again on a recycled row, not only on new ones.
        assertEquals(View.VISIBLE, ((View) rows.getView(mine == 0 ? 1 : 0, own, followers).findViewById(R.id.oper).getParent()).getVisibility());
        // A row's avatar refills the card: the follow button goes on the viewer's own card and comes back on the next.
        // Both rows are bound first: the card's refill empties its lists until their replies come.
        final View followTop = card.findViewById(R.id.id_dialog_follow_btn);
        // The other user's row is bound now because the card's refill after the next click empties
        // its lists until their replies come.
        View next = rows.getView(mine == 0 ? 1 : 0, null, followers);
        rows.getView(mine, null, followers).findViewById(R.id.avatar).performClick();
        await("the viewer's own card", () -> followTop.getVisibility() == View.GONE);
        next.findViewById(R.id.avatar).performClick();
        await("the next user's card", () -> followTop.getVisibility() == View.VISIBLE);
    }

    /** The rows of a list of the user card's pager that its adapter holds. */
    private static int rows(ViewGroup pages, int page) {
        return adapterOf(list(pages, page)).getCount();
    }

    /** The list of a page of the user card's pager. */
    private static android.widget.ListView list(ViewGroup pages, int page) {
        // The loading header and footer of PullToRefreshListView sit around this inner list.
        return ((PullToRefreshListView) pages.getChildAt(page).findViewById(R.id.listView)).getRefreshableView();
    }

    /** The list's own adapter, inside the one that adds its loading header and footer. */
    private static android.widget.Adapter adapterOf(android.widget.ListView list) {
        // The cast holds only while the list has a header or footer view; otherwise getAdapter
        // returns the inner adapter itself.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A finger that drags the list's end up (or its top down) past the loading footer (or header). */
    private static void pull(PullToRefreshListView view, boolean up) {
        // The end (or top) row is selected and 100 ms of the main looper are run so the list is at
        // that edge. The drag starts 10 px inside the matching edge, moves 100 then 1000 px the
        // other way (way is -1 for up), and lifts there, past the loading view.
        view.getRefreshableView().setSelection(up ? view.getRefreshableView().getCount() - 1 : 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float y = up ? view.getHeight() - 10 : 10;
        int way = up ? -1 : 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + way * 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + way * 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + way * 1000, 0));
    }

    @Test
    public void aTapInTheOnlineStripOpensThatUsersCard() throws Exception {
        final PlayVideoActivity screen = watching();
        final RecyclerView strip = (RecyclerView) screen.findViewById(R.id.user_container);
        await("the online users", () -> strip.getChildCount() > 1);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each child of the strip is tagged with its OnlineUser. The viewer's own entry, uid
            // 10002, is the one tapped.
            if ("10002".equals(((OnlineUserInfo.OnlineUser) strip.getChildAt(i).getTag()).getUid())) {
                strip.getChildAt(i).performClick();
            }
        }
        logUntil(" userAccount");
        await("the user card", () -> ShadowDialog.getLatestDialog() instanceof FollowDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareAsksTheAppServerAndOpensTheShareScreen() throws Exception {
        final PlayVideoActivity screen = watching();
        screen.findViewById(R.id.chatview_share).performClick();
        // peekNextStartedActivity waits without taking the intent, so getNextStartedActivity can
        // still return it below.
        await("the share screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(logUntil("video/share"), log.toString().contains("app.example/api/video/share"));
        ShareContentText content = share.getParcelableExtra("ShareImformation");
        // The address comes from the share reply for the app-server id 505 that open() puts in the
        // intent.
        assertEquals("http://h5.app.example/share/505", content.getURL());
    }

    @Test
    public void whenTheOwnerClosesTheLiveTheEndScreenOpens() throws Exception {
        final PlayVideoActivity screen = watching("22225");
        // The viewer's join to room 22225 is awaited before the owner's close command is sent.
        logUntil("SOCKET chat room 22225 message {\"uid\":\"10002\"");
        cmdAs("10003", "token-10003", "closeProgram", "roomId", "22225");
        // The close reaches the room as a message with action 3, and the screen then finishes.
        logUntil("\"action\":3");
        await("the live is over", screen::isFinishing);
        // The screen's lifecycle is run to destroy after it finishes, before the started end
        // screen is read.
        controller.pause().stop().destroy();
        Intent end = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), end.getComponent().getClassName());
        // The end screen is started with the classifyId "7".
        assertEquals("7", end.getStringExtra("classifyId"));
    }

    @Test
    public void theEndScreensCardsOpenTheirScreensALiveOrAReplayAfterASignIn() throws Exception {
        // As PlayVideoActivity opens it after 501 ended: its two cards are 505 (a live) and 502 (a clip).
        LiveEndActivity end = endScreen(501);
        assertEquals("Morning drive", text(end, com.selviria.leautocamera.R.id.tv_title));
        assertEquals("Rain on the bridge", text(end, com.selviria.leautocamera.R.id.tv_title2));

        // The second card, a clip, opens its details screen without a sign-in. The first card, a
        // live, opens the login screen until the viewer has signed in.
        end.findViewById(com.selviria.leautocamera.R.id.rl_link2_info).performClick();
        assertEquals(DetailsActivity_.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        end.findViewById(com.selviria.leautocamera.R.id.rl_link1_info).performClick();
        assertEquals(MessageLoginActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        signIn("10002", "token-10002", "Night Driver");
        end.findViewById(com.selviria.leautocamera.R.id.rl_link1_info).performClick();
        Intent live = shadowOf(end).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("22222", live.getStringExtra("programId"));
        // The cancel button finishes the end screen.
        end.findViewById(com.selviria.leautocamera.R.id.ibtn_cancel).performClick();
        assertTrue(end.isFinishing());

        // After the live 505: the replay 501 comes first.
        end = endScreen(505);
        // After live 505 the first card is replay 501, which opens the replay screen with its
        // program id.
        end.findViewById(com.selviria.leautocamera.R.id.rl_link1_info).performClick();
        Intent replay = shadowOf(end).getNextStartedActivity();
        assertEquals(ViewReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("33333", replay.getStringExtra("programId"));
    }

    @Test
    public void theEndScreenLeftBeforeItsCardsArriveDrawsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEndActivity.class)
                .putExtra("pageCount", 2).putExtra("classifyId", "7").putExtra("resourceId", 501);
        // The end screen is only created, never started or resumed. Its private handler is read by
        // reflection so the test can see the cards' message (what 1) arrive.
        ActivityController<LiveEndActivity> end = Robolectric.buildActivity(LiveEndActivity.class, intent).create();
        Handler cards = ReflectionHelpers.getField(end.get(), "handler");
        long until = System.currentTimeMillis() + 15000;
        // The wait is by wall clock, for up to 15 seconds, because the cards come from a
        // background request and not from the main looper.
        while (!cards.hasMessages(1) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(cards.hasMessages(1));
        // The screen is destroyed while the cards' message is still queued. Idling then runs that
        // message on a destroyed screen, and the test fails if that throws.
        end.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReconnectWithoutAUidJoinsUnderTheViewersUid() throws Exception {
        PlayVideoActivity screen = watching();
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewLiveFragment) {
                log.clear();
                ((ViewLiveFragment) fragment).connectToServer("", 22222, "", "Night Driver", "0");
            }
        }
        logUntil("\"action\":4");
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.contains("\"action\":4") && line.contains("{\"uid\":\"10002\"")));
    }

    private LiveEndActivity endScreen(int resourceId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEndActivity.class)
                .putExtra("pageCount", 2).putExtra("classifyId", "7").putExtra("resourceId", resourceId)
                .putExtra("userName", "Night Driver").putExtra("userId", "10002");
        final LiveEndActivity end = Robolectric.buildActivity(LiveEndActivity.class, intent).setup().get();
        // The second card's title being non-empty means the cards' reply has been drawn.
        await("the cards", () -> text(end, com.selviria.leautocamera.R.id.tv_title2).length() > 0);
        return end;
    }

    @Test
    public void aStreamThatFailsToOpenAsksTheDetailAgainAndALiveWithoutStreamsCloses() throws Exception {
        PlayVideoActivity screen = watching("22224");
        // Program 22224's stream fails to open. The test checks that a programDetail request
        // follows this GET in the log, which takeLog refills on each poll.
        String opened = "GET 198.51.100.20/live/stream-22224.m3u8";
        logUntil(opened);
        await("the detail asked again", () -> {
            log.addAll(server.takeLog());
            String requests = log.toString();
            return requests.indexOf("programDetail", requests.indexOf(opened)) >= 0;
        });
        assertFalse(screen.isFinishing());
        // Asking the detail again is a silent retry: the screen stays open and shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // A live without streams: the player's error 704, which the fragment does not recover from.
        PlayVideoActivity other = watching("22226");
        // Program 22226 has no streams. The player's error then finishes the screen with the
        // play_erro toast.
        await("the play error", other::isFinishing);
        assertEquals(other.getString(com.selviria.leautocamera.R.string.play_erro), ShadowToast.getTextOfLatestToast());
    }
}
