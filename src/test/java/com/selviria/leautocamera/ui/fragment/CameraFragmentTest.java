package com.selviria.leautocamera.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import standin.DashCam;
import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeSession() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(R.id.lv_wifi_list);
    }

    @Test
    public void joinsTheCameraTakesAPhotoGoesLiveAndCloses() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.rl_connect_page).getVisibility());
        ListView list = openCameraList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("DVR1S_3A5F21", ((ScanResult) list.getAdapter().getItem(0)).SSID);

        list.performItemClick(null, 0, 0);
        await("the session", () -> view(R.id.ll_normal_page).getVisibility() == View.VISIBLE);
        await("the latest photo", () -> "20160817_120502.jpg".equals(
                ((TextView) view(R.id.tv_first_text)).getText().toString()));
        assertEquals(View.GONE, view(R.id.rl_connect_page).getVisibility());
        assertTrue(LeautoCameraAppLication.isConnectCamera);
        await("the record mode", () -> view(R.id.iv_is_record).getVisibility() == View.VISIBLE);
        CameraFragment page = (CameraFragment) home.getSupportFragmentManager().getFragments().get(0);
        await("the preview", () -> page.mPlayController.isPlaying());

        view(R.id.bt_take_photo).performClick();
        assertFalse(view(R.id.bt_take_photo).isEnabled());
        await("the photo", () -> view(R.id.bt_take_photo).isEnabled());
        String shown = ((TextView) view(R.id.tv_first_text)).getText().toString();
        assertTrue(camera.files().contains("/tmp/SD0/PHOTO/" + shown));
        assertTrue(shown.compareTo("20160817_120502.jpg") > 0);

        view(R.id.bt_go_broadcast).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals("com.selviria.leautocamera.ui.activity.LivePreStartActivity", live.getComponent().getClassName());
        assertEquals("192.0.2.1", live.getStringExtra("rtsp"));
        assertEquals("mid", live.getStringExtra("resolution"));
        assertEquals("DVR1S_3A5F21", live.getStringExtra("ssid"));

        view(R.id.iv_close_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.rl_connect_page).getVisibility());
        assertFalse(RemoteCamHelper.getRemoteCam().isConnected());
        assertFalse(LeautoCameraAppLication.isApConnectCamera);
    }

    @Test
    public void aScanWithNoCameraSendsThePersonToTheWifiSettings() {
        ScanResult other = new ScanResult();
        other.SSID = "HomeWifi";
        other.BSSID = "00:11:22:33:44:55";
        other.capabilities = "[ESS]";
        shadowOf(home.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(other));
        ListView list = openCameraList();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(home.getString(R.string.go_setting_notice),
                ((TextView) dialog.findViewById(R.id.tv_no_edr)).getText().toString());
        dialog.findViewById(R.id.bt_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
