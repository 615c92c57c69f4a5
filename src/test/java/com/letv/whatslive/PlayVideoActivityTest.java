/*
 * Runs the watch screen against the test server with the SDK logged in or out. Program 22222 must
 * play: the live fragment is added, its TextureViews get surfaces by hand, and the loading view
 * clears. The owner's name and the online count come from the server. Program 33333 must instead
 * hand over to the end screen, which shows recommendations. Without a login, the screen closes at
 * once. The static helpers here are shared with the other screen tests.
 */
package com.letv.whatslive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.util.LoginUtil;
import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.ui.activity.LiveEndActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch screen as MainActivity and LiveEndActivity start it, against the stand-ins. */
public class PlayVideoActivityTest extends AppScreenTestBase {

    /** Logs in to the live SDK as MainActivity's btn1 leaves it. */
    static void sdkLogin() {
        // These are the values MainActivityTest expects btn1 to store, so tests that skip the
        // button start in the same state.
        LoginUtil.setUid(RuntimeEnvironment.getApplication(), "10000");
        LoginUtil.setSsoToken(RuntimeEnvironment.getApplication(), "YOUR_SSO_TOKEN");
        LoginUtil.setNickName(RuntimeEnvironment.getApplication(), "Test Viewer");
    }

    static void sdkLogout() {
        LoginUtil.setUid(RuntimeEnvironment.getApplication(), "");
        // The nickname is left as it was; only the uid and token are cleared.
        LoginUtil.setSsoToken(RuntimeEnvironment.getApplication(), "");
    }

    /** Hands each shown TextureView its surface, as the display does once the view is laid out. */
    public static void giveSurfaces(View view) {
        // A TextureView with a listener and no tag is surfaced once. The tag then marks it, so
        // callers that repeat this in a polling loop do not fire onSurfaceTextureAvailable twice
        // for the same view.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null
                && ((TextureView) view).getTag() == null) {
            view.setTag("surfaced");
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        } else if (view instanceof ViewGroup) {
            // The walk covers every child at every depth, since the live fragment's TextureView
            // sits deep inside the decor view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static PlayVideoActivity watch(String programId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        // A null id leaves the extra out entirely, which matches how btn4 starts the screen.
        if (programId != null) {
            intent.putExtra("programId", programId);
        }
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    @Test
    public void aLiveProgramPlaysToItsFirstPictureWithItsOwnerAndChat() throws Exception {
        sdkLogin();
        final PlayVideoActivity screen = watch("22222");
        // The fragment is added with a delay, so the test waits until it is attached and its
        // layout is in the view tree.
        await("the live fragment", () -> screen.getSupportFragmentManager().findFragmentByTag("live") != null
                && screen.findViewById(com.ixdeto.sdk.ui.R.id.viewlive_liveview_layout) != null);
        // The surfaces can only be given once the TextureView exists, which is why this waits on
        // the fragment.
        giveSurfaces(screen.getWindow().getDecorView());
        // The requests logged up to the chat join for room 22222 include the program detail
        // request.
        String requests = logUntil("SOCKET chat room 22222");
        assertTrue(requests, requests.contains("programDetail"));
        final View loading = screen.findViewById(com.ixdeto.sdk.ui.R.id.layout_liveview_loadingview);
        // The loading view leaving the visible state stands for the first decoded picture.
        await("the first picture", () -> loading.getVisibility() != View.VISIBLE);
        assertEquals("Road Caster",
                ((TextView) screen.findViewById(com.ixdeto.sdk.ui.R.id.titlecenterview_name)).getText().toString());
        // The count is read only after the online-users request has gone out; the server's answer
        // sets it to 2.
        logUntil("onlineUserV2");
        await("the online users", () -> "2".equals(((TextView) screen
                .findViewById(com.ixdeto.sdk.ui.R.id.chatview_personnumtv)).getText().toString()));
    }

    @Test
    public void theProgramsWideCoverShowsBlurredBehindTheLoading() throws Exception {
        sdkLogin();
        final PlayVideoActivity screen = watch("22222");
        await("the live fragment", () -> screen.findViewById(com.ixdeto.sdk.ui.R.id.viewlive_liveview_layout) != null);
        giveSurfaces(screen.getWindow().getDecorView());
        final ImageView cover = (ImageView) screen.findViewById(com.ixdeto.sdk.ui.R.id.loading_bg);
        // The test waits until the cover is both visible and holds a decoded bitmap; a visible
        // view alone could still hold its placeholder.
        await("the blurred cover", () -> cover.getVisibility() == View.VISIBLE && cover.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aProgramNoLongerLiveOpensTheEndScreenWithRecommendations() throws Exception {
        sdkLogin();
        final PlayVideoActivity screen = watch("33333");
        // Program 33333 is one the server reports as no longer live, so the next started activity,
        // not a toast, is what the test waits for.
        await("the end screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), next.getComponent().getClassName());
        // The watch screen finishes as it hands over, so the back button does not return to it.
        assertTrue(screen.isFinishing());
        final Activity end = Robolectric.buildActivity(LiveEndActivity.class, next).setup().get();
        final TextView first = (TextView) end.findViewById(com.selviria.leautocamera.R.id.tv_title);
        // The first title fills in only after the recommend request answers.
        await("the recommendations", () -> first.getText().length() > 0);
        assertTrue(logUntil("video/recommend"), log.toString().contains("video/recommend"));
        assertEquals("Morning drive", first.getText().toString());
    }

    @Test
    public void withoutALoginTheScreenClosesAtOnce() {
        sdkLogout();
        PlayVideoActivity screen = watch("22222");
        // The screen finishes during setup, so no fragment is added and no request needs an
        // answer.
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(com.selviria.leautocamera.R.string.login_faild),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
