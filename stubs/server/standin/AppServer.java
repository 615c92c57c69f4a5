/*
 * Answers HTTP requests from an in-memory JSON store that the constructor takes as its users, its
 * "app" section and its classifies. A path under /videos/ gets an HLS playlist built from that
 * video's "duration". Any other request has its body read as either a multipart or a url-encoded
 * form, and its optional "params" field is parsed as JSON. Then answer() dispatches on the path
 * after /api/. It runs while holding the lock on this object, because the calls change shared
 * JSON: counts, comments, likes and the video list. Replies are {code, msg} objects with "rows" or
 * "obj" added, and 404 is sent when answer() returns null.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the camera app's own server (RequestTag, http://app.example/api/): the videos and
 * replays of data.json's "app" section, their comments, likes per user, the black list and the share
 * pages. Form fields come as the app posts them ("params" holds JSON where the app sends it); the
 * token header must be the sso token of the user named. Replies take the {code, msg, rows | obj}
 * shape of the app's BaseInfo and DetaiVideoInfo. The uploaded videos play from /videos/ID/index.m3u8;
 * a live's cover and record, or a clip, come as a multipart upload; video/tabs lists data.json's
 * "classifies", the categories a video is uploaded under.
 */
final class AppServer implements HttpHandler {

    private static final String API = "/api/";

    private final JsonArray users;
    private final JsonObject app;
    private final JsonArray classifies;

