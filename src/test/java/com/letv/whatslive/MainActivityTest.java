/*
 * Drives the entry screen through its five buttons. Before a login, btn3 to btn5 only toast a
 * request to log in first. Pressing btn1 logs in and stores the uid and token, and btn2 then asks
 * for the program-end stats; each reports through a toast. A server error gives two toasts per
 * press. After the login, each live button starts its own screen with specific extras. The watch
 * screen, started with no program id, must then stay open and do nothing further.
 */
package com.letv.whatslive;

import android.content.Intent;
import android.widget.Button;

import com.ixdeto.sdk.ui.util.LoginUtil;
import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry screen: log in, program-end stats, and the three live screens it opens. */
public class MainActivityTest extends AppScreenTestBase {

    private static MainActivity main() {
        // setup() runs create, start and resume, so the buttons are laid out and clickable.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The count is cumulative since the last ShadowToast reset, so a caller passes the running
     * total, not the number expected from one press.
     */
    private static void awaitToasts(final int count) throws Exception {
        await(count + " toasts", () -> ShadowToast.shownToastCount() >= count);
    }

    @Test
    public void showsFiveButtonsAndAsksForALoginBeforeEachLiveScreen() {
        PlayVideoActivityTest.sdkLogout();
        MainActivity screen = main();
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5}) {
            assertTrue(shown(screen, id));
            assertTrue(((Button) screen.findViewById(id)).getText().length() > 0);
        }
        for (int id : new int[] {R.id.btn3, R.id.btn4, R.id.btn5}) {
            // The reset makes the latest toast the one from this click alone.
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // Null means the click started nothing, not even an activity started earlier and left
            // unread.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void btn1LogsInAndBtn2AsksForTheProgramsEndStats() throws Exception {
        PlayVideoActivityTest.sdkLogout();
        MainActivity screen = main();
        screen.findViewById(R.id.btn1).performClick();
        // The login answers on another thread, so the test waits for its toast before reading the
        // stored uid and token.
        awaitToasts(1);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals("10000", LoginUtil.getUid(RuntimeEnvironment.getApplication()));
        assertEquals("YOUR_SSO_TOKEN", LoginUtil.getSsoToken(RuntimeEnvironment.getApplication()));
        assertTrue(logUntil("externalAppLogin"), log.toString().contains("externalAppLogin"));
        screen.findViewById(R.id.btn2).performClick();
        // The total is two here because the login toast still counts.
        awaitToasts(2);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertTrue(logUntil("programEnd"), log.toString().contains("programEnd"));
    }

    @Test
    public void aServerErrorGivesTheGenericToastThenTheOneMappedForItsCode() throws Exception {
        PlayVideoActivityTest.sdkLogout();
        MainActivity screen = main();
        // The next request fails, so this login shows the generic "error" toast and then the
        // server-error text: two toasts, and no uid stored.
        server.failNext(500);
        screen.findViewById(R.id.btn1).performClick();
        awaitToasts(2);
        assertTrue(ShadowToast.showedToast("error"));
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
        assertTrue(android.text.TextUtils.isEmpty(LoginUtil.getUid(RuntimeEnvironment.getApplication())));
        server.failNext(500);
        screen.findViewById(R.id.btn2).performClick();
        // The second failed press adds two more toasts, bringing the total to four.
        awaitToasts(4);
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheLoginEachButtonOpensItsScreenAsTheCodeStartsIt() throws Exception {
        PlayVideoActivityTest.sdkLogin();
        MainActivity screen = main();
        screen.findViewById(R.id.btn3).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next button's start.
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("测试", live.getStringExtra("title"));
        screen.findViewById(R.id.btn4).performClick();
        Intent watch = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), watch.getComponent().getClassName());
        // btn4 starts the watch screen with no extras at all, which is the no-program case checked
        // below.
        assertNull(watch.getExtras());
        screen.findViewById(R.id.btn5).performClick();
        Intent rtsp = shadowOf(screen).getNextStartedActivity();
        assertEquals(RtspStartLiveActivity.class.getName(), rtsp.getComponent().getClassName());
        assertEquals("rtsp", rtsp.getStringExtra("rtsp"));

        // Without a program id the watch screen asks for the detail of none: the stand-in has none
        // to give, and the screen stays as it is, with no live added and nothing else opened.
        PlayVideoActivity watching = Robolectric.buildActivity(PlayVideoActivity.class, watch).setup().get();
        // The detail request is still sent, with no program id.
        assertTrue(logUntil("programDetail"), log.toString().contains("programDetail"));
        assertNull(watching.getSupportFragmentManager().findFragmentByTag("live"));
        assertFalse(watching.isFinishing());
        assertNull(shadowOf(watching).getNextStartedActivity());
    }
}
