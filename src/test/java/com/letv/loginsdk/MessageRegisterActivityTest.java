/*
 * Checks the uplink registration screen, which asks the server for a number to text and then opens
 * the messaging app at that number. One test reaches the screen through the register screen's
 * link. The others build it directly to see what happens with no messaging app and with a failed
 * request.
 */
package com.letv.loginsdk;

import android.content.Intent;
import android.widget.TextView;

import com.letv.loginsdk.activity.LetvRegisterActivity;
import com.letv.loginsdk.activity.MessageRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessageRegisterActivityTest extends LoginSdkTestBase {

    @Test
    public void uplinkRegisterTextsTheServersNumber() throws Exception {
        LetvRegisterActivity register = Robolectric.buildActivity(LetvRegisterActivity.class).setup().get();
        register.findViewById(R.id.message_register_tv).performClick();
        MessageRegisterActivity uplink = next(register, MessageRegisterActivity.class);
        final TextView number = (TextView) uplink.findViewById(R.id.find_password_message_number_tv);
        // The number comes from the server after the screen is up, so the test waits until the
        // text view shows 10690000.
        await("channel number", () -> "10690000".equals(number.getText().toString()));

        uplink.findViewById(R.id.find_password_send_soon_btn).performClick();
        Intent sms = shadowOf(uplink).getNextStartedActivity();
        // The send button starts an ACTION_SENDTO intent at an smsto: address built from the shown
        // number.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10690000", sms.getDataString());
    }

    @Test
    public void withNoMessagingAppTheSendButtonLeavesTheScreenOpen() throws Exception {
        final MessageRegisterActivity uplink = Robolectric.buildActivity(MessageRegisterActivity.class).setup().get();
        final TextView number = (TextView) uplink.findViewById(R.id.find_password_message_number_tv);
        await("channel number", () -> number.getText().length() > 0);
        // checkActivities(true) makes Robolectric refuse intents no installed activity can handle,
        // so the SMS intent finds no app; the screen must survive that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        uplink.findViewById(R.id.find_password_send_soon_btn).performClick();
        assertFalse(uplink.isFinishing());
    }

    @Test
    public void aFailedChannelRequestSaysSo() throws Exception {
        server.failNext(500);
        final MessageRegisterActivity uplink = Robolectric.buildActivity(MessageRegisterActivity.class).setup().get();
        await("no network", () -> ShadowToast.showedToast(uplink.getString(R.string.net_no)));
    }
}
