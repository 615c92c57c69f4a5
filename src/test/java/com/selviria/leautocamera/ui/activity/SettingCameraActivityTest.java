/*
 * Tests SettingCameraActivity_ over a session with the DashCam from StandInServer. connectedScreen
 * joins the camera's Wi-Fi through WifiAdminV2, connects the shared RemoteCamHelper client to the
 * gateway on Config.CAMERA_PORT and opens the screen. It then waits until the resolution group
 * shows the camera's setting. The tests change settings on the screen and read them back through
 * camera.settings(), while open and message tap a row and handle the dialog it raises.
 * closeSession closes the shared client after each test, so the next test starts with no session.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.letv.leauto.cameracmdlibrary.connect.CameraClient;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DashCam;
import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static com.selviria.leautocamera.AppScreenTestBase.awaitToast;
import static com.selviria.leautocamera.AppScreenTestBase.dialog;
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
        // The client is shared through RemoteCamHelper, so a session left open would carry into
        // the next test.
        RemoteCamHelper.getRemoteCam().close();
    }

    /** The screen over a session with the camera, once the camera's settings fill it. */
    private SettingCameraActivity_ connectedScreen() throws Exception {
        WifiAdminV2 wifi = new WifiAdminV2(RuntimeEnvironment.getApplication());
        // The test fails here if WifiAdminV2 cannot join that network.
        assertTrue(wifi.connect("DVR1S_3A5F21", null));
        // Connects to the joined network's gateway address, where the camera answers.
        RemoteCamHelper.getRemoteCam().connect(wifi.getGateway(), Config.CAMERA_PORT);
        SettingCameraActivity_ screen = Robolectric.buildActivity(SettingCameraActivity_.class).setup().get();
        RadioGroup resolution = (RadioGroup) screen.findViewById(R.id.rg_resolution);
        // The mid resolution button becomes checked once the camera's settings reach the screen,
        // so this wait marks the screen as filled.
        await("the settings", () -> resolution.getCheckedRadioButtonId() == R.id.rb_resolution_mid);
        return screen;
    }

    @Test
    public void theCameraSettingsFillTheScreenAndAChangeIsKept() throws Exception {
        SettingCameraActivity_ screen = connectedScreen();
        CheckBox record = (CheckBox) screen.findViewById(R.id.bt_record);
        // Recording starts checked. Unchecking it later gives the camera record_mode Manual, and
        // checking it again gives Auto.
        assertTrue(record.isChecked());

        // Both the record change and the high sensitivity must show up on the camera.
        record.performClick();
        ((RadioGroup) screen.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_high);
        await("the change", () -> "Manual".equals(camera.settings().get("record_mode"))
                && "high".equals(camera.settings().get("sensitivity")));

        // Checking recording again and picking mid must put both settings back.
        record.performClick();
        ((RadioGroup) screen.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_mid);
        await("the change back", () -> "Auto".equals(camera.settings().get("record_mode"))
                && "mid".equals(camera.settings().get("sensitivity")));
        screen.findViewById(R.id.navigation_bar_left_ib).performClick();
        // The back button in the navigation bar finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /** Taps the row and waits for the dialog that it opens. */
    private static AlertDialog open(Activity screen, int row) throws Exception {
        // Keeps the previous latest dialog so that an older one still showing is not taken for the
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(row).performClick();
        await("the dialog of the row", () -> dialog() != null && dialog() != before);
        // The cast fails if the row opens a dialog that is not an AlertDialog.
        return (AlertDialog) dialog();
    }

    /** The text of the row's dialog, which is then closed. */
    private static String message(Activity screen, int row) throws Exception {
        AlertDialog dialog = open(screen, row);
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Closes the dialog with its positive button so the next open waits for a fresh dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    private static long free(String sdCard) {
        // Takes the second line of the SD-card text and keeps only its digits, so a line "free 12
        // 345" gives 12345. It throws if there is no second line or no digits.
        return Long.parseLong(sdCard.split("\n")[1].replaceAll("[^0-9]", ""));
    }

    @Test
    public void theRowsShowTheCameraAndChangeItsPasswordSecondStreamAndFactorySettings() throws Exception {
        SettingCameraActivity_ screen = connectedScreen();
        String version = ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString();
        // The expected text fills setting_about_text with the version shown on the screen and the
        // two strings the camera reports.
        assertEquals(screen.getString(R.string.setting_about_text, version, "V5201RCN01C160817B19051S",
                "a4:5e:60:3a:5f:21"), message(screen, R.id.rl_about_activity));
        String sdCard = message(screen, R.id.rl_sd_card_info);
        // The total is fixed, while the free value is read from the text itself, because it
        // changes as the camera stores files.
        assertEquals(screen.getString(R.string.setting_sd_card_text, 7948206080L, free(sdCard)), sdCard);
        int files = camera.files().size();
        // A photo taken over the session adds a file, so the free space reported afterward must be
        // smaller.
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(CameraClient.MSG_TAKE_PHOTO, null));
        await("the photo", () -> camera.files().size() > files);
        assertTrue(free(message(screen, R.id.rl_sd_card_info)) < free(sdCard));

        // Enters one password that is expected to be refused and then one the camera keeps.
        // Afterward the test awaits the setting_failed toast and the stored abcd1234.
        for (String password : new String[] {"abc", "abcd1234"}) {
            AlertDialog dialog = open(screen, R.id.rl_update_pwd);
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        awaitToast(screen.getString(R.string.setting_failed));
        await("the password", () -> "abcd1234".equals(camera.settings().get("wifi_password")));
        // Reopening the dialog must show the kept password in its field; the dialog is then
        // dismissed.
        assertEquals("abcd1234", ((EditText) open(screen, R.id.rl_update_pwd).findViewById(android.R.id.edit))
                .getText().toString());
        dialog().dismiss();

        ListView options = open(screen, R.id.bt_second_resolution_two).getListView();
        // When opened, the list checks the camera's current second resolution, 480P.
        assertEquals("480P", options.getItemAtPosition(options.getCheckedItemPosition()));
        // Picks the item at position 2, which the camera must then report as 720P.
        options.performItemClick(null, 2, 0);
        await("the second resolution", () -> "720P".equals(camera.settings().get("second_resolution")));
        assertEquals(2, open(screen, R.id.bt_second_resolution_two).getListView().getCheckedItemPosition());
        dialog().dismiss();

        ((RadioGroup) screen.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_high);
        await("the change", () -> "high".equals(camera.settings().get("sensitivity")));
        // Confirming the factory reset must return sensitivity to mid, the second resolution to
        // 480P and the password to the value asserted below.
        open(screen, R.id.rl_resume_camera).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the factory settings", () -> ((RadioGroup) screen.findViewById(R.id.rg_sensitivity))
                .getCheckedRadioButtonId() == R.id.rb_sens_mid);
        assertEquals("mid", camera.settings().get("sensitivity"));
        assertEquals("480P", camera.settings().get("second_resolution"));
        assertEquals("", camera.settings().get("wifi_password"));
    }

    @Test
    public void withoutTheCameraTheScreenSaysSo() {
        SettingCameraActivity_ screen = Robolectric.buildActivity(SettingCameraActivity_.class).setup().get();
        // Runs queued main-thread work so that any toast from startup is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // No session was opened in this test, so the screen must report that the camera is not
        // connected.
        assertEquals(screen.getString(R.string.setting_camera_not_connected), ShadowToast.getTextOfLatestToast());
    }
}
