package com.selviria.leautocamera.utils;

import android.app.Activity;

import com.letv.loginsdk.LoginSdkTestBase;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginManagerTest extends LoginSdkTestBase {

    /** Records what the login flow reports. */
    static class Outcome implements LoginManager.LoginCallBack {
        UserBean user;
        boolean failed;

        @Override
        public void onSuccess(UserBean userBean) {
            user = userBean;
        }

        @Override
        public void onFailer() {
            failed = true;
        }
    }

    @Test
    public void loginStoresTheSignedInUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();
        LoginManager.login(host, outcome);
        ActivityController<MessageLoginActivity> login =
                Robolectric.buildActivity(MessageLoginActivity.class, startedIntent(host, MessageLoginActivity.class)).setup();
        MessageAuthCodeActivity code = requestCode(login.get(), "13800000002");
        type(code, R.id.edittext, "123456");
        await("login", code::isFinishing);
        returnTo(login.get(), code);
        login.pause().stop().destroy();

        assertEquals("10002", outcome.user.getUid());
        assertFalse(outcome.failed);
        assertTrue(LoginManager.isLogin(host));
        assertEquals("10002", LoginManager.getUid(host));
        assertEquals("token-10002", LoginManager.getSsoTk(host));
        assertEquals("Night Driver", LoginManager.getNicename(host));
    }

    @Test
    public void aFlowClosedWithoutAUserFails() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();
        LoginManager.login(host, outcome);
        ActivityController<MessageLoginActivity> login =
                Robolectric.buildActivity(MessageLoginActivity.class, startedIntent(host, MessageLoginActivity.class)).setup();
        login.get().onBackPressed();
        login.pause().stop().destroy();

        assertTrue(outcome.failed);
        assertNull(outcome.user);
        assertFalse(LoginManager.isLogin(host));
    }
}
