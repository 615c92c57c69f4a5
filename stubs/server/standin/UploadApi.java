package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the upload servers, from the "upload" part of data.json: the CMD command getUpToken
 * (an upload token for the outkey asked for); the media host's /uss/query (with a valid token: the file
 * as already uploaded if its fileid is stored, else an upload session whose chips are sent one at a time,
 * first chip 1); its /uss/upload (each chip's bytes, taken only in order, appended; the last one stores
 * the file and gives its download URL, served at /files/); and savePic on the CMS address, which records
 * the uploaded picture whose fileid is fsha1 as the cover of program "id" (log line "  cover id url") or
 * answers errorCode E028 when there is no such program or picture. The image host (imageHost): a POST
 * to images.do keeps its body as a picture and answers the picture's id, which a GET of
 * images.do?imageId= serves; and the CMD command updateUserIcon, which makes iconKey the header's
 * user's picture (null for no such user).
 */
final class UploadApi {

    private static final class Session {
        final String fileId;
        final String filename;
        final String outkey;
        final long size;
        final long chipSize;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        int nextChip = 1;

        Session(String fileId, String filename, String outkey, long size, long chipSize) {
            this.fileId = fileId;
            this.filename = filename;
            this.outkey = outkey;
            this.size = size;
            this.chipSize = chipSize;
        }
    }

    private final StandInServer server;
    private final JsonObject store;
    private final JsonObject config;
    private final CmdApi cmdApi;
    /** token -> outkey */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** fileid -> download URL; download URL -> bytes */
    private final Map<String, String> uploaded = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** imageId -> picture */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    UploadApi(StandInServer server, JsonObject store, CmdApi cmdApi) {
        this.server = server;
        this.store = store;
        this.config = store.getAsJsonObject("upload");
        this.cmdApi = cmdApi;
        cmdApi.commands.put("getUpToken", this::getUpToken);
        cmdApi.entries.put("savePic", this::savePic);
        cmdApi.commands.put("updateUserIcon", this::updateUserIcon);
        String host = config.get("mediaHost").getAsString();
        server.route(host, "/uss/query", this::query);
        server.route(host, "/uss/upload", this::chip);
        server.route(host, "/files/", this::download);
        server.route(config.get("imageHost").getAsString(), "/images.do", this::image);
    }

    private void image(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            byte[] picture = read(exchange);
            String imageId = UUID.randomUUID().toString();
            synchronized (this) {
                images.put(imageId, picture);
            }
            server.log("  image " + imageId + " " + picture.length + " bytes");
            StandInServer.reply(exchange, 200, imageId);
            return;
        }
        byte[] picture;
        synchronized (this) {
            picture = images.get(params(exchange).get("imageId"));
        }
        send(exchange, picture);
    }

    private JsonElement updateUserIcon(JsonObject data) {
        synchronized (store) {
            JsonObject user = cmdApi.find("users", "uid", CmdApi.text(cmdApi.header.get(), "userid"));
            if (user == null) {
                return null;
            }
            user.addProperty("picture", CmdApi.text(data, "iconKey"));
            return new JsonPrimitive("ok");
        }
    }

    private synchronized JsonElement getUpToken(JsonObject data) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, CmdApi.text(data, "outkey"));
        JsonObject entry = new JsonObject();
        entry.addProperty("appkey", config.get("appkey").getAsString());
        entry.addProperty("outkey", CmdApi.text(data, "outkey"));
        entry.addProperty("token", token);
        JsonArray answer = new JsonArray();
        answer.add(entry);
        return answer;
    }

    private synchronized JsonObject savePic(JsonObject data) {
        JsonObject entry = new JsonObject();
        String url = uploaded.get(CmdApi.text(data, "fsha1"));
        String id = CmdApi.text(data, "id");
        if (url == null || cmdApi.find("programs", "id", id) == null) {
            entry.addProperty("result", "500");
            entry.addProperty("errorCode", "E028");
        } else {
            server.log("  cover " + id + " " + url);
            entry.addProperty("result", "200");
        }
        return entry;
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange);
        String reply;
        synchronized (this) {
            String outkey = tokens.get(q.get("token"));
            if (outkey == null || !config.get("appkey").getAsString().equals(q.get("appkey"))) {
                reply = "{\"code\":4001,\"msg\":\"token is not valid\"}";
            } else if (uploaded.containsKey(q.get("fileid"))) {
                reply = "{\"code\":2000,\"result\":{\"upload\":1,\"downloadUrl\":\"" + uploaded.get(q.get("fileid")) + "\"}}";
            } else {
                long size = Long.parseLong(q.get("size"));
                long chipSize = "1".equals(q.get("chip")) ? Math.max(size, 1) : Long.parseLong(q.get("chipsize"));
                String uploadId = UUID.randomUUID().toString();
                sessions.put(uploadId, new Session(q.get("fileid"), q.get("filename"), outkey, size, chipSize));
                String uploadUrl = "http://" + config.get("mediaHost").getAsString() + "/uss/upload?uploadid=" + uploadId;
                reply = "{\"code\":2000,\"result\":{\"upload\":0,\"fileChips\":[1],\"chipSize\":\"" + chipSize
                        + "\",\"totalSize\":\"" + size + "\",\"uploadId\":\"" + uploadId + "\",\"uploadUrl\":\"" + uploadUrl + "\"}}";
            }
        }
        StandInServer.reply(exchange, 200, reply);
    }

    private void chip(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange);
        byte[] body = read(exchange);
        String reply;
        synchronized (this) {
            Session session = sessions.get(q.get("uploadid"));
            if (session == null || Integer.parseInt(q.get("chip")) != session.nextChip
                    || Long.parseLong(q.get("fstart")) != session.received.size()
                    || Long.parseLong(q.get("fstop")) - Long.parseLong(q.get("fstart")) + 1 != body.length) {
                reply = "{\"code\":4002,\"msg\":\"chip out of order\"}";
            } else {
                session.received.write(body, 0, body.length);
                session.nextChip++;
                if (session.received.size() >= session.size) {
                    String url = "http://" + config.get("mediaHost").getAsString() + "/files/" + session.outkey + "/" + session.fileId + "/" + session.filename;
                    files.put(url, session.received.toByteArray());
                    uploaded.put(session.fileId, url);
                    sessions.remove(q.get("uploadid"));
                    reply = "{\"code\":2000,\"result\":{\"complete\":true,\"downloadUrl\":\"" + url + "\"}}";
                } else {
                    reply = "{\"code\":2000,\"result\":{\"complete\":false,\"progress\":\""
                            + session.received.size() * 100 / session.size + "\",\"fileChips\":[" + session.nextChip + "]}}";
                }
            }
        }
        StandInServer.reply(exchange, 200, reply);
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get("http://" + exchange.getRequestURI().getHost() + exchange.getRequestURI().getRawPath());
        }
        send(exchange, bytes);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /** The bytes as a file, or 404 for none. */
    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        if (bytes == null) {
            StandInServer.reply(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
                }
            }
        }
        return params;
    }
}
