/*
 * Checks the SMS login screen against StandInServer through its main paths. These are a full login
 * that returns the user and saves an Android account, and the code screen's reactions to a server
 * error, a wrong code and a frozen account. The tests also cover a number that must pass a picture
 * code first, a picked country that changes the flag and number prefix, and the agreement link.
 * Each case uses its own phone number, and the server's answer depends on which number is sent.
 * Every screen after the first is built from the intent its caller started, and returnTo passes
 * results back.
 */
package com.letv.loginsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.loginsdk.activity.ChooseCountryAreaActivity;
import com.letv.loginsdk.activity.FindPasswordWebview;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.activity.WebViewActivity;
import com.letv.loginsdk.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageLoginActivityTest extends LoginSdkTestBase {

    /**
     * Account type under which a successful login stores the account; the tests read accounts back
     * by this type.
     */
    private static final String ACCOUNT_TYPE = "com.letv.LoginSDKAccount";

    /**
     * A fresh login screen taken through create, start and resume, with no intent extras.
     */
    private static MessageLoginActivity loginScreen() {
        return Robolectric.buildActivity(MessageLoginActivity.class).setup().get();
    }

    @Test
    public void smsLoginReturnsTheUserAndSavesTheAccount() throws Exception {
        MessageLoginActivity login = loginScreen();
        MessageAuthCodeActivity code = requestCode(login, "13800000000");
        // The code screen masks the middle four digits: 13800000000 shows as 138****0000.
        assertEquals("138****0000", ((TextView) code.findViewById(R.id.send_message_phone_text)).getText().toString());
        type(code, R.id.edittext, "123456");
        // Typing the six digits alone starts the login; the screen finishing shows its result has
        // been set.
        await("login", code::isFinishing);

        assertEquals(250, shadowOf(code).getResultCode());
        UserBean user = (UserBean) shadowOf(code).getResultIntent().getSerializableExtra("userBean");
        assertEquals("10000", user.getUid());
        assertEquals("YOUR_SSO_TOKEN", user.getSsoTK());
        List<String> log = server.takeLog();
        assertTrue(log.contains("SMS to 13800000000: 123456"));
        assertTrue(log.contains("POST sso.letv.com/SdkAccount/mobileShortRegAndLogin"));
        // The login leaves exactly one account of this type, named by the phone number, with UID
        // and SsoToken stored as its user data.
        AccountManager accounts = AccountManager.get(code);
        Account account = new Account("13800000000", ACCOUNT_TYPE);
        assertArrayEquals(new Account[]{account}, accounts.getAccountsByType(ACCOUNT_TYPE));
        assertEquals("10000", accounts.getUserData(account, "UID"));
        assertEquals("YOUR_SSO_TOKEN", accounts.getUserData(account, "SsoToken"));

        // Handing the code screen's result back makes the login screen finish with the same code
        // 250 and the same user.
        returnTo(login, code);
        assertTrue(login.isFinishing());
        assertEquals(250, shadowOf(login).getResultCode());
        assertEquals(user.getUid(), ((UserBean) shadowOf(login).getResultIntent().getSerializableExtra("userBean")).getUid());
    }

    @Test
    public void codeErrorsKeepTheUserOnTheCodeScreen() throws Exception {
        final MessageAuthCodeActivity code = requestCode(loginScreen(), "13800000002");
        final TextView input = (TextView) code.findViewById(R.id.edittext);
        // The next request fails with status 500: the net_no toast shows and the typed code stays,
        // so the user can send it again.
        server.failNext(500);
        input.setText("123456");
        await("server error", () -> ShadowToast.showedToast(code.getString(R.string.net_no)));
        assertEquals("123456", input.getText().toString());

        // A code the server rejects clears the field instead, and the screen stays open for
        // another try.
        input.setText("654321");
        await("wrong code", () -> ShadowToast.showedToast("Wrong SMS code"));
        assertEquals("", input.getText().toString());
        assertFalse(code.isFinishing());

        // Number 13800000003 is answered as a frozen account, so typing the code brings an alert
        // dialog instead of a login.
        final MessageAuthCodeActivity frozen = requestCode(loginScreen(), "13800000003");
        type(frozen, R.id.edittext, "123456");
        await("freeze dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(frozen.getString(R.string.account_freeze_prompt_dialog_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the password recovery page at the server's findPwd URL; the
        // screen stays open and no account is saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent findPassword = shadowOf(frozen).getNextStartedActivity();
        assertEquals(FindPasswordWebview.class.getName(), findPassword.getComponent().getClassName());
        assertEquals("https://sso.letv.com/SdkAccount/findPwd", findPassword.getStringExtra("url"));
        assertFalse(frozen.isFinishing());
        assertEquals(0, AccountManager.get(frozen).getAccountsByType(ACCOUNT_TYPE).length);
    }

    @Test
    public void aListedNumberNeedsThePictureCodeFirst() throws Exception {
        final MessageLoginActivity login = loginScreen();
        type(login, R.id.message_register_phone_number_et, "13800000001");
        login.findViewById(R.id.short_register_btn).performClick();
        // For this number the tap opens a picture-code dialog, and no code screen is started yet.
        await("picture code dialog", () -> ShadowDialog.getLatestDialog() != null);
        final Dialog first = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(login).peekNextStartedActivityForResult());

        answerCaptcha("1111");
        // Waits for a different dialog object, since a wrong answer shows a new dialog rather than
        // reusing the old one.
        await("second dialog", () -> ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowToast.showedToast("Wrong picture code"));
        answerCaptcha("2468");

        MessageAuthCodeActivity code = next(login, MessageAuthCodeActivity.class);
        // The accepted picture code travels to the code screen as the VERFICATION extra.
        assertEquals("2468", code.getIntent().getStringExtra("VERFICATION"));
        assertTrue(server.takeLog().contains("SMS to 13800000001: 123456"));
    }

    @Test
    public void aPickedCountryShowsItsFlagAndPrefixesTheNumber() throws Exception {
        MessageLoginActivity login = loginScreen();
        login.findViewById(R.id.message_register_phone_code_relativelayout).performClick();
        ChooseCountryAreaActivity picker = next(login, ChooseCountryAreaActivity.class);
        final ListView list = picker.getListView();
        // The countries come from the server, so the test waits for five rows; these mix region
        // labels with countries, and row 0, the Asia label, cannot be picked.
        await("countries", () -> list.getAdapter().getCount() == 5);
        ListAdapter countries = list.getAdapter();
        assertFalse(countries.isEnabled(0));
        assertEquals("Asia", ((TextView) countries.getView(0, null, list)).getText().toString());
        assertEquals("Hong Kong +852", ((TextView) countries.getView(2, null, list)).getText().toString());
        // Picking row 2 (Hong Kong +852) ends the picker with result code 8192.
        list.performItemClick(countries.getView(2, null, list), 2, 2);
        assertEquals(8192, shadowOf(picker).getResultCode());

        returnTo(login, picker);
        final ImageView flag = (ImageView) login.findViewById(R.id.message_phone_code_imageview);
        // The flag shown before the pick; once a different drawable appears, the picked country's
        // image has loaded.
        final Drawable china = flag.getDrawable();
        await("flag", () -> flag.getDrawable() != china);
        MessageAuthCodeActivity code = requestCode(login, "13912345678");
        // The country code is put in front of the typed number with no separator: 852 and
        // 13912345678 give 85213912345678.
        assertEquals("85213912345678", code.getIntent().getStringExtra("PHONE"));
        List<String> log = server.takeLog();
        // The flag image is fetched from the server by country code, and the SMS goes to the
        // prefixed number.
        assertTrue(log.contains("GET sso.letv.com/flags/852.png"));
        assertTrue(log.contains("SMS to 85213912345678: 123456"));
    }

    @Test
    public void theAgreementLinkOpensTheServersPage() throws Exception {
        final MessageLoginActivity login = loginScreen();
        login.findViewById(R.id.click_service_agreement).performClick();
        await("agreement", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view, so this lookup depends on
        // the page keeping it there.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://sso.letv.com/protocol.html", shadowOf(web).getLastLoadedUrl());
    }
}
