/*
 * Gives screen tests built on LoginSdkTestBase a common starting state and shared helpers. Before
 * each test it overwrites the stored uid and ssoTk, clears the 4G playback flag, makes Wi-Fi the
 * active network and forgets earlier toasts. The waiting helpers poll a condition through the
 * inherited await. logUntil also drains server.takeLog into the log field, so each later call sees
 * every line gathered so far. signIn, network and giveSurface supply what login, connectivity and
 * layout would, while dialog, popupView and shown read back what the screen presents.
 */
package com.selviria.leautocamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.manager.BusinessManager;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.letv.loginsdk.LoginSdkTestBase;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.utils.SpUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The camera app's screens against the stand-in app server, on Wi-Fi unless a test says otherwise. */
public abstract class AppScreenTestBase extends LoginSdkTestBase {

    /**
     * Gathers request log lines for logUntil and only grows within a test. JUnit makes a new
     * instance for each test, so the list starts empty every time.
     */
    protected final List<String> log = new ArrayList<String>();

    @Before
    public void signedOutOnWifi() {
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.putStringValue("uid", "");
        sp.putStringValue("ssoTk", "");
        // The flag is static, so a true value left by an earlier test would carry over unless it
        // is reset here.
        LeautoCameraAppLication.playVideoWith4G = false;
        network(ConnectivityManager.TYPE_WIFI);
        // Clears the toast record so that awaitToast matches only toasts shown during this test.
        ShadowToast.reset();
    }

    /** Stores a signed-in user as LoginManager does after the login SDK's flow. */
    public static void signIn(String uid, String token, String nickname) {
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.putStringValue("uid", uid);
        sp.putStringValue("ssoTk", token);
        sp.putStringValue("nickname", nickname);
    }

    /** Logs in as an outside app does (BusinessManager.getExternalAppLogin) and waits for the answer. */
    protected void externalLogin(String uid, String token) throws Exception {
        // A one-slot array is used because the anonymous callback can only write to effectively
        // final locals. It ends up holding either the success object or the HttpException, and
        // await polls it until it is non-null.
        final Object[] login = new Object[1];
        BusinessManager.getExternalAppLogin(RuntimeEnvironment.getApplication(), uid, token, new INetworkCallback() {
            @Override
            public void OnNetworkSuccessListener(Object object) {
                login[0] = object;
            }

            @Override
            public void OnNetworkErrorListener(HttpException e) {
                login[0] = e;
            }
        });
        // Returns once either callback has fired. The answer is not returned, so a failed login is
        // not reported by this method.
        await("login", () -> login[0] != null);
    }

    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given ConnectivityManager type as active. For example,
        // TYPE_MOBILE makes the app see mobile data.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Hands the TextureView in the layout its surface, as the display does once it is laid out. */
    public static void giveSurface(ViewGroup videoLayout) {
        // The layout's last child is taken as the TextureView, so the cast fails if the layout
        // puts anything else last. The listener is told the surface is 640 by 360.
        TextureView texture = (TextureView) videoLayout.getChildAt(videoLayout.getChildCount() - 1);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
    }

    public static void awaitToast(final String text) throws Exception {
        // String.valueOf turns an absent toast (null) into "null", so the comparison does not
        // throw before any toast has appeared.
        await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The request log lines seen so far, waiting until one holds {@code part}. */
    protected String logUntil(String part) throws Exception {
        await("request " + part, () -> {
            // takeLog is drained on every poll and its lines are kept in log, so lines taken here
            // are still there for a later logUntil call.
            log.addAll(server.takeLog());
            return log.toString().contains(part);
        });
        return log.toString();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing, so a dismissed dialog reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A view of the popup window (menu) shown over the screen. */
    public static View popupView(int id) {
        // Searches every window the global window manager holds, including popups outside the
        // activity's own view tree, and returns the first match.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    public static boolean shown(Activity screen, int id) {
        // Throws NullPointerException if the activity has no view with that id.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
