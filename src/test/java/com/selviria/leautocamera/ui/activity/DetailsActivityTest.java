/*
 * Drives DetailsActivity_ for an uploaded video through playback, a like, a comment and a share,
 * and checks that on mobile data nothing plays before consent. open builds the intent with
 * DetailsActivity_.intent and sets up the activity. giveSurface then hands the activity's
 * TextureView a surface, after which the seek bar turns enabled once the first picture comes.
 * AppScreenTestBase's setup leaves the user signed out on Wi-Fi, so the first test signs in only
 * partway through, and the second switches to mobile data before opening the screen.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.CommentInfo;
import com.selviria.leautocamera.ui.view.customview.MyListView;
import com.selviria.leautocamera.utils.ShareContentText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.host.ShadowLecPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsActivityTest extends AppScreenTestBase {

    /** The details screen as LiveEndActivity opens it for an uploaded video. */
    private static DetailsActivity_ open() {
        Intent intent = DetailsActivity_.intent(RuntimeEnvironment.getApplication())
                .videoID(502).upCount(3).commentCount(0).seeCount(40).userName("Road Caster").userId("10001")
                .type(1).title("Rain on the bridge").location("East bridge").isdelete(false)
                .upLoadDate(1699900000000L).get();
        // setup() runs create, start and resume, so the screen is showing when it is returned.
        return Robolectric.buildActivity(DetailsActivity_.class, intent).setup().get();
    }

    private static String text(DetailsActivity_ details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void anUploadedVideoPlaysAndTakesALikeACommentAndAShare() throws Exception {
        final DetailsActivity_ details = open();
        giveSurface((ViewGroup) details.findViewById(R.id.video_layout));
        final SeekBar bar = (SeekBar) details.findViewById(R.id.sb_play);
        // Waits for the seek bar to turn enabled, which the test treats as the first picture
        // having come.
        await("first picture", bar::isEnabled);
        // The video id 502 from the intent appears in the URL handed to the player.
        assertEquals("http://app.example/videos/502/index.m3u8", ShadowLecPlayer.lastUrl());
        // 95 seconds gives a max of 95000.
        assertEquals(95 * 1000, bar.getMax());
        assertEquals("Rain on the bridge", text(details, R.id.navigation_bar_title));

        // A tap on the video shows the play control, and a tap on that control hides it again.
        details.findViewById(R.id.video_layout).performClick();
        assertTrue(shown(details, R.id.iv_play));
        details.findViewById(R.id.iv_play).performClick();
        assertFalse(shown(details, R.id.iv_play));
        await("the no-comment view", () -> shown(details, R.id.iv_norecord_home));

        // Signed in, on the same video: like, comment, share.
        signIn("10002", "token-10002", "Night Driver");
        // upCount was 3 in the intent, so after the like the count text must start with "4 " and
        // the button must be disabled.
        details.findViewById(R.id.iv_up_icon).performClick();
        await("the like", () -> !details.findViewById(R.id.iv_up_icon).isEnabled()
                && text(details, R.id.tv_up_num).startsWith("4 "));

        TextView input = (TextView) details.findViewById(R.id.et_input_comment);
        assertTrue(details.findViewById(R.id.bt_send_comment).isEnabled());
        // Sending with an empty input must bring the input_null toast.
        details.findViewById(R.id.bt_send_comment).performClick();
        awaitToast(details.getString(R.string.input_null));
        input.setText("Wet roads");
        details.findViewById(R.id.bt_send_comment).performClick();
        final MyListView list = (MyListView) details.findViewById(R.id.lv_comment_list);
        // Once the send is answered, the list must hold exactly one item, the new comment.
        await("the new comment", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "Wet roads".equals(((CommentInfo) list.getAdapter().getItem(0)).getContent()));
        assertFalse(shown(details, R.id.iv_norecord_home));

        details.findViewById(R.id.share_btn).performClick();
        // The share tap starts ShareActivity, and its ShareImformation extra carries the share URL
        // for video 502.
        ShareContentText content = startedIntent(details, ShareActivity.class).getParcelableExtra("ShareImformation");
        assertEquals("http://h5.app.example/share/502", content.getURL());
    }

    @Test
    public void onMobileDataNothingPlaysBeforeConsent() throws Exception {
        // Set before open so that the screen sees mobile data from the start.
        network(ConnectivityManager.TYPE_MOBILE);
        DetailsActivity_ details = open();
        giveSurface((ViewGroup) details.findViewById(R.id.video_layout));
        await("the consent dialog", () -> dialog() != null);
        // Lets half a second of real time pass and runs queued main-thread work, so playback, if
        // it had begun, would show in the seek bar.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = (SeekBar) details.findViewById(R.id.sb_play);
        assertEquals(View.GONE, bar.getVisibility());

        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Playback begins only after the positive button is pressed.
        await("first picture", bar::isEnabled);
    }
}
