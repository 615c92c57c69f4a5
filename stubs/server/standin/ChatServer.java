package standin;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live SDK's chat server (UIConstants.getChatServerUrl()) and push server
 * (getPushSocketUrl(), host "push.example"): one socket.io server (netty-socketio) on this
 * machine. The client's websocket upgrade reaches the stand-in's proxy port, which hands the
 * connection on here; the Host header tells the two servers apart, the query says who connects.
 * Chat: a socket joins the room of its roomId, and the room hears of it (action 4) and of its
 * leaving (action 5); a "message" goes to the room's other sockets with the sender's uid,
 * nickName, picture and roomId (and the server's date when it has none). Push: each user's socket
 * is kept by its uid. Other stand-in parts send through {@link #toRoom} and {@link #pushTo}.
 * With the environment's STANDIN_INVITE naming a program, its owner invites the first user whose
 * push socket connects, as the owner's app would (doubleLiveInvite).
 * Each relay is logged in the stand-in's log.
 */
public final class ChatServer {

    private static final String PUSH_HOST = "push.example";

    private final StandInServer server;
    private final SocketIOServer io;
    private final int port;
    private final Map<String, SocketIOClient> pushSockets = new ConcurrentHashMap<String, SocketIOClient>();
    /** The start's setting STANDIN_INVITE=PROGRAM: the program's owner invites the first user whose push socket connects. */
    private String invite = System.getenv("STANDIN_INVITE");

    ChatServer(StandInServer server) throws IOException {
        this.server = server;
        try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(port);
        io = new SocketIOServer(config);
        io.addConnectListener(this::connected);
        io.addDisconnectListener(this::disconnected);
        io.addEventListener("message", String.class, (client, data, ack) -> message(client, data));
        io.start();
    }

    int port() {
        return port;
    }

    /** Sends the event with this JSON to every socket in the chat room. */
    public void toRoom(String roomId, String event, String json) {
        server.log("SOCKET chat room " + roomId + " " + event + " " + json);
        io.getRoomOperations(roomId).sendEvent(event, json);
    }

    /** The uids of the chat sockets in the room. */
    public List<String> roomUids(String roomId) {
        List<String> uids = new ArrayList<String>();
        for (SocketIOClient client : io.getRoomOperations(roomId).getClients()) {
            uids.add(client.getHandshakeData().getSingleUrlParam("uid"));
        }
        return uids;
    }

    /** Sends the event to the user's push socket and logs the client's ack; false when the user has none. */
    public boolean pushTo(String uid, String event, String json) {
        SocketIOClient client = pushSockets.get(uid);
        server.log("SOCKET push " + uid + " " + event + (client == null ? " (not connected)" : " " + json));
        if (client == null) {
            return false;
        }
        client.sendEvent(event, new AckCallback<Object>(Object.class) {
            @Override
            public void onSuccess(Object result) {
                server.log("SOCKET push " + uid + " ack " + event);
            }
        }, json);
        return true;
    }

    private static boolean isPush(SocketIOClient client) {
        return String.valueOf(client.getHandshakeData().getHttpHeaders().get("Host")).replaceFirst(":\\d+$", "")
                .equals(PUSH_HOST);
    }

    private void connected(SocketIOClient client) {
        HandshakeData query = client.getHandshakeData();
        if (isPush(client)) {
            pushSockets.put(query.getSingleUrlParam("uid"), client);
            server.log("SOCKET push connect uid=" + query.getSingleUrlParam("uid"));
            if (invite != null) {
                JsonObject data = new JsonObject();
                data.addProperty("programId", invite);
                data.addProperty("invitedUserId", query.getSingleUrlParam("uid"));
                invite = null;
                server.cmdApi.commands.get("doubleLiveInvite").apply(data);
            }
        } else {
            client.joinRoom(query.getSingleUrlParam("roomId"));
            JsonObject join = sender(query);
            join.addProperty("action", 4);
            toRoom(query.getSingleUrlParam("roomId"), "message", join.toString());
        }
    }

    private void disconnected(SocketIOClient client) {
        HandshakeData query = client.getHandshakeData();
        if (isPush(client)) {
            pushSockets.remove(query.getSingleUrlParam("uid"), client);
            server.log("SOCKET push disconnect uid=" + query.getSingleUrlParam("uid"));
        } else {
            JsonObject leave = sender(query);
            leave.addProperty("action", 5);
            toRoom(query.getSingleUrlParam("roomId"), "message", leave.toString());
        }
    }

    private void message(SocketIOClient client, String data) {
        HandshakeData query = client.getHandshakeData();
        JsonObject message = JsonParser.parseString(data).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : sender(query).entrySet()) {
            if (!"date".equals(field.getKey()) || !message.has("date") || message.get("date").getAsLong() == 0) {
                message.add(field.getKey(), field.getValue());
            }
        }
        String roomId = query.getSingleUrlParam("roomId");
        server.log("SOCKET chat room " + roomId + " message from " + query.getSingleUrlParam("uid") + " " + message);
        io.getRoomOperations(roomId).sendEvent("message", client, message.toString());
    }

    /** The ChatEvent keys that say who sends: from the socket's query. */
    private static JsonObject sender(HandshakeData query) {
        JsonObject sender = new JsonObject();
        sender.addProperty("uid", query.getSingleUrlParam("uid"));
        sender.addProperty("nickName", query.getSingleUrlParam("nickName"));
        sender.addProperty("picture", query.getSingleUrlParam("picture"));
        sender.addProperty("roomId", query.getSingleUrlParam("roomId"));
        sender.addProperty("date", System.currentTimeMillis());
        return sender;
    }
}
