/*
 * Checks the two ways into the RTSP relay screen. The first test clears the live SDK's login and
 * builds the relay directly; the relay must then finish during create and show the login-failure
 * toast. In the second test a camera-app user is signed in, and the pre-start screen's button must
 * pass its extras, the typed title and that user's id and token to the relay, then close. When
 * nobody is signed in, the id and token are left out.
 */
package com.letv.whatslive;

import android.content.Intent;
import android.widget.TextView;

import com.selviria.leautocamera.AppScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the RTSP relay starts: not without a login, and from the camera app's pre-start screen. */
public class LiveStartTest extends AppScreenTestBase {

    @Test
    public void withoutALoginTheRtspScreenClosesBeforeAnyLive() {
        // This clears the SDK's stored uid and token, so the relay's create step finds no login.
        PlayVideoActivityTest.sdkLogout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtspStartLiveActivity.class);
        intent.putExtra("title", "测试");
        intent.putExtra("rtsp", "rtsp");
        // Only create() runs, so both the finish and the toast must come from onCreate.
        RtspStartLiveActivity screen = Robolectric.buildActivity(RtspStartLiveActivity.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(com.selviria.leautocamera.R.string.login_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePreStartScreenOpensTheRtspRelayWithTheExtrasItReads() {
        signIn("10000", "YOUR_SSO_TOKEN", "Test Viewer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.selviria.leautocamera.ui.activity.LivePreStartActivity.class);
        intent.putExtra("rtsp", "rtsp");
        intent.putExtra("resolution", "720p");
        intent.putExtra("ssid", "");
        android.app.Activity screen = Robolectric.buildActivity(
                com.selviria.leautocamera.ui.activity.LivePreStartActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_title)).setText("夜路");
        screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_btn).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RtspStartLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rtsp", next.getStringExtra("rtsp"));
        // The value given under "resolution" is forwarded under the key "reslution".
        assertEquals("720p", next.getStringExtra("reslution"));
        assertEquals("夜路", next.getStringExtra("title"));
        assertEquals("10000", next.getStringExtra("userId"));
        assertEquals("YOUR_SSO_TOKEN", next.getStringExtra("token"));
        assertTrue(screen.isFinishing());

        // Nobody signed in to the camera app: the relay keeps its own user for the cover.
        signIn("", "", "");
        // The same intent is used again, and the title keeps its layout text; only the sign-in
        // differs from the first run.
        screen = Robolectric.buildActivity(com.selviria.leautocamera.ui.activity.LivePreStartActivity.class, intent).setup().get();
        screen.findViewById(com.selviria.leautocamera.R.id.live_pre_start_btn).performClick();
        next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        // With an empty sign-in, both keys are missing from the intent, not present with empty
        // values.
        assertFalse(next.hasExtra("userId") || next.hasExtra("token"));
    }
}
