/*
 * Exercises the clip publish screen, UploadFileActivity_, against a local server from
 * StandInServer that logs each request. setUp writes a 300000-byte clip and a one-line GPS file
 * into a temporary folder and stores a uid and an ssoTk in SpUtils. open() builds the screen with
 * those paths and waits until the place read from the GPS file is shown. fill() types a theme,
 * optionally picks a category and presses publish. uploaded() and uploads() then check the
 * server's log and its list of the user's uploads.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.loginsdk.activity.MessageLoginActivity;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.utils.SpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import standin.StandInServer;

import static com.letv.loginsdk.LoginSdkTestBase.await;
import static com.letv.loginsdk.LoginSdkTestBase.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The publish screen of a clip against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private File clip;
    private File gps;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        // Drains earlier requests so that uploaded() reflects only this test's traffic.
        server.takeLog();
        clip = folder.newFile("clip.mp4");
        // The clip is 300000 zero bytes; only its size and its presence matter to the upload.
        Files.write(clip.toPath(), new byte[300000]);
        gps = folder.newFile("gps.txt");
        // One "latitude,longitude" line, which the screen turns into the place it shows.
        Files.write(gps.toPath(), "31.230416,121.473701\n".getBytes(StandardCharsets.UTF_8));
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.putStringValue("uid", "10000");
        // The screen reads uid and ssoTk from SpUtils when it publishes; individual tests
        // overwrite ssoTk to simulate a stale or missing login.
        sp.putStringValue("ssoTk", "YOUR_SSO_TOKEN");
    }

    private UploadFileActivity_ open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The thumbnail is a fresh empty file; TemporaryFolder.newFile throws if the name already
        // exists, so open can run only once per test.
        UploadFileActivity_ screen = Robolectric.buildActivity(UploadFileActivity_.class, UploadFileActivity_.intent(app)
                .uploadFilePath(clip.getPath()).editedVideoThumbPath(folder.newFile("thumb.jpg").getPath())
                .gpsInfoPath(gps.getPath()).get()).setup().get();
        // The place is shown rounded to five decimals: 31.230416 becomes 31.23042 and 121.473701
        // becomes 121.47370.
        await("place", () -> "31.23042,121.47370".equals(text(screen, R.id.tv_location)));
        return screen;
    }

    private static String text(UploadFileActivity_ screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A category of 0 leaves the radio group untouched, which lets a test publish with no category
     * chosen; the right navigation button is the publish action.
     */
    private static void fill(UploadFileActivity_ screen, String theme, int category) {
        ((TextView) screen.findViewById(R.id.et_theme)).setText(theme);
        if (category != 0) {
            screen.findViewById(category).performClick();
        }
        screen.findViewById(R.id.navigation_bar_right_bt).performClick();
    }

    private boolean uploaded() {
        // takeLog drains the log, so a second call returns true only if another upload has
        // happened since the first.
        return server.takeLog().contains("POST app.example/api/live/upload");
    }

    /** The user's uploads as the app server lists them (type 2). */
    private static String uploads() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", "YOUR_SSO_TOKEN");
        Map<String, String> params = new HashMap<>();
        params.put("userId", "10000");
        params.put("type", "2");
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand the body back; it stays null on
        // failure, on an error status, or on timeout.
        String[] body = new String[1];
        OkHttpRequest.post("uploads", RequestTag.SHARE_AND_UP_TAG_URL, headers, params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    body[0] = response.body().string();
                } catch (IOException e) {
                    body[0] = e.toString();
                }
                done.countDown();
            }

            @Override
            public void onError(int status) {
                done.countDown();
            }
        });
        // The boolean result of await is ignored, so after 15 seconds without an answer the method
        // simply returns null.
        done.await(15, TimeUnit.SECONDS);
        return body[0];
    }

    @Test
    public void publishUploadsTheClipWithThemeCategoryAndPlace() throws Exception {
        UploadFileActivity_ screen = open();
        // Category labels come from the server's answer; the sixth button stays hidden for the
        // categories this server returns.
        await("categories", () -> "Traffic".equals(text(screen, R.id.rb_2)));
        assertEquals(View.GONE, screen.findViewById(R.id.rb_6).getVisibility());
        fill(screen, "Morning fog", R.id.rb_2);
        await("upload", () -> "上传成功".equals(text(screen, R.id.tv_progress)));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb_progress)).getProgress());
        assertTrue(uploaded());
        String uploads = uploads();
        // The stored upload carries the typed theme, classifyId 2 for the second button, and the
        // rounded place shown on the screen.
        assertTrue(uploads, uploads.contains("\"title\":\"Morning fog\",\"classifyId\":2,\"location\":\"31.23042,121.47370\""));
    }

    @Test
    public void aThemeAndACategoryAreAskedForOnTheScreen() throws Exception {
        UploadFileActivity_ screen = open();
        await("categories", () -> "Scenery".equals(text(screen, R.id.rb_1)));
        // A theme of only spaces counts as empty, so the theme toast appears and nothing is sent.
        fill(screen, "  ", R.id.rb_1);
        assertTrue(ShadowToast.showedToast("请输入主题"));
        ((android.widget.RadioGroup) screen.findViewById(R.id.rg_classfy)).clearCheck();
        fill(screen, "Morning fog", 0);
        assertTrue(ShadowToast.showedToast("请选择分类"));
        // Gives any upload that was started by mistake time to reach the server's log before
        // asserting there was none.
        Thread.sleep(200);
        assertTrue(!uploaded());
    }

    @Test
    public void withoutTheCategoriesNoneIsOffered() throws Exception {
        // The failed first request leaves the screen without categories, so every category button
        // stays hidden.
        server.failNext(500);
        UploadFileActivity_ screen = open();
        int[] buttons = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6};
        await("no categories", () -> screen.findViewById(R.id.rb_1).getVisibility() == View.GONE);
        for (int button : buttons) {
            assertEquals(View.GONE, screen.findViewById(button).getVisibility());
        }
    }

    @Test
    public void aRefusedUploadIsShownAndMayBeTriedAgain() throws Exception {
        // With the stale token the upload is still posted, but the server refuses it; the screen
        // then shows the failure text and toast and re-enables publish for another try.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).putStringValue("ssoTk", "stale-token");
        UploadFileActivity_ screen = open();
        await("categories", () -> "Scenery".equals(text(screen, R.id.rb_1)));
        fill(screen, "Morning fog", R.id.rb_1);
        await("failure", () -> "上传失败".equals(text(screen, R.id.tv_progress)));
        assertTrue(ShadowToast.showedToast("上传失败"));
        assertTrue(screen.findViewById(R.id.navigation_bar_right_bt).isEnabled());
        assertTrue(uploaded());
    }

    @Test
    public void signedOutThePublishAsksForTheLoginFirst() throws Exception {
        // With an empty token the publish opens MessageLoginActivity instead of uploading.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).putStringValue("ssoTk", "");
        UploadFileActivity_ screen = open();
        await("categories", () -> "Scenery".equals(text(screen, R.id.rb_1)));
        fill(screen, "Morning fog", R.id.rb_1);
        startedIntent(screen, MessageLoginActivity.class);
        assertTrue(!uploaded());
    }
}
