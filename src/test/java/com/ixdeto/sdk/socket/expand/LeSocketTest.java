/*
 * Connects LeSocket clients to the chat server URL from UIConstants as two members of one room,
 * and checks that a message sent by one reaches the other. Each Client sets its options and
 * callbacks, connects, and waits until its first state is 5. Its blocking queues let the test wait
 * with timeouts for callbacks. tearDown disconnects every client that was made.
 */
package com.ixdeto.sdk.socket.expand;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LeSocketTest {

    /**
     * Each Client adds itself right after connect and before its state check, so tearDown can
     * disconnect it even if that check fails.
     */
    private final List<Client> clients = new ArrayList<Client>();

    /** A LeSocket with its callbacks, as the live's chat sets them. */
    class Client {
        final LeSocket socket = new LeSocket();
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();

        Client(String uri, String query) throws InterruptedException {
            Options options = new Options();
            options.forceNew = true;
            options.query = query;
            options.transports = new String[] {"websocket"};
            options.reconnection = true;
            options.reconnectionDelay = 1000;
            options.reconnectionDelayMax = 3000;
            options.timeout = 20000;
            // Options, URI and both callbacks are all set before connect is called.
            socket.setOptrions(options);
            socket.setUri(uri);
            socket.setMessageCallBack(new LeSocket.IMessageCallBack() {
                @Override
                public void dispatchMessage(String eventName, String msg, com.ixdeto.sdk.socket.expand.callback.Ack ack) {
                    // Stored as the event name, a space, then the message; next() strips a
                    // "message " prefix from this form.
                    messages.add(eventName + " " + msg);
                }
            });
            socket.setErrorStateCallBack(new LeSocket.IErrorStateCallBack() {
                @Override
                public void dispatchState(int stateCode, String msg) {
                    states.add(stateCode);
                }
            });
            socket.connect();
            clients.add(this);
            // Waits up to 15 seconds for the first state, which must be 5 or the constructor
            // fails.
            assertEquals(Integer.valueOf(5), states.poll(15, TimeUnit.SECONDS));
        }

        /** The next "message" whose JSON has this action, or null after two seconds. */
        JsonObject next(int action) throws InterruptedException {
            // Each poll waits up to two seconds. Messages with another action are discarded, and a
            // null poll ends the search.
            for (String m = messages.poll(2, TimeUnit.SECONDS); m != null; m = messages.poll(2, TimeUnit.SECONDS)) {
                // The text after "message " is parsed as a JSON object.
                JsonObject json = JsonParser.parseString(m.substring("message ".length())).getAsJsonObject();
                if (json.get("action").getAsInt() == action) {
                    return json;
                }
            }
            return null;
        }
    }

    private Client chat(String uid, int roomId, String nickName) throws Exception {
        // The query carries uid, roomId, a URL-encoded picture and nickName, the device serial as
        // udid, and an access token built from the uid, such as token-10001.
        return new Client(UIConstants.getChatServerUrl(), "uid=" + uid + "&roomId=" + roomId
                + "&picture=" + URLEncoder.encode("http://img.example/users/" + uid + ".png", "UTF-8")
                + "&nickName=" + URLEncoder.encode(nickName, "UTF-8") + "&from=0&udid=" + Build.SERIAL
                + "&version=230&accessToken=token-" + uid);
    }

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        for (Client client : clients) {
            // Disconnects every client, including any whose state check failed.
            client.socket.disconnect();
        }
    }

    @Test
    public void aMessageReachesTheOtherMemberOfTheRoom() throws Exception {
        Client caster = chat("10001", 22222, "Road Caster");
        // Both clients join room 22222, so the viewer's message is expected to reach the caster.
        Client viewer = chat("10002", 22222, "Night Driver");

        ChatEvent event = new ChatEvent();
        event.setUid("10002");
        event.setRoomId("22222");
        event.setNickName("Night Driver");
        // Action 1 is what the caster's next(1) waits for.
        event.setAction(1);
        event.setContent("Hello from the back seat");
        event.setVersion(101);
        viewer.socket.sendMessage("message", new Gson().toJson(event));

        JsonObject got = caster.next(1);
        assertNotNull(got);
        assertEquals("Hello from the back seat", got.get("content").getAsString());
        assertEquals("10002", got.get("uid").getAsString());
    }
}
