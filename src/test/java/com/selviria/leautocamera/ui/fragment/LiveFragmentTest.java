/*
 * Drives LiveFragment_ inside FragmentHost against a local server from StandInServer and its
 * DashCam. The test first joins the camera's network and opens the control session, because the
 * page switches the camera's stream mode. It then checks that a live without a name is refused
 * before any cloud request. It sets a cover from the photo picker and from the camera app, starts
 * a live and checks the camera's RTMP mode, stops it, and confirms that the cover, player page and
 * stop requests reached the cloud.
 */
package com.selviria.leautocamera.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.config.Config;
import com.selviria.leautocamera.utils.WifiAdminV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.DashCam;
import standin.StandInServer;
import standin.host.FragmentHost;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud live page against the LeCloud stand-in, over the dash cam's session. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    @After
    public void closeSession() {
        // Closes the remote camera session so the next test does not inherit a connection.
        RemoteCamHelper.getRemoteCam().close();
    }

    /** The outside app that the page started answers with its picture. */
    private static Bitmap pick(FragmentHost host, int button, String action, Intent answer) {
        host.findViewById(button).performClick();
        // Takes the intent the page started for a result and checks that its action matches the
        // button pressed.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        // Delivers RESULT_OK with the given answer; the page is expected to show the chosen
        // picture in photo_icon, and the cast fails if that drawable is not a BitmapDrawable.
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, answer);
        return ((BitmapDrawable) ((ImageView) host.findViewById(R.id.photo_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void aNamedLiveGoesToTheCameraOverRtmpWithItsCoverAndStopsBackToRtsp() throws Exception {
        StandInServer server = StandInServer.start();
        DashCam camera = server.dashCam();
        WifiAdminV2 wifi = new WifiAdminV2(RuntimeEnvironment.getApplication());
        // The camera network is joined with a null password.
        assertTrue(wifi.connect("DVR1S_3A5F21", null));
        // Opens the control session to the gateway on Config.CAMERA_PORT.
        RemoteCamHelper.getRemoteCam().connect(wifi.getGateway(), Config.CAMERA_PORT);
        // The page needs mounted external storage to handle pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentHost.class).putExtra(FragmentHost.FRAGMENT, LiveFragment_.class.getName())).setup().get();
        Button start = (Button) host.findViewById(R.id.start_live);
        // Drains the setup traffic so the next check sees only what the first press sends.
        server.takeLog();

        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请输入直播的名字"));
        // An unnamed live must send no cloud request at all.
        assertFalse(server.takeLog().toString().contains("LeCloud"));

        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", album);
        // A 64x48 PNG comes back from the picker's file address, and the shown bitmap keeps its
        // width of 64.
        assertEquals(64, pick(host, R.id.pick_from_photos, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(album))).getWidth());
        Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The camera app returns its thumbnail in the "data" extra, and the page shows that bitmap
        // itself.
        assertEquals(thumbnail, pick(host, R.id.take_photos, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", thumbnail)));

        ((EditText) host.findViewById(R.id.et_live_name)).setText("Harbour run");
        start.performClick();
        // The button is re-enabled and relabelled only once the live has started.
        await("the live", () -> start.isEnabled() && "关闭直播".equals(start.getText().toString()));
        assertTrue(ShadowToast.showedToast("发起直播成功"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_start_liveing).getVisibility());
        // The camera is switched to RTMP with the signed push address, an activity id of A
        // followed by digits, and a sign parameter.
        assertTrue(camera.streamMode(), camera.streamMode().matches("RTMP youtube_live \"rtmp://w\\.live\\.letvcloud\\.example/live/A\\d+\\?sign=\\w+\""));
        // Extracts the activity id: ".../live/A123?sign=x" gives "A123".
        String id = camera.streamMode().replaceAll(".*/live/(A\\d+)\\?.*", "$1");
        LiveFragment page = (LiveFragment) host.getSupportFragmentManager().getFragments().get(0);
        // isCanShare turns true once the play page address has been fetched.
        await("the play page", () -> ReflectionHelpers.<Boolean>getField(page, "isCanShare"));

        start.performClick();
        await("the stop", () -> start.isEnabled() && "发起直播".equals(start.getText().toString()));
        // Stopping returns the camera to plain RTSP and hides the live banner.
        assertEquals("RTSP", camera.streamMode());
        assertEquals(View.GONE, host.findViewById(R.id.rl_start_liveing).getVisibility());
        List<String> log = new ArrayList<String>();
        await("the cover", () -> {
            // takeLog drains on each poll, so the lines are gathered across polls; the cover
            // update can arrive after the stop.
            log.addAll(server.takeLog());
            return log.toString().contains("modifyCoverImg " + id + ": {\"coverImgUrl\"");
        });
        assertTrue(log.toString(), log.toString().contains("playerpage.getUrl " + id));
        // The log must also show the player page lookup and the stop request, each for the same
        // id.
        assertTrue(log.toString(), log.toString().contains("activity.stop " + id));
    }
}
