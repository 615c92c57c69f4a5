package com.ixdeto.sdk.ui.manager;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.ProgramEndInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {

    private StandInServer server;
    private Context context;

    /** Records the one callback a call gets, and the looper it came on. */
    static class Result implements INetworkCallback {
        Object success;
        HttpException error;
        boolean onMainThread;
        boolean done;

        @Override
        public void OnNetworkSuccessListener(Object object) {
            success = object;
            finish();
        }

        @Override
        public void OnNetworkErrorListener(HttpException e) {
            error = e;
            finish();
        }

        private void finish() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no callback", done);
            return this;
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.takeLog();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginStoresTheUserAndDeliversOnTheMainThread() throws Exception {
        Result result = new Result();
        BusinessManager.getExternalAppLogin(context, "YOUR_UID", "YOUR_SSO_TOKEN", result);
        result.await();

        LoginUserInfo info = (LoginUserInfo) result.success;
        assertTrue(result.onMainThread);
        assertEquals("10000", info.getUid());
        assertEquals("Test Viewer", info.getNickName());
        assertEquals("10000", LoginUtil.getUid(context));
        assertEquals("YOUR_SSO_TOKEN", LoginUtil.getSsoToken(context));
        assertTrue(server.takeLog().toString().contains("externalAppLogin"));
    }

    @Test
    public void loginErrorsCarryTheCodesMainActivityMaps() throws Exception {
        Result wrongToken = new Result();
        BusinessManager.getExternalAppLogin(context, "YOUR_UID", "WRONG", wrongToken);
        assertEquals(2000, wrongToken.await().error.getErrorCode());
        assertTrue(TextUtils.isEmpty(LoginUtil.getUid(context)));

        server.failNext(500);
        Result serverError = new Result();
        BusinessManager.getExternalAppLogin(context, "YOUR_UID", "YOUR_SSO_TOKEN", serverError);
        assertEquals(1007, serverError.await().error.getErrorCode());

        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            Result noNetwork = new Result();
            BusinessManager.getExternalAppLogin(context, "YOUR_UID", "YOUR_SSO_TOKEN", noNetwork);
            assertEquals(1003, noNetwork.await().error.getErrorCode());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void programEndGivesTheProgramsStats() throws Exception {
        Result result = new Result();
        BusinessManager.getProgramEnd(context, "22222", result);
        JsonObject info = new Gson().toJsonTree((ProgramEndInfo) result.await().success).getAsJsonObject();
        assertEquals(56, info.get("viewersNum").getAsInt());
        assertEquals(340, info.get("likeNums").getAsInt());

        server.failNext(204);
        Result empty = new Result();
        BusinessManager.getProgramEnd(context, "22222", empty);
        assertEquals(2001, empty.await().error.getErrorCode());
    }

    @Test
    public void programDetailGivesTheProgramAndItsUser() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Result result = new Result();
        BusinessManager.getProgramDetail(activity, "22222", result);
        FixedProgramInfo info = (FixedProgramInfo) result.await().success;
        assertSame(FixedProgramInfo.class, info.getClass());
        assertEquals(1, info.getpType2());
        assertEquals(10001, info.getUser().getUserId());
        assertEquals("Road Caster", info.getUser().getNickName());
    }

    @Test
    public void aNewIconGoesToTheImageHostAndUserAccountShowsIt() throws Exception {
        // 10004, whose picture no other test reads.
        Result login = new Result();
        BusinessManager.getExternalAppLogin(context, "10004", "token-10004", login);
        login.await();
        File picture = File.createTempFile("icon", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        assertFalse(BusinessManager.updateUserIcon(context, "10001", picture, "icon.png"));
        assertTrue(BusinessManager.updateUserIcon(context, "10004", picture, "icon.png"));
        long end = System.currentTimeMillis() + 15000;
        while (!"用户头像上传成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("用户头像上传成功", ShadowToast.getTextOfLatestToast());

        final UserInfo[] account = new UserInfo[1];
        CmdBody body = new CmdBody();
        body.cmd = "userAccount";
        body.data = Collections.singletonMap("userId", "10004");
        final UserInfoRequest request = new UserInfoRequest();
        request.execute(new CmdData(Collections.singletonList(body), new CmdHeader(context, -1)), null,
                new LetvCallback.OnLetvSuccessListener() {
                    @Override
                    public void onSuccess(Object object) {
                        account[0] = (UserInfo) request.parser(object);
                    }
                }, null);
        while (account[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String icon = account[0].getUserIconUrl();
        assertTrue(icon, icon.startsWith("http://media.images.example/images.do?imageId="));
        try (InputStream in = new URL(icon).openStream()) {
            byte[] served = new byte[64];
            assertArrayEquals(bytes, Arrays.copyOf(served, in.read(served)));
        }
    }
}
