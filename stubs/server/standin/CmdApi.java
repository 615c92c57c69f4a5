package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the live SDK's CMD API: the body is Base64(gzip(JSON {"commands":[{"cmd","data"}],
 * "header"})), the reply {"results":[{"data":...}]}, one result per command, worked out from the
 * users and programs of data.json. An id that names nothing gets "data": null.
 */
final class CmdApi {

    private final StandInServer server;
    private final JsonObject store;
    final Map<String, Function<JsonObject, JsonElement>> commands =
            new HashMap<String, Function<JsonObject, JsonElement>>();
    /** Commands whose answer is the whole result entry: {"result", "errorCode", "data"}. */
    final Map<String, Function<JsonObject, JsonObject>> entries =
            new HashMap<String, Function<JsonObject, JsonObject>>();
    /** The "header" of the request being answered, on the thread that answers it. */
    final ThreadLocal<JsonObject> header = new ThreadLocal<JsonObject>();

    CmdApi(StandInServer server, JsonObject store) {
        this.server = server;
        this.store = store;
        commands.put("externalAppLogin", this::externalAppLogin);
        commands.put("programEnd", this::programEnd);
        commands.put("programDetail", this::programDetail);
        commands.put("userAccount", this::userAccount);
        commands.put("onlineUserV2", this::onlineUserV2);
    }

    /** Logs "line cmd..." and answers the exchange. */
    void serve(HttpExchange exchange, String line) throws IOException {
        JsonArray requested;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(new GZIPInputStream(
                    Base64.getDecoder().wrap(exchange.getRequestBody())), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            requested = body.getAsJsonArray("commands");
            header.set(body.has("header") && body.get("header").isJsonObject() ? body.getAsJsonObject("header") : new JsonObject());
        } catch (IOException | RuntimeException e) {
            server.log(line + " (not a CMD body)");
            StandInServer.reply(exchange, 400, "");
            return;
        }
        StringBuilder names = new StringBuilder();
        JsonArray results = new JsonArray();
        boolean known = true;
        for (JsonElement element : requested) {
            JsonObject command = element.getAsJsonObject();
            String name = command.get("cmd").getAsString();
            names.append(' ').append(name);
            Function<JsonObject, JsonElement> answer = commands.get(name);
            Function<JsonObject, JsonObject> whole = entries.get(name);
            if (whole != null) {
                results.add(whole.apply(command.has("data") ? command.getAsJsonObject("data") : new JsonObject()));
            } else if (answer == null) {
                known = false;
            } else {
                JsonObject result = new JsonObject();
                result.add("data", answer.apply(command.has("data") ? command.getAsJsonObject("data") : new JsonObject()));
                results.add(result);
            }
        }
        server.log(line + names);
        if (known) {
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            StandInServer.reply(exchange, 200, reply.toString());
        } else {
            StandInServer.reply(exchange, 400, "");
        }
    }

    private JsonElement externalAppLogin(JsonObject data) {
        // An outside app's account (MainActivity's YOUR_UID) logs in as the server's user that it maps to.
        JsonObject user = find("users", "uid", text(data, "uid"));
        if (user == null) {
            user = find("users", "externalUid", text(data, "uid"));
        }
        JsonObject answer = new JsonObject();
        if (user == null || !user.get("ssoToken").getAsString().equals(text(data, "ssotk"))) {
            answer.addProperty("error", "E011");
            return answer;
        }
        JsonObject bean = new JsonObject();
        for (String key : new String[] {"uid", "nickname", "picture", "email", "mobile", "username", "role", "status"}) {
            put(bean, key, user.get(key));
        }
        answer.add("bean", bean);
        return answer;
    }

    private JsonElement programEnd(JsonObject data) {
        JsonObject program = find("programs", "id", text(data, "programId"));
        return program == null ? null : program.get("stats");
    }

    private JsonElement programDetail(JsonObject data) {
        JsonObject program = find("programs", "id", text(data, "id"));
        if (program == null) {
            return null;
        }
        JsonObject answer = program.deepCopy();
        answer.remove("owner");
        JsonObject stats = answer.remove("stats").getAsJsonObject();
        put(answer, "commentNum", stats.get("comments"));
        put(answer, "likeNum", stats.get("like"));
        put(answer, "watchNum", stats.get("viewers"));
        put(answer, "watchCount", stats.get("watchCount"));
        put(answer, "shareUrl", stats.get("shareUrl"));
        answer.add("user", userNode(find("users", "uid", program.get("owner").getAsString())));
        return answer;
    }

    private JsonElement userAccount(JsonObject data) {
        String uid = text(data, "userId");
        JsonObject user = find("users", "uid", uid);
        if (user == null) {
            return null;
        }
        int broadcasts = 0;
        int likes = 0;
        for (JsonElement element : store.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            if (program.get("owner").getAsString().equals(uid)) {
                broadcasts++;
                likes += program.getAsJsonObject("stats").get("like").getAsInt();
            }
        }
        int followers = 0;
        for (JsonElement element : store.getAsJsonArray("users")) {
            if (element.getAsJsonObject().getAsJsonArray("following").contains(user.get("uid"))) {
                followers++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("user", userNode(user));
        answer.addProperty("likeNum", likes);
        answer.addProperty("following", user.getAsJsonArray("following").size());
        answer.addProperty("follower", followers);
        answer.addProperty("broadcast", broadcasts);
        JsonObject caller = find("users", "uid", text(header.get(), "userid"));
        if (caller != null) {
            answer.addProperty("status", WatchApi.relation(caller, user));
        }
        return answer;
    }

    /** The program's online users (data.json "online"; none by default), page "start" (from 1) of "limit" users. */
    private JsonElement onlineUserV2(JsonObject data) {
        JsonElement online = store.getAsJsonObject("online").get(text(data, "programId"));
        if (online == null && find("programs", "id", text(data, "programId")) == null) {
            return null;
        }
        JsonArray uids = online == null ? new JsonArray() : online.getAsJsonArray();
        int limit = Integer.parseInt(text(data, "limit"));
        int from = (Integer.parseInt(text(data, "start")) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(uids.size(), from + limit); i++) {
            JsonObject user = find("users", "uid", uids.get(i).getAsString());
            JsonObject row = new JsonObject();
            put(row, "uid", user.get("uid"));
            put(row, "nickName", user.get("nickname"));
            put(row, "picture", user.get("picture"));
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userCount", uids.size());
        answer.add("userList", list);
        return answer;
    }

    private static JsonObject userNode(JsonObject user) {
        JsonObject node = new JsonObject();
        put(node, "userId", user.get("uid"));
        put(node, "nickName", user.get("nickname"));
        put(node, "userIcon", user.get("picture"));
        put(node, "role", user.get("role"));
        put(node, "sex", user.get("sex"));
        put(node, "introduce", user.get("introduce"));
        put(node, "logo", user.get("logo"));
        return node;
    }

    /** The parsers read a present key as a value, so an absent one stays absent. */
    private static void put(JsonObject to, String key, JsonElement value) {
        if (value != null) {
            to.add(key, value);
        }
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement element : store.getAsJsonArray(table)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    static String text(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
