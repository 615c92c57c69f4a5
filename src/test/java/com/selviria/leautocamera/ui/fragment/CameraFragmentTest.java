/*
 * Runs the camera page inside HomeActivity against Robolectric's Wi-Fi shadow and a DashCam
 * obtained from StandInServer. Each test opens the camera list, joins the one camera network at
 * position 0 and then waits on the page's views. The tests cover taking a photo, going live,
 * closing the session, copying the camera's data files into daily zips, showing and opening
 * photos, recreating the host, and a scan that finds no camera. After each test the session is
 * closed and the static connection flags are cleared. Without that, the next test would start
 * already connected.
 */
package com.selviria.leautocamera.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.ui.activity.HomeActivity;
import com.selviria.leautocamera.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import standin.DashCam;
import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static com.selviria.leautocamera.AppScreenTestBase.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera page in its host, against the phone's Wi-Fi and the dash cam stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    private DashCam camera;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void start() throws InterruptedException {
        camera = StandInServer.start().dashCam();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The page's own look at the phone's Wi-Fi comes 1 s after it opens; the phone is on no network yet.
        Thread.sleep(1200);
        // Runs the delayed Wi-Fi check posted by the page, so every test starts from the connect
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeSession() {
        // The activity is torn down and the static flags on LeautoCameraAppLication are reset by
        // hand, because those flags outlive the activity and would leak into the next test.
        controller.pause().stop().destroy();
        RemoteCamHelper.getRemoteCam().close();
        LeautoCameraAppLication.isConnectCamera = false;
        LeautoCameraAppLication.isApConnectCamera = false;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    /** Opens the camera list and waits for its scan. */
    private ListView openCameraList() {
        view(R.id.bt_click_connect).performClick();
        // Advances the main looper's clock by 2 s so the delayed scan finishes and fills the
        // dialog's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(R.id.lv_wifi_list);
    }

    @Test
    public void joinsTheCameraTakesAPhotoGoesLiveAndCloses() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.rl_connect_page).getVisibility());
        ListView list = openCameraList();
        // The scan holds exactly one network, the camera's.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("DVR1S_3A5F21", ((ScanResult) list.getAdapter().getItem(0)).SSID);

        // Joining only needs the position, so no row view is passed.
        list.performItemClick(null, 0, 0);
        await("the session", () -> view(R.id.ll_normal_page).getVisibility() == View.VISIBLE);
        // The newest photo is captured before any photo is taken here, as the baseline the new
        // name must differ from.
        String newest = newestPhoto();
        await("the latest photo", () -> newest.equals(((TextView) view(R.id.tv_first_text)).getText().toString()));
        assertEquals(View.GONE, view(R.id.rl_connect_page).getVisibility());
        assertTrue(LeautoCameraAppLication.isConnectCamera);
        await("the record mode", () -> view(R.id.iv_is_record).getVisibility() == View.VISIBLE);
        CameraFragment page = (CameraFragment) home.getSupportFragmentManager().getFragments().get(0);
        await("the preview", () -> page.mPlayController.isPlaying());

        view(R.id.bt_take_photo).performClick();
        // The button is disabled as soon as the photo command is sent and stays so until the
        // camera answers.
        assertFalse(view(R.id.bt_take_photo).isEnabled());
        // The button comes back with the camera's answer; the list of its photos follows.
        await("the photo", () -> view(R.id.bt_take_photo).isEnabled()
                && !newest.equals(((TextView) view(R.id.tv_first_text)).getText().toString()));
        String shown = ((TextView) view(R.id.tv_first_text)).getText().toString();
        assertTrue(camera.files().contains("/tmp/SD0/PHOTO/" + shown));
        // Photo names order by time, so the new name compares greater than the previous newest.
        assertTrue(shown.compareTo(newest) > 0);

        view(R.id.bt_go_broadcast).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals("com.selviria.leautocamera.ui.activity.LivePreStartActivity", live.getComponent().getClassName());
        // The live screen receives the camera's gateway address as "rtsp", along with the
        // resolution and the network name.
        assertEquals("192.0.2.1", live.getStringExtra("rtsp"));
        assertEquals("mid", live.getStringExtra("resolution"));
        assertEquals("DVR1S_3A5F21", live.getStringExtra("ssid"));

        view(R.id.iv_close_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.rl_connect_page).getVisibility());
        // Closing disconnects the remote camera and clears the AP flag, and the connect page comes
        // back.
        assertFalse(RemoteCamHelper.getRemoteCam().isConnected());
        assertFalse(LeautoCameraAppLication.isApConnectCamera);
    }

    /** On joining, the camera's data files come to the phone, a zip a day, each fetched and deleted once. */
    @Test
    public void theCamerasDataIsCopiedAZipADayEachFileOnce() throws Exception {
        // recordData puts data files for two days on the camera.
        camera.recordData();
        // Draining the log now leaves the later takeLog with only the requests made by the copy.
        StandInServer.start().takeLog();
        openCameraList().performItemClick(null, 0, 0);
        // The copy is done once no file remains under /tmp/SD0/DATA/ on the camera.
        await("the copy", () -> camera.files().stream().noneMatch(file -> file.startsWith("/tmp/SD0/DATA/")));
        List<String> requests = StandInServer.start().takeLog();
        // Each row lists one day's two files; the first eight characters of the first name give
        // the zip's date, so "201608170H" leads to "20160817_a45e603a5f21.zip".
        String[][] days = {{"201608170H", "2016081712340D"}, {"201608180H", "2016081808150D"}};
        for (String[] day : days) {
            for (String file : day) {
                assertEquals(file, 1, Collections.frequency(requests, "GET 192.0.2.1/tmp/SD0/DATA/" + file));
                // Exactly one GET and one DELETE per file, so a file must be neither fetched twice
                // nor left behind.
                assertEquals(file, 1, Collections.frequency(requests, "DELETE 192.0.2.1/tmp/SD0/DATA/" + file));
            }
            Set<String> zipped = new TreeSet<String>();
            try (ZipFile zip = new ZipFile(new File(UrlUtils.getTargetPath("data", home), day[0].substring(0, 8) + "_a45e603a5f21.zip"))) {
                zip.stream().forEach(entry -> zipped.add(entry.getName()));
            }
            // Each zip holds exactly that day's two files and nothing from the other day.
            assertEquals(new TreeSet<String>(Arrays.asList(day)), zipped);
        }
    }

    /** A home that is made again (a turn of the phone) keeps the one camera page that it restores. */
    @Test
    public void aRecreatedHomeKeepsOneCameraPage() {
        controller.recreate();
        home = controller.get();
        // Only one fragment must exist after recreation, so the page must not be added again on
        // top of the restored one.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
    }

    /** The name of the camera's newest photo (other tests take photos too). */
    private String newestPhoto() {
        String folder = "/tmp/SD0/PHOTO/";
        // The greatest name is the newest; get() throws if the camera holds no photos.
        return camera.files().stream().filter(file -> file.startsWith(folder)).max(String::compareTo).get()
                .substring(folder.length());
    }

    /** The viewer's intent for the camera's photo. */
    private void assertViewerOpens(String photo) {
        // Consumes the next started activity, so each call checks a different launch.
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        // The photo is opened over HTTP from the camera's gateway address, followed by its path on
        // the card.
        assertEquals("http://192.0.2.1/tmp/SD0/PHOTO/" + photo, viewer.getDataString());
    }

    /** The pictures come from the dash cam's stand-in through the page's image loader. */
    @Test
    public void theLatestPhotosShowAndOpenAsTheGalleryRowsDo() throws Exception {
        openCameraList().performItemClick(null, 0, 0);
        TextView name = (TextView) view(R.id.tv_first_text);
        await("the latest photo", () -> name.getText().length() > 0);
        String newest = name.getText().toString();
        ImageView latest = (ImageView) view(R.id.iv_first);
        // The picture fades in over the placeholder, unless it comes from the memory cache.
        await("the latest photo's picture", () -> (latest.getDrawable() instanceof TransitionDrawable
                ? ((TransitionDrawable) latest.getDrawable()).getDrawable(1) : latest.getDrawable())
                instanceof GlideBitmapDrawable);
        // Tapping the latest picture opens the viewer on that photo.
        latest.performClick();
        assertViewerOpens(newest);

        view(R.id.bt_take_photo).performClick();
        await("the photo", () -> !newest.equals(name.getText().toString()));
        String taken = name.getText().toString();
        view(R.id.bt_go_photo).performClick();
        await("the gallery", () -> dialog() != null);
        ListView gallery = ((AlertDialog) dialog()).getListView();
        // The gallery lists photos newest first: the one just taken is at the top, and the oldest,
        // "20160817_120101.jpg", is at the bottom.
        assertEquals(taken, gallery.getItemAtPosition(0));
        assertEquals("20160817_120101.jpg", gallery.getItemAtPosition(gallery.getCount() - 1));
        gallery.performItemClick(null, 0, 0);
        assertViewerOpens(taken);
    }

    @Test
    public void aScanWithNoCameraSendsThePersonToTheWifiSettings() {
        ScanResult other = new ScanResult();
        other.SSID = "HomeWifi";
        other.BSSID = "00:11:22:33:44:55";
        other.capabilities = "[ESS]";
        // The only network in the scan is not a camera.
        shadowOf(home.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(other));
        ListView list = openCameraList();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no camera found, the list is hidden and a notice pointing to the settings is shown
        // instead.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(home.getString(R.string.go_setting_notice),
                ((TextView) dialog.findViewById(R.id.tv_no_edr)).getText().toString());
        dialog.findViewById(R.id.bt_button).performClick();
        // The dialog's button sends the user to the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
