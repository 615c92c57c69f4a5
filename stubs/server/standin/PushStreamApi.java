/*
 * Each command runs under a lock on the shared store and takes the caller from the userid in
 * cmdApi's header for the current request; a user counts as live while any of their programs has
 * ugcStatus 1.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the push-stream side of the live SDK's servers, from the "pushStream" part of
 * data.json: the CMD commands createProgram and startPlanProgram (a live program owned by the
 * header's user, with its push URL, streams and chat server; a user who already has a live gets
 * result 601, error E004), closeProgram (the owner's program ends and its chat room hears so) and getActivityStatus; and the
 * push SDK's report address, which records the query of each request in the log. The push URL's
 * HTTP-DNS lookup and the UGC log are PlayerApi's.
 */
final class PushStreamApi {

    private final StandInServer server;
    private final JsonObject store;
    private final JsonObject config;
    private final CmdApi cmdApi;

    PushStreamApi(StandInServer server, JsonObject store, CmdApi cmdApi) {
        this.server = server;
        this.store = store;
        this.config = store.getAsJsonObject("pushStream");
        this.cmdApi = cmdApi;
        cmdApi.entries.put("createProgram", this::createProgram);
        cmdApi.entries.put("startPlanProgram", this::startPlanProgram);
        cmdApi.commands.put("closeProgram", this::closeProgram);
        cmdApi.commands.put("getActivityStatus", this::getActivityStatus);
        server.route("log.cdn.letvcloud.com", "/live/sdkreport/err", this::record);
    }

    private JsonObject createProgram(JsonObject data) {
        synchronized (store) {
            String caller = caller();
            JsonObject refused = refuseSecondLive(caller);
            if (refused != null) {
                return refused;
            }
            int id = config.get("nextRoomId").getAsInt();
            config.addProperty("nextRoomId", id + 1);
            JsonObject program = new JsonObject();
            program.addProperty("id", id);
            program.addProperty("owner", caller);
            program.addProperty("pName", CmdApi.text(data, "liveName"));
            program.addProperty("pDesc", CmdApi.text(data, "location"));
            program.addProperty("pType", 1);
            program.addProperty("pType2", 1);
            program.addProperty("sourceType", config.get("sourceType").getAsInt());
            program.addProperty("isReport", 0);
            program.addProperty("ugcStatus", 1);
            program.addProperty("playTime", CmdApi.text(data, "startTime"));
            program.addProperty("picture", "");
            program.addProperty("streamId", "stream-" + id);
            program.addProperty("streamId1", "stream-" + id);
            program.addProperty("streamId2", "stream-" + id + "-2");
            program.addProperty("activityId", "act-" + id);
            JsonObject stats = new JsonObject();
            stats.addProperty("comments", 0);
            stats.addProperty("duration", "0");
            stats.addProperty("like", 0);
            stats.addProperty("viewers", 0);
            stats.addProperty("watchCount", 0);
            stats.addProperty("shareUrl", config.get("shareUrl").getAsString() + id);
            program.add("stats", stats);
            store.getAsJsonArray("programs").add(program);
            return started(program, CmdApi.text(data, "sid"));
        }
    }

    private JsonObject startPlanProgram(JsonObject data) {
        synchronized (store) {
            String caller = caller();
            JsonObject program = cmdApi.find("programs", "id", CmdApi.text(data, "programId"));
            if (program == null || !program.get("owner").getAsString().equals(caller)) {
                return failure("404", "E002");
            }
            JsonObject refused = refuseSecondLive(caller);
            if (refused != null) {
                return refused;
            }
            program.addProperty("ugcStatus", 1);
            if (!program.has("activityId")) {
                program.addProperty("activityId", "act-" + program.get("id").getAsString());
                program.addProperty("streamId", "stream-" + program.get("id").getAsString());
            }
            return started(program, CmdApi.text(data, "sid"));
        }
    }

    private JsonElement closeProgram(JsonObject data) {
        synchronized (store) {
            JsonObject program = cmdApi.find("programs", "id", CmdApi.text(data, "roomId"));
            if (program == null || !program.get("owner").getAsString().equals(caller())) {
                return null;
            }
            program.addProperty("ugcStatus", 0);
            program.addProperty("pType2", 2);
            // The chat room hears that the live is over (action 3), from its owner.
            JsonObject over = new JsonObject();
            over.add("uid", program.get("owner"));
            over.addProperty("action", 3);
            server.chat().toRoom(program.get("id").getAsString(), "message", over.toString());
            return new JsonObject();
        }
    }

    private JsonElement getActivityStatus(JsonObject data) {
        synchronized (store) {
            String activityId = CmdApi.text(data, "activityId");
            for (JsonElement element : store.getAsJsonArray("programs")) {
                JsonObject program = element.getAsJsonObject();
                if (program.has("activityId") && program.get("activityId").getAsString().equals(activityId)) {
                    JsonObject live = new JsonObject();
                    live.addProperty("status", program.get("ugcStatus").getAsString());
                    JsonObject answer = new JsonObject();
                    answer.add("liveInfo", new JsonArray());
                    answer.getAsJsonArray("liveInfo").add(live);
                    return answer;
                }
            }
            return null;
        }
    }

    private String caller() {
        return CmdApi.text(cmdApi.header.get(), "userid");
    }

    private JsonObject refuseSecondLive(String caller) {
        for (JsonElement element : store.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            if (program.get("owner").getAsString().equals(caller) && program.get("ugcStatus").getAsInt() == 1) {
                return failure("601", "E004");
            }
        }
        return null;
    }

    private static JsonObject failure(String result, String error) {
        JsonObject data = new JsonObject();
        data.addProperty("error", error);
        JsonObject entry = new JsonObject();
        entry.addProperty("result", result);
        entry.add("data", data);
        return entry;
    }

    private JsonObject started(JsonObject program, String sid) {
        String id = program.get("id").getAsString();
        String streamId = program.get("streamId").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("roomId", program.get("id").getAsInt());
        data.addProperty("pushurl", config.get("pushServer").getAsString() + "/" + streamId);
        data.addProperty("streamId", sid);
        data.addProperty("streamId1", streamId);
        data.addProperty("streamId2", streamId + "-2");
        data.addProperty("letvCloudUserId", program.get("owner").getAsString());
        data.addProperty("activityId", program.get("activityId").getAsString());
        data.addProperty("chatServer", config.get("chatServer").getAsString());
        data.addProperty("sourceType", program.get("sourceType").getAsInt());
        JsonObject entry = new JsonObject();
        entry.addProperty("result", "200");
        entry.add("data", data);
        return entry;
    }

    private void record(HttpExchange exchange) throws IOException {
        server.log("  recorded " + exchange.getRequestURI().getRawQuery());
        StandInServer.reply(exchange, 200, "ok");
    }
}