    AppServer(JsonObject store) {
        this.users = store.getAsJsonArray("users");
        this.app = store.getAsJsonObject("app");
        this.classifies = store.getAsJsonArray("classifies");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/videos/")) {
            JsonObject video;
            synchronized (this) {
                video = video(path.split("/")[2]);
            }
            StandInServer.reply(exchange, video == null ? 404 : 200, video == null ? "" : playlist(video));
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) >= 0) {
            body.write(buffer, 0, n);
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readParts(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), form);
        } else {
            for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        JsonObject params = form.containsKey("params")
                ? JsonParser.parseString(form.get("params")).getAsJsonObject() : new JsonObject();
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject answer;
        synchronized (this) {
            answer = answer(path.substring(API.length()), form, params, token);
        }
        StandInServer.reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
    }

    private JsonObject answer(String call, Map<String, String> form, JsonObject params, String token) {
        if (call.equals("video/recommend")) {
            int resourceId = params.has("resourceId") ? params.get("resourceId").getAsInt() : 0;
            int rows = params.has("rows") ? params.get("rows").getAsInt() : 10;
            JsonArray list = new JsonArray();
            for (JsonElement element : app.getAsJsonArray("videos")) {
                JsonObject video = element.getAsJsonObject();
                if (list.size() < rows && video.get("id").getAsInt() != resourceId) {
                    list.add(view(video, null));
                }
            }
            return rows(list);
        }
        if (call.equals("video/user")) {
            if (!signedIn(form.get("userId"), token)) {
                return result(101, "token invalid");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : app.getAsJsonArray("videos")) {
                JsonObject video = element.getAsJsonObject();
                if (video.get("owner").getAsString().equals(form.get("userId"))
                        && video.get("type").getAsString().equals(form.get("type"))) {
                    list.add(view(video, form.get("userId")));
                }
            }
            return rows(list);
        }
        if (call.equals("video/tabs")) {
            return rows(classifies);
        }
        if (call.equals("live/upload")) {
            return upload(form, params, token);
        }
        JsonObject video = video(form.get("id"));
        if (video == null) {
            return result(104, "no such video");
        }
        String userId = form.get("userId");
        switch (call) {
            case "video/detail": {
                JsonObject answer = result(200, "ok");
                answer.add("obj", view(video, userId));
                if (video.has("playUrl")) {
                    JsonObject playInfo = new JsonObject();
                    playInfo.add("playUrl", video.get("playUrl"));
                    answer.add("playInfo", playInfo);
                }
                return answer;
            }
            case "live/recorder":
                add(video, "browseCount", 1);
                return result(200, "ok");
            case "comment/list":
                return rows(page(video, params));
            case "comment/send": {
                userId = params.has("userId") ? params.get("userId").getAsString() : null;
                if (!signedIn(userId, token)) {
                    return result(101, "token invalid");
                }
                if (contains(app.getAsJsonArray("blackList"), userId)) {
                    return result(105, "black list");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("_id", "c" + app.get("nextCommentId").getAsInt());
                app.addProperty("nextCommentId", app.get("nextCommentId").getAsInt() + 1);
                comment.addProperty("uid", userId);
                comment.add("content", params.get("content"));
                comment.addProperty("vtime", "now");
                JsonArray comments = new JsonArray();
                comments.add(comment);
                comments.addAll(video.getAsJsonArray("comments"));
                video.add("comments", comments);
                add(video, "commentCount", 1);
                return result(200, "ok");
            }
            case "video/up":
                if (!signedIn(userId, token)) {
                    return result(101, "token invalid");
                }
                if (contains(video.getAsJsonArray("likes"), userId)) {
                    return result(103, "already liked");
                }
                video.getAsJsonArray("likes").add(userId);
                add(video, "upCount", 1);
                return result(200, "ok");
            case "video/share": {
                JsonObject answer = result(200, "ok");
                answer.addProperty("obj", app.get("shareUrl").getAsString() + video.get("id").getAsString());
                return answer;
            }
            case "video/delete":
                if (!signedIn(userId, token)) {
                    return result(101, "token invalid");
                }
                if (!video.get("owner").getAsString().equals(userId)) {
                    return result(102, "not the owner");
                }
                app.getAsJsonArray("videos").remove(video);
                return result(200, "ok");
            default:
                return null;
        }
    }

    /**
     * A live's cover and record (RequestTag.LIVE_URL): params {id, userId, title, programId, classifyId,
     * location}; a known id is updated, else the live is added as a living video of its user. A user
     * named must be signed in; a relay that names none (MainActivity's btn5) gets a record with no owner.
     */
    private JsonObject upload(Map<String, String> form, JsonObject params, String token) {
        String userId = params.has("userId") ? params.get("userId").getAsString() : null;
        if (userId != null && !signedIn(userId, token)) {
            return result(101, "token invalid");
        }
        if (!form.containsKey("cover")) {
            return result(106, "no cover");
        }
        JsonObject video = params.has("id") ? video(params.get("id").getAsString()) : null;
        if (video == null) {
            int id = 0;
            for (JsonElement element : app.getAsJsonArray("videos")) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
            }
            video = new JsonObject();
            video.addProperty("id", id + 1);
            video.addProperty("type", 2);
            video.addProperty("liveStatus", 1);
            video.addProperty("owner", userId == null ? "" : userId);
            video.addProperty("uploadDate", System.currentTimeMillis());
            for (String count : new String[]{"upCount", "commentCount", "browseCount"}) {
                video.addProperty(count, 0);
            }
            video.add("likes", new JsonArray());
            video.add("comments", new JsonArray());
            app.getAsJsonArray("videos").add(video);
        }
        for (String key : new String[]{"title", "programId", "classifyId", "location"}) {
            if (params.has(key)) {
                video.add(key, params.get(key));
            }
        }
        String cover = "http://img.example/covers/" + video.get("id").getAsString() + "/" + form.get("cover");
        video.addProperty("thumbnail", cover);
        video.addProperty("imageurlDetail", cover);
        JsonObject answer = result(200, "ok");
        answer.add("obj", view(video, userId));
        return answer;
    }

    /** The fields of a multipart body; a file part is kept as its file name under "cover". */
    private static void readParts(byte[] body, String boundary, Map<String, String> form) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                    .matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                if (name.group(3) != null) {
                    form.put("cover", name.group(3));
                } else {
                    form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** The uploaded file as an HLS playlist of 10 s segments, as long as its "duration" (seconds). */
    private static String playlist(JsonObject video) {
        int seconds = video.get("duration").getAsInt();
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int start = 0; start < seconds; start += 10) {
            m3u8.append("#EXTINF:").append(Math.min(10, seconds - start)).append(",\n").append(start / 10).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }

    /** The comments after lastCommentid, or else of page "page", "rows" at a time, newest first. */
    private JsonArray page(JsonObject video, JsonObject params) {
        JsonArray comments = video.getAsJsonArray("comments");
        int rows = params.has("rows") ? params.get("rows").getAsInt() : 10;
        int start = ((params.has("page") ? params.get("page").getAsInt() : 1) - 1) * rows;
        if (params.has("lastCommentid")) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getAsJsonObject().get("_id").getAsString()
                        .equals(params.get("lastCommentid").getAsString())) {
                    start = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < comments.size() && page.size() < rows; i++) {
            JsonObject comment = comments.get(i).getAsJsonObject().deepCopy();
            comment.add("user", user(comment.remove("uid").getAsString()));
            page.add(comment);
        }
        return page;
    }

    /** The video as the app reads it: its fields, its owner as "user", and whether userId liked it. */
    private JsonObject view(JsonObject video, String userId) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "type", "liveStatus", "programId", "title", "classifyId", "location", "thumbnail",
                "imageurlDetail", "uploadDate", "upCount", "commentCount", "browseCount"}) {
            view.add(key, video.get(key));
        }
        view.addProperty("isUp", contains(video.getAsJsonArray("likes"), userId));
        view.add("user", user(video.get("owner").getAsString()));
        return view;
    }

    private JsonObject user(String uid) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        for (JsonElement element : users) {
            JsonObject known = element.getAsJsonObject();
            if (known.get("uid").getAsString().equals(uid)) {
                user.add("username", known.get("nickname"));
                user.add("photo", known.get("picture"));
            }
        }
        return user;
    }

    private boolean signedIn(String uid, String token) {
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("uid").getAsString().equals(uid)) {
                return user.get("ssoToken").getAsString().equals(token);
            }
        }
        return false;
    }

    private JsonObject video(String id) {
        for (JsonElement element : app.getAsJsonArray("videos")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void add(JsonObject video, String count, int by) {
        video.addProperty(count, video.get(count).getAsInt() + by);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject rows(JsonArray rows) {
        JsonObject answer = result(200, "ok");
        answer.add("rows", rows);
        return answer;
    }
}
