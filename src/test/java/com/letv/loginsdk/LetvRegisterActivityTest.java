/*
 * Drives phone registration screen by screen. The number screen opens the password screen, which
 * opens a picture-code dialog, and a correct picture code opens the SMS code screen, which
 * registers and logs in. Each next screen is built by hand from the intent its caller started for
 * a result. returnTo hands each result back up the chain, one level at a time. The second test
 * checks the places where the flow stops: a number already registered, passwords the button
 * refuses, and a wrong picture code.
 */
package com.letv.loginsdk;

import android.app.Dialog;
import android.widget.Button;

import com.letv.loginsdk.activity.LetvRegisterActivity;
import com.letv.loginsdk.activity.LetvRegisterPasswordActivity;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LetvRegisterActivityTest extends LoginSdkTestBase {

    /**
     * Types the number, taps register and returns the password screen built from the intent the
     * register screen started; next fails if no such screen starts within the await timeout.
     */
    private static LetvRegisterPasswordActivity passwordScreen(LetvRegisterActivity register, String mobile) throws Exception {
        type(register, R.id.phone_number_edittext, mobile);
        register.findViewById(R.id.regist_btn).performClick();
        return next(register, LetvRegisterPasswordActivity.class);
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        LetvRegisterActivity register = Robolectric.buildActivity(LetvRegisterActivity.class).setup().get();
        LetvRegisterPasswordActivity password = passwordScreen(register, "13912340001");
        type(password, R.id.password_edittext, "secret123");
        password.findViewById(R.id.password_nextstep_btn).performClick();
        // Answers the dialog the tap opened; answerCaptcha waits for the dialog's image before it
        // types.
        answerCaptcha("2468");
        MessageAuthCodeActivity code = next(password, MessageAuthCodeActivity.class);
        // The code screen is told by the HASPASSWORD extra that it was reached from the password
        // step.
        assertTrue(code.getIntent().getBooleanExtra("HASPASSWORD", false));
        type(code, R.id.edittext, "123456");
        // No button is tapped: typing the code is enough for the screen to register, log in and
        // finish.
        await("register and login", code::isFinishing);

        assertEquals(250, shadowOf(code).getResultCode());
        UserBean user = (UserBean) shadowOf(code).getResultIntent().getSerializableExtra("userBean");
        assertEquals("13912340001", user.getNickname());
        assertFalse(user.getSsoTK().isEmpty());
        // takeLog drains the log, and the index checks order the steps: the SMS code before the
        // reg call, and reg before login.
        List<String> log = server.takeLog();
        int reg = log.indexOf("POST sso.letv.com/SdkAccount/reg");
        assertTrue(log.indexOf("SMS to 13912340001: 123456") < reg);
        assertTrue(reg < log.indexOf("POST sso.letv.com/SdkAccount/login"));

        // Results go back code screen to password screen, then password screen to register screen,
        // so the register screen finishes with the same code 250.
        returnTo(password, code);
        returnTo(register, password);
        assertTrue(register.isFinishing());
        assertEquals(250, shadowOf(register).getResultCode());
    }

    @Test
    public void aKnownNumberOrABadPasswordGoesNoFurther() throws Exception {
        final LetvRegisterActivity register = Robolectric.buildActivity(LetvRegisterActivity.class).setup().get();
        type(register, R.id.phone_number_edittext, "13800000000");
        register.findViewById(R.id.regist_btn).performClick();
        // A number the server already knows only shows the register_check_mob toast, and no
        // password screen is started.
        await("already registered", () -> ShadowToast.showedToast(register.getString(R.string.register_check_mob)));
        assertNull(shadowOf(register).peekNextStartedActivityForResult());

        LetvRegisterPasswordActivity password = passwordScreen(register, "13912340002");
        Button nextStep = (Button) password.findViewById(R.id.password_nextstep_btn);
        // Five characters ("abc12") and then seventeen ("abcdefgh123456789") both leave the button
        // disabled.
        type(password, R.id.password_edittext, "abc12");
        assertFalse(nextStep.isEnabled());
        type(password, R.id.password_edittext, "abcdefgh123456789");
        assertFalse(nextStep.isEnabled());
        // Eight characters with a space enable the button, but the click only toasts
        // input_right_password and opens no picture-code dialog.
        type(password, R.id.password_edittext, "abc 1234");
        nextStep.performClick();
        assertEquals(password.getString(R.string.input_right_password), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(password, R.id.password_edittext, "abcdef");
        nextStep.performClick();
        final Dialog first = ShadowDialog.getLatestDialog();
        // A wrong picture code brings a fresh dialog and a toast instead of the code screen.
        answerCaptcha("1111");
        await("picture code again", () -> ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowToast.showedToast("Wrong picture code"));
        assertNull(shadowOf(password).peekNextStartedActivityForResult());
    }
}
