/*
 * Checks that a camera notification reaches the callback registered for its type. Before each test
 * StandInServer.start() runs first, so something answers the session, then WifiAdminV2 joins the
 * camera's Wi-Fi and the command session connects to that network's gateway on Config.CAMERA_PORT.
 * After each test the registration is undone and the session closed. Callback results are written
 * into a synchronized list, so the callbacks and the polling test can share it without extra
 * locking.
 */
package com.letv.leauto.cameracmdlibrary.connect;

import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;
import com.selviria.leautocamera.config.Config;
import com.selviria.leautocamera.utils.WifiAdminV2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static org.junit.Assert.assertTrue;

/** The command library's session with the dash cam stand-in, on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCamHelperTest {

    /** What came back, in order: "ok ID", "error ID" or "notification TYPE PARAM". */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Turns each callback into one string in the form the got field documents, so tests can check
     * kind, order and content with plain string checks.
     */
    private final CameraMessageCallback callback = new CameraMessageCallback() {
        @Override
        public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
            got.add("ok " + cameraMessage.getMsgId());
        }

        @Override
        public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
            got.add("error " + cameraMessage.getMsgId());
        }

        @Override
        public void onReceiveNotification(JSONObject jsonObject) {
            // optString gives an empty string for a missing type or param instead of throwing, so
            // a malformed notification still shows up in got.
            got.add("notification " + jsonObject.optString("type") + " " + jsonObject.optString("param"));
        }
    };

    @Before
    public void openTheSession() throws Exception {
        StandInServer.start();
        WifiAdminV2 wifi = new WifiAdminV2(RuntimeEnvironment.getApplication());
        // Joins with a null password; the test stops here if joining fails, because the gateway
        // address used next comes from this connection.
        assertTrue(wifi.connect("DVR1S_3A5F21", null));
        RemoteCamHelper.getRemoteCam().connect(wifi.getGateway(), Config.CAMERA_PORT);
    }

    @After
    public void closeTheSession() {
        // Drops the callback this test registered before the session closes.
        RemoteCamHelper.getRemoteCam().unregisterNotificationCallback("photo_taken");
        RemoteCamHelper.getRemoteCam().close();
    }

    @Test
    public void aNotificationGoesToTheCallbackOfItsType() throws Exception {
        RemoteCamHelper.getRemoteCam().registerNotificationCallback("photo_taken", callback);
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(CameraClient.MSG_TAKE_PHOTO, null));
        // LoginSdkTestBase.await polls for up to 15 seconds while idling the main looper; a
        // command reply would also make the size 1, so the next line checks which kind of entry it
        // is.
        await("the notification", () -> got.size() == 1);
        // Only the type and the photo folder are checked, so any file name the camera gives the
        // photo passes.
        assertTrue(got.get(0).startsWith("notification photo_taken /tmp/SD0/PHOTO/"));
    }
}
