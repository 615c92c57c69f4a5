/*
 * Opens ShowLiveActivity_ for a live activity and for a recorded clip, using a local server
 * started by StandInServer that answers the cloud requests and logs them. Each test drains the log
 * in startStandIn, opens the screen through the generated intent builder, then waits on the
 * spinner, a toast or an alert dialog. Together the tests cover a live pull address being played,
 * a clip playing to its end and closing, missing live or clip data, a refused request, and a clip
 * file that cannot be played.
 */
package com.selviria.leautocamera.ui.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.cloud.PlayController;
import com.selviria.leautocamera.config.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The show-live screen against the LeCloud stand-in, with the cloud player's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowLiveActivityTest {

    private StandInServer server;

    @Before
    public void startStandIn() {
        server = StandInServer.start();
        // Drains any requests logged earlier, so the takeLog calls inside a test see only what
        // that test's screen asked for.
        server.takeLog();
    }

    private static ShowLiveActivity_ open(String name, boolean living, String activityId) {
        // setup() runs the activity through create, start and resume, so the screen has already
        // started its requests when open returns.
        return Robolectric.buildActivity(ShowLiveActivity_.class, ShowLiveActivity_.intent(RuntimeEnvironment.getApplication())
                .activityName(name).isLiving(living).activityId(activityId).get()).setup().get();
    }

    @Test
    public void liveActivityPlaysThePullUrlOfItsPushUrl() throws Exception {
        ShowLiveActivity_ screen = open("Ring road live", true, "A10001");
        View spinner = screen.findViewById(R.id.ll_connect_to_camera);
        // The connecting spinner is hidden once the player has prepared, so its GONE state is the
        // signal that the play address is known.
        await("prepared", () -> spinner.getVisibility() == View.GONE);
        // The field is read by reflection because the screen keeps it private; the expected value
        // ends with the activity id passed to open.
        assertEquals("rtmp://r.live.letvcloud.example/live/A10001", ReflectionHelpers.getField(screen, "pushUrl"));
        // Constant.isLive is a static flag set by the screen; the clip test below expects it false
        // after a non-live open.
        assertTrue(Constant.isLive);
        assertTrue(ReflectionHelpers.<PlayController>getField(screen, "mPlayController").isPlaying());
        assertEquals("Ring road live", ((TextView) screen.findViewById(R.id.navigation_bar_title)).getText().toString());
    }

    @Test
    public void clipPlaysItsDecodedUrlAndItsEndAsksToClose() throws Exception {
        ShowLiveActivity_ screen = open("Night ride.MP4", false, "A10002");
        // The title bar drops the ".MP4" extension from the activity name: "Night ride.MP4" shows
        // as "Night ride".
        assertEquals("Night ride", ((TextView) screen.findViewById(R.id.navigation_bar_title)).getText().toString());
        await("end of the clip", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(Constant.isLive);
        List<String> log = server.takeLog();
        // The clip is fetched as video_1.mp4 under the activity id, here A10002.
        assertTrue(log.toString(), log.contains("GET clips.letvcloud.example/A10002/video_1.mp4"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the dialog's positive button run, after
        // which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noClipClosesAndAnEndedLiveStays() throws Exception {
        // A10003 has no clip, so opened as a clip the screen shows an error toast and closes
        // itself.
        ShowLiveActivity_ noClip = open("Short stop", false, "A10003");
        await("no clip", () -> ShadowToast.showedToast("播放错误"));
        assertTrue(noClip.isFinishing());

        // The same id opened as live only shows a notice; the screen stays open and keeps its
        // spinner visible.
        ShowLiveActivity_ ended = open("Short stop", true, "A10003");
        await("no live", () -> ShadowToast.showedToast("没有获取到直播信息"));
        assertFalse(ended.isFinishing());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.ll_connect_to_camera).getVisibility());
    }

    @Test
    public void aRefusedRequestStopsTheSpinnerAndSaysSo() throws Exception {
        // failNext(500) makes the server answer the next request with status 500, which is the
        // screen's first request here.
        server.failNext(500);
        ShowLiveActivity_ screen = open("Ring road live", true, "A10001");
        await("the notice", () -> ShadowToast.showedToast("没有获取到直播信息"));
        // The spinner is hidden by work queued on the main looper, so the looper is idled before
        // its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_connect_to_camera).getVisibility());
    }

    @Test
    public void aClipThatIsGoneIsReported() throws Exception {
        open("Lost clip", false, "A10004");
        await("player error", () -> ShadowToast.showedToast("播放不了"));
        // The clip file is still requested; the error toast comes from the player failing on what
        // it got back.
        assertTrue(server.takeLog().contains("GET clips.letvcloud.example/A10004/video_1.mp4"));
    }
}
