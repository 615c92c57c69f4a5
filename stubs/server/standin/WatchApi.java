package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;

/**
 * Stand-in for the watch screens' side of the live SDK's CMD API, from the users and programs of
 * data.json: report (the program is marked reported), focusAction (the header's user follows or
 * unfollows fId), the user card's lists privatePrograms, otherFocus and otherFollower (page
 * "start", from 1, of "limit" rows), subscribe (the header's user orders a scheduled program),
 * index (data.json's "watch" indexProgram) and switchProgram (the next replay, in turn); and the
 * danmaku log at a program's actionLogUrl: the commenters between part_start_1/part_end_1, then
 * one chat message a line between part_start_2/part_end_2, its date the playback time in ms, from
 * the program's list in data.json's "danmaku". A relation is 1 when the header's user follows the
 * other, 2 when they follow each other, else 0.
 */
final class WatchApi {

    private final StandInServer server;
    private final JsonObject store;
    private final CmdApi cmdApi;
    private int switched = -1;

    WatchApi(StandInServer server, JsonObject store, CmdApi cmdApi) {
        this.server = server;
        this.store = store;
        this.cmdApi = cmdApi;
        cmdApi.commands.put("report", this::report);
        cmdApi.commands.put("focusAction", this::focusAction);
        cmdApi.commands.put("privatePrograms", this::privatePrograms);
        cmdApi.commands.put("otherFocus", data -> users(data, true));
        cmdApi.commands.put("otherFollower", data -> users(data, false));
        cmdApi.commands.put("subscribe", this::subscribe);
        cmdApi.commands.put("index", this::index);
        cmdApi.commands.put("switchProgram", this::switchProgram);
        for (JsonElement program : store.getAsJsonArray("programs")) {
            JsonElement url = program.getAsJsonObject().get("actionLogUrl");
            if (url != null) {
                URI uri = URI.create(url.getAsString());
                server.route(uri.getHost(), uri.getPath(), this::danmakuLog);
            }
        }
    }

    private JsonElement report(JsonObject data) {
        synchronized (store) {
            JsonObject program = cmdApi.find("programs", "id", CmdApi.text(data, "programId"));
            if (program == null) {
                return null;
            }
            program.addProperty("isReport", 1);
            return new JsonPrimitive("ok");
        }
    }

