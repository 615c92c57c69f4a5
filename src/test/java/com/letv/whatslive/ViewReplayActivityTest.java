/*
 * Robolectric tests that drive the replay screen through an intent, as a viewer would use it:
 * play, pause, seek and the end of the clip, view counts and like state, the mobile-data prompt,
 * comment paging and sending, liking, sharing, and deleting. Each test first sets any sign-in or
 * network state, then builds the screen with open(). Tests that need the player then hand its
 * video layout a surface. Replies from the test server reach the screen from background work, so
 * tests poll with await, logUntil and awaitToast rather than asserting at once. Most tests clear
 * or read the shared request log to find the request they expect.
 */
package com.letv.whatslive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.CommentInfo;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.ui.activity.ShareAndUpActivity_;
import com.selviria.leautocamera.ui.view.customview.MyListView;
import com.selviria.leautocamera.utils.ShareContentText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.host.ShadowLecPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewReplayActivityTest extends AppScreenTestBase {

    /** The replay screen as LiveEndActivity opens it for a replay of the app server. */
    private ViewReplayActivity open(int id, int upCount, int commentCount, int seeCount, boolean isdelete) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewReplayActivity.class);
        intent.putExtra("Id", id);
        intent.putExtra("upCount", upCount);
        intent.putExtra("commentCount", commentCount);
        // The screen starts its browse count from this extra, so a test that opens with 130 can
        // expect 131 once the play is reported.
        intent.putExtra("seeCount", seeCount);
        intent.putExtra("upLoadDate", 1699990000000L);
        intent.putExtra("userName", "Night Driver");
        intent.putExtra("userId", "10002");
        intent.putExtra("title", "Night ride");
        intent.putExtra("programId", "33333");
        intent.putExtra("Location", "North ring road");
        intent.putExtra("isdelete", isdelete);
        // setup() runs create, start and resume, so the screen is showing when it is returned. Its
        // network replies still arrive later, which is why callers wait for them.
        return Robolectric.buildActivity(ViewReplayActivity.class, intent).setup().get();
    }

    private static String text(ViewReplayActivity replay, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) replay.findViewById(id)).getText().toString();
    }

    private static MyListView comments(ViewReplayActivity replay) {
        return (MyListView) replay.findViewById(R.id.lv_comment_list);
    }

    @Test
    public void theReplayPlaysPausesSeeksAndEnds() throws Exception {
        final ViewReplayActivity replay = open(503, 0, 0, 2, false);
        // The player only starts once its layout has a surface. Until then the seek bar stays
        // disabled, which is why an enabled bar is used below as the sign of the first picture.
        giveSurface((ViewGroup) replay.findViewById(R.id.vr_rl_video_layout));
        final SeekBar bar = (SeekBar) replay.findViewById(R.id.vr_sb_play);
        await("first picture", bar::isEnabled);
        assertEquals("http://vod.example/33333/index.m3u8", ShadowLecPlayer.lastUrl());
        // The bar's range is in milliseconds: a 1800-second clip gives a max of 1,800,000.
        assertEquals(1800 * 1000, bar.getMax());
        assertTrue(replay.isPlaying());

        // Tapping the picture pauses playback and shows the play button, and tapping that button
        // resumes it.
        replay.findViewById(R.id.vr_rl_video_layout).performClick();
        assertFalse(replay.isPlaying());
        assertTrue(shown(replay, R.id.vr_iv_play));
        replay.findViewById(R.id.vr_iv_play).performClick();
        assertTrue(replay.isPlaying());

        // The drag is played out by calling the listener's start and stop around setProgress. The
        // seek is only sent on stop, so setProgress alone would not move playback.
        replay.onStartTrackingTouch(bar);
        bar.setProgress(600 * 1000);
        replay.onStopTrackingTouch(bar);
        await("the seek", () -> replay.getCurrentPosition() >= 600 * 1000 && replay.isPlaying());

        replay.onStartTrackingTouch(bar);
        // Seeking to the bar's max ends the clip: playback stops, the top thumbnail comes back and
        // the bar is hidden.
        bar.setProgress(1800 * 1000);
        replay.onStopTrackingTouch(bar);
        await("the end", () -> shown(replay, R.id.vr_iv_top_thumb) && !replay.isPlaying());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aPlayCountsAViewAndTheDetailGivesCountsAndLikeState() throws Exception {
        // The viewer signs in as 10001, which is not the uploader 10002 passed by open().
        signIn("10001", "token-10001", "Road Caster");
        ViewReplayActivity replay = open(501, 0, 0, 130, false);
        giveSurface((ViewGroup) replay.findViewById(R.id.vr_rl_video_layout));
        // The play report goes out before the detail request, and both are waited for in that
        // order.
        logUntil("live/recorder");
        logUntil("POST app.example/api/video/detail");
        // 130 from the intent, plus one for this play.
        assertEquals("131", text(replay, R.id.tv_browse_num));
        // The detail's reply sets the like count, and a disabled like icon shows that this user
        // has already liked the clip.
        await("the detail", () -> text(replay, R.id.tv_up_num).startsWith("2"));
        assertFalse(replay.findViewById(R.id.iv_up_icon).isEnabled());
        assertEquals("North ring road", text(replay, R.id.tv_location));
    }

    @Test
    public void onMobileDataThePlayWaitsForConsent() throws Exception {
        // The network type is set before open() so the screen sees mobile data when it tries to
        // play.
        network(ConnectivityManager.TYPE_MOBILE);
        ViewReplayActivity replay = open(503, 0, 0, 2, false);
        giveSurface((ViewGroup) replay.findViewById(R.id.vr_rl_video_layout));
        AlertDialog consent = (AlertDialog) dialog();
        assertNotNull(consent);
        assertEquals(replay.getString(R.string.play_video_with_wifi_or_4G),
                ((TextView) consent.findViewById(android.R.id.message)).getText().toString());
        assertFalse(replay.isPlaying());

        // The positive button gives consent, and only after it does playback reach the first
        // picture.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeekBar bar = (SeekBar) replay.findViewById(R.id.vr_sb_play);
        await("first picture", bar::isEnabled);
    }

    @Test
    public void commentsPageOnPullUpAndAnEmptyListSaysSo() throws Exception {
        // Replay 501 has 11 comments: the first page holds 10, and a pull-up fetches the rest.
        ViewReplayActivity replay = open(501, 25, 11, 130, false);
        final MyListView list = comments(replay);
        await("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The tenth id is kept to check that the next page is added after the first one rather
        // than replacing it.
        String tenth = ((CommentInfo) list.getAdapter().getItem(9)).get_id();

        // Both logs are emptied so that logUntil below only matches the paging request.
        log.clear();
        server.takeLog();
        list.setSelection(9);
        // The looper is idled so the selection is laid out before the idle scroll state asks the
        // list to load its next page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        logUntil("comment/list");
        await("the next page", () -> list.getAdapter().getCount() > 10);
        assertEquals(tenth, ((CommentInfo) list.getAdapter().getItem(9)).get_id());

        // Replay 503 has no comments, so the screen shows its no-record view instead of a list.
        ViewReplayActivity empty = open(503, 0, 0, 2, false);
        await("the no-comment view", () -> shown(empty, R.id.iv_norecord_home));
    }

    @Test
    public void aSignedInUserLikesOnceAndAStaleTokenIsRefused() throws Exception {
        signIn("10002", "token-10002", "Night Driver");
        final ViewReplayActivity replay = open(503, 0, 0, 2, false);
        // The detail is awaited first so that its like state cannot overwrite the like that
        // follows.
        awaitDetail();
        replay.findViewById(R.id.iv_up_icon).performClick();
        // After the like, the count text begins with "1 " and the icon is disabled, so the same
        // user cannot like twice.
        await("the like", () -> text(replay, R.id.tv_up_num).startsWith("1 "));
        assertFalse(replay.findViewById(R.id.iv_up_icon).isEnabled());

        // With a stale token the server refuses the like. The count is unchanged and the icon
        // stays clickable so the user can try again.
        signIn("10002", "stale-token", "Night Driver");
        ViewReplayActivity stale = open(501, 25, 11, 130, false);
        awaitDetail();
        String before = text(stale, R.id.tv_up_num);
        stale.findViewById(R.id.iv_up_icon).performClick();
        awaitToast("token invalid");
        assertEquals(before, text(stale, R.id.tv_up_num));
        assertTrue(stale.findViewById(R.id.iv_up_icon).isClickable());
    }

    /** Waits for the detail's reply to reach the screen. */
    private void awaitDetail() throws Exception {
        // logUntil only sees the request go out. The sleep gives the reply's background thread
        // time to post its update, and idling the main looper then runs that update. The log is
        // cleared so later waits do not match this request.
        logUntil("video/detail");
        log.clear();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutTheLikeSignsInFirst() throws Exception {
        ViewReplayActivity replay = open(501, 25, 11, 130, false);
        // Signed out, the like opens the login screen instead of sending a request.
        replay.findViewById(R.id.iv_up_icon).performClick();
        ActivityController<MessageLoginActivity> closed = Robolectric.buildActivity(MessageLoginActivity.class,
                startedIntent(replay, MessageLoginActivity.class)).setup();
        // Leaving the login screen with back, without signing in, makes the replay screen show its
        // network-error toast.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        awaitToast(replay.getString(R.string.net_error));

        replay.findViewById(R.id.iv_up_icon).performClick();
        ActivityController<MessageLoginActivity> login = Robolectric.buildActivity(MessageLoginActivity.class,
                startedIntent(replay, MessageLoginActivity.class)).setup();
        // A code is requested for the phone number and the six-digit code is typed. The auth
        // screen finishes on success, and returnTo hands its result back to the login screen.
        MessageAuthCodeActivity code = requestCode(login.get(), "13800000000");
        type(code, com.letv.loginsdk.R.id.edittext, "123456");
        await("login", code::isFinishing);
        returnTo(login.get(), code);
        login.pause().stop().destroy();

        // Once the sign-in succeeds, the like that waited for it is posted to the server.
        String requests = logUntil("video/up");
        assertTrue(requests, requests.contains("POST app.example/api/video/up"));
        await("the like", () -> !replay.findViewById(R.id.iv_up_icon).isEnabled());
    }

    @Test
    public void aCommentIsCheckedThenStoredAndShown() throws Exception {
        signIn("10002", "token-10002", "Night Driver");
        ViewReplayActivity replay = open(501, 25, 11, 130, false);
        TextView input = (TextView) replay.findViewById(R.id.et_input_comment);
        View send = replay.findViewById(R.id.bt_send_comment);
        // Input that is only whitespace keeps the send button disabled.
        input.setText("   ");
        assertFalse(send.isEnabled());

        // A 141-character comment is refused with the input_long toast, before any request is
        // made.
        char[] tooLong = new char[141];
        Arrays.fill(tooLong, 'a');
        input.setText(new String(tooLong));
        send.performClick();
        awaitToast(replay.getString(R.string.input_long));

        input.setText("Nice replay");
        send.performClick();
        final MyListView list = comments(replay);
        // The stored comment is inserted at position 0 of the list. The input is then emptied, as
        // the last assertion checks.
        await("the new comment", () -> list.getAdapter() != null
                && "Nice replay".equals(((CommentInfo) list.getAdapter().getItem(0)).getContent()));
        assertTrue(logUntil("comment/send").contains("POST app.example/api/comment/send"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aBlackListedUserCannotComment() throws Exception {
        // For uid 10001 a comment is refused with the black_list toast.
        signIn("10001", "token-10001", "Road Caster");
        ViewReplayActivity replay = open(501, 25, 11, 130, false);
        ((TextView) replay.findViewById(R.id.et_input_comment)).setText("Hello");
        replay.findViewById(R.id.bt_send_comment).performClick();
        awaitToast(replay.getString(R.string.black_list));
    }

    @Test
    public void shareOpensTheShareScreenWithTheAddress() throws Exception {
        ViewReplayActivity replay = open(501, 25, 11, 130, false);
        // The comment list and the detail are both awaited so the share button acts on a loaded
        // screen.
        logUntil("comment/list");
        awaitDetail();
        replay.findViewById(R.id.share_btn).performClick();
        Intent share = startedIntent(replay, ShareActivity.class);
        ShareContentText content = share.getParcelableExtra("ShareImformation");
        // The share address comes from the app server's reply for replay 501. The title comes from
        // the intent's extra.
        assertEquals("http://h5.app.example/share/501", content.getURL());
        assertEquals("Night ride", content.getTitle());

        // failNext makes the next request fail with status 500, and the screen reports this with
        // the get_url_error toast.
        server.failNext(500);
        replay.findViewById(R.id.share_btn).performClick();
        awaitToast(replay.getString(R.string.get_url_error));
    }

    @Test
    public void theOwnerDeletesFromTheMenuAndSeesTheirShares() throws Exception {
        signIn("10002", "token-10002", "Night Driver");
        // isdelete is true and the signed-in user is the uploader passed by open(), so the share
        // button's popup offers delete.
        ViewReplayActivity replay = open(504, 1, 0, 5, true);
        replay.findViewById(R.id.share_btn).performClick();
        popupView(R.id.pop_delete).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals(replay.getString(R.string.delete_ok),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent shares = startedIntent(replay, ShareAndUpActivity_.class);
        // After the delete the screen opens the shares list with type 2 and finishes itself.
        assertEquals(2, shares.getIntExtra("type", 0));
        assertTrue(replay.isFinishing());
        assertTrue(logUntil("video/delete").contains("POST app.example/api/video/delete"));
    }

    @Test
    public void onlyTheOwnerMayDelete() throws Exception {
        // Uid 10000 is not the uploader, so the server refuses the delete and the screen stays
        // open after the delete_fail toast.
        signIn("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        ViewReplayActivity replay = open(503, 0, 0, 2, true);
        // delete() is called directly because this user's popup route is not the point of the
        // test.
        replay.delete();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(replay.getString(R.string.delete_fail));
        assertFalse(replay.isFinishing());
    }
}
