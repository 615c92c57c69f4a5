package com.selviria.leautocamera.ui.activity;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.config.Config;
import com.selviria.leautocamera.utils.WifiAdminV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DashCam;
import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's settings screen over the session that the camera page opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingCameraActivityTest {

    private DashCam camera;

    @Before
    public void start() {
        camera = StandInServer.start().dashCam();
    }

    @After
    public void closeSession() {
        RemoteCamHelper.getRemoteCam().close();
    }

    @Test
    public void theCameraSettingsFillTheScreenAndAChangeIsKept() throws Exception {
        WifiAdminV2 wifi = new WifiAdminV2(RuntimeEnvironment.getApplication());
        assertTrue(wifi.connect("DVR1S_3A5F21", null));
        RemoteCamHelper.getRemoteCam().connect(wifi.getGateway(), Config.CAMERA_PORT);
        SettingCameraActivity_ screen = Robolectric.buildActivity(SettingCameraActivity_.class).setup().get();
        RadioGroup resolution = (RadioGroup) screen.findViewById(R.id.rg_resolution);
        await("the settings", () -> resolution.getCheckedRadioButtonId() == R.id.rb_resolution_mid);
        CheckBox record = (CheckBox) screen.findViewById(R.id.bt_record);
        assertTrue(record.isChecked());

        record.performClick();
        ((RadioGroup) screen.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_high);
        await("the change", () -> "Manual".equals(camera.settings().get("record_mode"))
                && "high".equals(camera.settings().get("sensitivity")));

        record.performClick();
        ((RadioGroup) screen.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_mid);
        await("the change back", () -> "Auto".equals(camera.settings().get("record_mode"))
                && "mid".equals(camera.settings().get("sensitivity")));
        screen.findViewById(R.id.navigation_bar_left_ib).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheCameraTheScreenSaysSo() {
        SettingCameraActivity_ screen = Robolectric.buildActivity(SettingCameraActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.setting_camera_not_connected), ShadowToast.getTextOfLatestToast());
    }
}
