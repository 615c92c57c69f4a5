/*
 * Answers each call from an in-memory map of activities, filled at start with deep copies of the
 * store's entries, so creating or stopping an activity changes only this map and leaves the shared
 * store as it was; the answer for each call is worked out under the object's lock.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the LeCloud open API (http://api.open.letvcloud.com/live/execute, the
 * letv.cloudlive.activity.* methods) and for the host of its recorded clips. It keeps the activities
 * of data.json's "lecloud" section and those created here: their push addresses (rtmp://w... while
 * the activity is not stopped), their play page, cover picture and clips; the clip host serves the
 * clip files that data.json lists. Each call must carry the
 * account's userid and the MD5 signature of its parameters (in key order, then the secret key);
 * an unknown method, activity or a bad signature gets {errCode, errMsg}.
 */
final class LeCloudApi implements HttpHandler {

    static final String CLIP_HOST = "clips.letvcloud.example";

    private final StandInServer server;
    private final JsonObject lecloud;
    private final Map<String, JsonObject> activities = new TreeMap<String, JsonObject>();
    private int created;

    LeCloudApi(StandInServer server, JsonObject store) {
        this.server = server;
        this.lecloud = store.getAsJsonObject("lecloud");
        for (JsonElement activity : lecloud.getAsJsonArray("activities")) {
            activities.put(activity.getAsJsonObject().get("activityId").getAsString(), activity.getAsJsonObject().deepCopy());
        }
        server.route("api.open.letvcloud.com", "/live/execute", this);
        server.route(CLIP_HOST, "/", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (CLIP_HOST.equalsIgnoreCase(exchange.getRequestURI().getHost())) {
            serveClip(exchange, "http://" + CLIP_HOST + exchange.getRequestURI().getRawPath());
            return;
        }
        Map<String, String> params = new TreeMap<String, String>();
        readQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] file = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            file = readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params);
        }
        String method = String.valueOf(params.get("method"));
        JsonElement answer;
        synchronized (this) {
            answer = answer(method, params, file);
        }
        server.log("LeCloud " + method + " " + params.get("activityId") + ": " + answer);
        boolean failed = answer.isJsonObject() && answer.getAsJsonObject().has("errCode");
        StandInServer.reply(exchange, failed ? 400 : 200, answer.toString());
    }

    private JsonElement answer(String method, Map<String, String> params, byte[] file) {
        if (!lecloud.get("userid").getAsString().equals(params.get("userid")) || !sign(params).equals(params.get("sign"))) {
            return error("10003", "sign error");
        }
        JsonObject answer = new JsonObject();
        if (method.equals("letv.cloudlive.activity.create")) {
            String name = params.get("activityName");
            if (name == null || name.isEmpty() || params.get("startTime") == null) {
                return error("10001", "activityName and startTime are required");
            }
            String end = params.get("endTime");
            if (end != null && end.compareTo(params.get("startTime")) <= 0) {
                return error("10001", "endTime must be after startTime");
            }
            JsonObject activity = new JsonObject();
            activity.addProperty("activityId", "A" + (lecloud.get("firstNewId").getAsInt() + created++));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().matches("method|ver|userid|timestamp|sign")) {
                    activity.addProperty(param.getKey(), param.getValue());
                }
            }
            activity.addProperty("status", "created");
            activity.add("clips", new JsonArray());
            activities.put(activity.get("activityId").getAsString(), activity);
            answer.add("activityId", activity.get("activityId"));
            return answer;
        }
        JsonObject activity = activities.get(String.valueOf(params.get("activityId")));
        if (activity == null) {
            return error("10002", "no activity " + params.get("activityId"));
        }
        String id = activity.get("activityId").getAsString();
        if (method.equals("letv.cloudlive.activity.getPushUrl")) {
            JsonArray lives = new JsonArray();
            if (!"stopped".equals(activity.get("status").getAsString())) {
                JsonObject live = new JsonObject();
                live.addProperty("pushUrl", "rtmp://w." + lecloud.get("liveDomain").getAsString() + "/live/" + id
                        + "?sign=" + md5(id + lecloud.get("secretKey").getAsString()));
                lives.add(live);
            }
            answer.add("lives", lives);
        } else if (method.equals("letv.cloudlive.activity.stop")) {
            activity.addProperty("status", "stopped");
            answer.addProperty("activityId", id);
        } else if (method.equals("letv.cloudlive.activity.playerpage.getUrl")) {
            answer.addProperty("playPageUrl", lecloud.get("playPage").getAsString() + id);
        } else if (method.equals("letv.cloudlive.activity.modifyCoverImg")) {
            if (file == null || file.length == 0) {
                return error("10001", "no picture");
            }
            activity.addProperty("coverImgBytes", file.length);
            answer.addProperty("coverImgUrl", "http://" + CLIP_HOST + "/cover/" + id + ".jpg");
        } else if (method.equals("letv.cloudlive.activity.getVideoInfo")) {
            JsonArray clips = activity.getAsJsonArray("clips");
            if (clips.size() == 0) {
                return new JsonArray();
            }
            JsonObject video = new JsonObject();
            video.addProperty("main_url", Base64.getEncoder().encodeToString(
                    clips.get(0).getAsString().getBytes(StandardCharsets.UTF_8)));
            JsonObject list = new JsonObject();
            list.add("video_1", video);
            JsonObject data = new JsonObject();
            data.add("video_list", list);
            answer.add("data", data);
        } else {
            return error("10004", "unknown method " + method);
        }
        return answer;
    }

    /** A clip that data.json's "clipFiles" holds is served as "clipBytes" bytes; one that is gone, 404. */
    private void serveClip(HttpExchange exchange, String url) throws IOException {
        if (!lecloud.getAsJsonArray("clipFiles").toString().contains("\"" + url + "\"")) {
            StandInServer.reply(exchange, 404, "");
            return;
        }
        // Unlike a real clip host, which sends the recorded video, this stub sends clipBytes zero
        // bytes labelled video/mp4, so a client can check only the length.
        byte[] clip = new byte[lecloud.get("clipBytes").getAsInt()];
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, clip.length);
        exchange.getResponseBody().write(clip);
        exchange.getResponseBody().close();
    }

    private String sign(Map<String, String> params) {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("sign")) {
                signed.append(param.getKey()).append(param.getValue());
            }
        }
        return md5(signed + lecloud.get("secretKey").getAsString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errCode", code);
        error.addProperty("errMsg", message);
        return error;
    }

    private static void readQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the form fields into params and returns the content of the part that carries a file, if any. */
    private static byte[] readMultipart(byte[] body, String boundary, Map<String, String> params) {
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (head.contains("filename=\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(head.substring(name + 6, head.indexOf('"', name + 6)),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
