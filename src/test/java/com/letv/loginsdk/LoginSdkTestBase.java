package com.letv.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.callback.LoginSuccess;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the login SDK's screens against the stand-in sign-in server, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginSdkTestBase {

    protected StandInServer server;

    @Before
    public void startStandIn() {
        server = StandInServer.start();
        server.takeLog();
        LoginSuccess.getInstance().setmLoginSuccessCallBack(null);
    }

    /** Idles the main looper until the condition holds, so that a worker's result is delivered. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The intent of the screen that {@code from} started for a result, checked to be {@code screen}. */
    public static Intent startedIntent(final Activity from, Class<? extends Activity> screen) throws Exception {
        await(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, startedIntent(from, screen)).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types the number on the SMS login screen and asks for the code: the code screen that opens. */
    public static MessageAuthCodeActivity requestCode(MessageLoginActivity login, String mobile) throws Exception {
        type(login, R.id.message_register_phone_number_et, mobile);
        login.findViewById(R.id.short_register_btn).performClick();
        return next(login, MessageAuthCodeActivity.class);
    }

    /** Answers the picture-code dialog once its picture has come. */
    public static void answerCaptcha(String text) throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await("picture code", () -> ((ImageView) dialog.findViewById(R.id.verification_code_image)).getDrawable() != null);
        ((TextView) dialog.findViewById(R.id.verification_code_edittext)).setText(text);
        dialog.findViewById(R.id.verification_code_ok_btn).performClick();
    }
}
