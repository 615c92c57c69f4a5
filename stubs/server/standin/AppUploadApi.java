package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for two calls of the camera app's own server (RequestTag, http://app.example/api/) beside
 * {@link AppServer}: the video categories (video/tabs, data.json's "appUpload" section) and the upload
 * of a video with its details (live/upload: multipart, the file and "params" JSON {id?, userId, title,
 * classifyId, location}; the token header must be the user's sso token). An upload without an id
 * becomes a new uploaded video (type 1) of the app's videos, kept with its file's name and size; with
 * the id of a video, it sets that video's details. Replies take the {code, msg, rows} shape.
 */
final class AppUploadApi implements HttpHandler {

    private final StandInServer server;
    private final JsonArray users;
    private final JsonObject app;
    private final JsonObject upload;

    AppUploadApi(StandInServer server, JsonObject store) {
        this.server = server;
        this.users = store.getAsJsonArray("users");
        this.app = store.getAsJsonObject("app");
        this.upload = store.getAsJsonObject("appUpload");
        server.route("app.example", "/api/video/tabs", this);
        server.route("app.example", "/api/live/upload", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        if (exchange.getRequestURI().getPath().endsWith("/video/tabs")) {
            answer = result(200, "ok");
            answer.add("rows", upload.getAsJsonArray("classifies"));
        } else {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = new HashMap<String, String>();
            byte[] file = type.startsWith("multipart/form-data") ? LeCloudApi.readMultipart(LeCloudApi.readAll(exchange.getRequestBody()),
                    type.substring(type.indexOf("boundary=") + "boundary=".length()), form) : null;
            synchronized (app) {
                answer = upload(form, file, exchange.getRequestHeaders().getFirst("token"));
            }
            server.log("App upload " + form.get("params") + " (" + (file == null ? 0 : file.length) + " bytes): " + answer);
        }
        StandInServer.reply(exchange, 200, answer.toString());
    }

    private JsonObject upload(Map<String, String> form, byte[] file, String token) {
        if (file == null || !form.containsKey("params")) {
            return result(106, "no file");
        }
        JsonObject params = JsonParser.parseString(form.get("params")).getAsJsonObject();
        String userId = params.has("userId") ? params.get("userId").getAsString() : null;
        JsonObject user = null;
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(userId)) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null || !user.get("ssoToken").getAsString().equals(token)) {
            return result(101, "token invalid");
        }
        JsonObject video = null;
        for (JsonElement element : app.getAsJsonArray("videos")) {
            if (params.has("id") && element.getAsJsonObject().get("id").getAsString().equals(params.get("id").getAsString())) {
                video = element.getAsJsonObject();
            }
        }
        if (video == null) {
            if (params.has("id")) {
                return result(104, "no such video");
            }
            video = new JsonObject();
            video.addProperty("id", upload.get("nextVideoId").getAsInt());
            upload.addProperty("nextVideoId", upload.get("nextVideoId").getAsInt() + 1);
            video.addProperty("type", 1);
            video.addProperty("liveStatus", 0);
            video.addProperty("programId", "");
            video.addProperty("owner", userId);
            video.addProperty("uploadDate", System.currentTimeMillis());
            for (String count : new String[]{"upCount", "commentCount", "browseCount"}) {
                video.addProperty(count, 0);
            }
            video.add("likes", new JsonArray());
            video.add("comments", new JsonArray());
            app.getAsJsonArray("videos").add(video);
        }
        for (String key : new String[]{"title", "classifyId", "location"}) {
            if (params.has(key)) {
                video.add(key, params.get(key));
            }
        }
        video.addProperty("fileName", form.get("file"));
        video.addProperty("fileBytes", file.length);
        return result(200, "ok");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