    private JsonElement focusAction(JsonObject data) {
        synchronized (store) {
            JsonObject caller = cmdApi.find("users", "uid", caller());
            JsonObject other = cmdApi.find("users", "uid", CmdApi.text(data, "fId"));
            if (caller == null || other == null) {
                return null;
            }
            JsonArray following = caller.getAsJsonArray("following");
            following.remove(other.get("uid"));
            if ("1".equals(CmdApi.text(data, "status"))) {
                following.add(other.get("uid"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", relation(caller, other));
            return answer;
        }
    }

    private JsonElement privatePrograms(JsonObject data) {
        synchronized (store) {
            String owner = CmdApi.text(data, "currentId");
            if (cmdApi.find("users", "uid", owner) == null) {
                return null;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : store.getAsJsonArray("programs")) {
                JsonObject program = element.getAsJsonObject();
                if (program.get("owner").getAsString().equals(owner)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[] {"id", "pType", "pName", "pDesc", "picture", "playTime", "startTime", "isCarousel"}) {
                        if (program.has(key)) {
                            row.add(key, program.get(key));
                        }
                    }
                    JsonObject stats = program.getAsJsonObject("stats");
                    row.add("likeNum", stats.get("like"));
                    row.add("watchNum", stats.get("viewers"));
                    JsonObject caller = cmdApi.find("users", "uid", caller());
                    JsonArray orders = caller == null ? null : caller.getAsJsonArray("subscribed");
                    row.addProperty("status", orders != null && orders.contains(program.get("id")) ? 1 : 0);
                    rows.add(row);
                }
            }
            return page(rows, data);
        }
    }

    /** Whom otherId follows, or who follows otherId. */
    private JsonElement users(JsonObject data, boolean followed) {
        synchronized (store) {
            JsonObject other = cmdApi.find("users", "uid", CmdApi.text(data, "otherId"));
            if (other == null) {
                return null;
            }
            JsonObject caller = cmdApi.find("users", "uid", caller());
            JsonArray rows = new JsonArray();
            for (JsonElement element : store.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                boolean listed = followed ? other.getAsJsonArray("following").contains(user.get("uid"))
                        : user.getAsJsonArray("following").contains(other.get("uid"));
                if (listed) {
                    JsonObject row = new JsonObject();
                    row.add("userId", user.get("uid"));
                    row.add("nickName", user.get("nickname"));
                    for (String key : new String[] {"role", "introduce"}) {
                        if (user.has(key)) {
                            row.add(key, user.get(key));
                        }
                    }
                    if (user.has("picture")) {
                        row.add("userIcon", user.get("picture"));
                    }
                    row.addProperty("status", caller == null ? 0 : relation(caller, user));
                    rows.add(row);
                }
            }
            return page(rows, data);
        }
    }

    private JsonElement subscribe(JsonObject data) {
        synchronized (store) {
            JsonObject caller = cmdApi.find("users", "uid", caller());
            JsonObject program = cmdApi.find("programs", "id", CmdApi.text(data, "programId"));
            if (caller == null || program == null || program.get("pType").getAsInt() != 2) {
                return null;
            }
            if (!caller.has("subscribed")) {
                caller.add("subscribed", new JsonArray());
            }
            JsonArray orders = caller.getAsJsonArray("subscribed");
            orders.remove(program.get("id"));
            if ("1".equals(CmdApi.text(data, "status"))) {
                orders.add(program.get("id"));
            }
            return new JsonPrimitive("ok");
        }
    }

    private JsonElement index(JsonObject data) {
        return detail(store.getAsJsonObject("watch").get("indexProgram").getAsString());
    }

    private JsonElement switchProgram(JsonObject data) {
        JsonArray programs = store.getAsJsonArray("programs");
        synchronized (store) {
            for (int i = 1; i <= programs.size(); i++) {
                JsonObject program = programs.get((switched + i) % programs.size()).getAsJsonObject();
                if (program.get("pType").getAsInt() == 3) {
                    switched = (switched + i) % programs.size();
                    return detail(program.get("id").getAsString());
                }
            }
        }
        return null;
    }

    private JsonElement detail(String programId) {
        JsonObject data = new JsonObject();
        data.addProperty("id", programId);
        return cmdApi.commands.get("programDetail").apply(data);
    }

    private void danmakuLog(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String url = "http://" + (uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host"))
                + uri.getPath();
        for (JsonElement element : store.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            if (program.has("actionLogUrl") && program.get("actionLogUrl").getAsString().equals(url)) {
                JsonArray comments = store.getAsJsonObject("danmaku").getAsJsonArray(program.get("id").getAsString());
                StringBuilder log = new StringBuilder("part_start_1\n");
                JsonArray named = new JsonArray();
                for (JsonElement comment : comments) {
                    JsonElement uid = comment.getAsJsonObject().get("uid");
                    JsonObject user = cmdApi.find("users", "uid", uid.getAsString());
                    if (!named.contains(uid) && user != null) {
                        named.add(uid);
                        JsonObject line = new JsonObject();
                        line.add("uid", uid);
                        line.add("nickName", user.get("nickname"));
                        line.add("picture", user.get("picture"));
                        log.append(line).append('\n');
                    }
                }
                log.append("part_end_1\npart_start_2\n");
                for (JsonElement comment : comments) {
                    JsonObject line = new JsonObject();
                    line.add("uid", comment.getAsJsonObject().get("uid"));
                    line.add("content", comment.getAsJsonObject().get("content"));
                    line.addProperty("action", 1);
                    line.addProperty("type", 1);
                    line.add("date", comment.getAsJsonObject().get("time"));
                    line.add("roomId", program.get("id"));
                    log.append(line).append('\n');
                }
                StandInServer.reply(exchange, 200, log.append("part_end_2\n").toString());
                return;
            }
        }
        StandInServer.reply(exchange, 404, "");
    }

    private String caller() {
        return CmdApi.text(cmdApi.header.get(), "userid");
    }

    static int relation(JsonObject caller, JsonObject other) {
        if (!caller.getAsJsonArray("following").contains(other.get("uid"))) {
            return 0;
        }
        return other.getAsJsonArray("following").contains(caller.get("uid")) ? 2 : 1;
    }

    /** Rows "start" (a page number from 1) of "limit" a page. */
    private static JsonArray page(JsonArray rows, JsonObject data) {
        int limit = Integer.parseInt(CmdApi.text(data, "limit"));
        int from = (Integer.parseInt(CmdApi.text(data, "start")) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + limit); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
