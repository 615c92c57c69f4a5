package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the double-live side of the live SDK's CMD API, from the users and programs of
 * data.json, its "doubleLive" part and the servers of "pushStream", told through the chat and push
 * socket server. A host invites a guest to a program (doubleLiveInvite: the guest's push socket
 * gets "doubleLiveMessage" action 1 with the host and program); the guest answers
 * (doubleLiveInviteResponse: 0 rejects, which the host's push socket hears as action 3; 1 accepts
 * and 2 says the guest's stream is up, which the program's chat room hears as action 8 of type 2
 * and 5, and the guest gets its stream id and push URL, the program's streamId2, which then joins
 * its lives as the second machine); getDoubleLiveStatus gives the status
 * (DoubleLiveManager.InviteStatus: 1 waiting, 2 accepted, 3 rejected, 4 unanswered after
 * "inviteSeconds", 6 pushing, 7 ended); switchDoubleLiveScreen tells the room (type 6);
 * stopDoubleLive ends it (option 1, the host drops the invite: the guest's push socket hears
 * action 4; 2, the host ends the guest's part: type 8; 3, the guest leaves: type 7).
 * getInvitedUserList gives the host's friends (whom the host follows or who follow the host) and
 * the viewers in the program's chat room.
 */
final class DoubleLiveApi {

    private final StandInServer server;
    private final JsonObject store;
    private final JsonObject config;
    private final CmdApi cmdApi;
    /** The invite of each program, by program id. */
    private final Map<String, JsonObject> invites = new HashMap<String, JsonObject>();

    DoubleLiveApi(StandInServer server, JsonObject store, CmdApi cmdApi) {
        this.server = server;
        this.store = store;
        this.config = store.getAsJsonObject("doubleLive");
        this.cmdApi = cmdApi;
        cmdApi.commands.put("getInvitedUserList", this::getInvitedUserList);
        cmdApi.commands.put("doubleLiveInvite", this::doubleLiveInvite);
        cmdApi.commands.put("doubleLiveInviteResponse", this::doubleLiveInviteResponse);
        cmdApi.commands.put("getDoubleLiveStatus", this::getDoubleLiveStatus);
        cmdApi.commands.put("switchDoubleLiveScreen", this::switchDoubleLiveScreen);
        cmdApi.commands.put("stopDoubleLive", this::stopDoubleLive);
    }

    private JsonElement getInvitedUserList(JsonObject data) {
        String host = CmdApi.text(data, "userId");
        JsonObject hostUser = cmdApi.find("users", "uid", host);
        JsonObject answer = new JsonObject();
        JsonArray friends = new JsonArray();
        JsonArray viewers = new JsonArray();
        for (JsonElement element : store.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean follows = user.has("following") && user.getAsJsonArray("following").contains(hostUser == null ? null : hostUser.get("uid"));
            boolean followed = hostUser != null && hostUser.getAsJsonArray("following").contains(user.get("uid"));
            if (!user.get("uid").getAsString().equals(host) && (follows || followed)) {
                addPerson(friends, user);
            }
        }
        for (String uid : server.chat().roomUids(CmdApi.text(data, "programId"))) {
            JsonObject user = cmdApi.find("users", "uid", uid);
            if (user != null && !uid.equals(host)) {
                addPerson(viewers, user);
            }
        }
        answer.add("onlineFriendList", friends);
        answer.add("viewerList", viewers);
        return answer;
    }

    private static void addPerson(JsonArray list, JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("userId", user.get("uid").getAsLong());
        for (String[] keys : new String[][] {{"nickName", "nickname"}, {"userIcon", "picture"}}) {
            if (user.has(keys[1])) {
                person.add(keys[0], user.get(keys[1]));
            }
        }
        list.add(person);
    }

    private JsonElement doubleLiveInvite(JsonObject data) {
        synchronized (store) {
            String programId = CmdApi.text(data, "programId");
            JsonObject program = cmdApi.find("programs", "id", programId);
            JsonObject guest = cmdApi.find("users", "uid", CmdApi.text(data, "invitedUserId"));
            if (program == null || guest == null) {
                return null;
            }
            JsonObject host = cmdApi.find("users", "uid", program.get("owner").getAsString());
            JsonObject answer = new JsonObject();
            if (isReported(guest.get("uid").getAsString())) {
                answer.addProperty("invitedUserStatus", 3);
                return answer;
            }
            JsonObject push = new JsonObject();
            push.addProperty("action", 1);
            push.add("uid", host.get("uid"));
            push.add("uName", host.get("nickname"));
            push.add("uPic", host.get("picture"));
            push.add("uRole", host.get("role"));
            push.addProperty("pId", programId);
            push.add("pName", program.get("pName"));
            push.addProperty("date", System.currentTimeMillis());
            if (!server.chat().pushTo(guest.get("uid").getAsString(), "doubleLiveMessage", push.toString())) {
                answer.addProperty("invitedUserStatus", 2);
                return answer;
            }
            JsonObject invite = new JsonObject();
            invite.add("host", host.get("uid"));
            invite.add("guest", guest.get("uid"));
            invite.addProperty("status", 1);
            invite.addProperty("since", System.currentTimeMillis());
            invites.put(programId, invite);
            answer.addProperty("invitedUserStatus", 1);
            return answer;
        }
    }

    /** A user one of whose programs has been reported can't be invited. */
    private boolean isReported(String uid) {
        for (JsonElement element : store.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            if (program.get("owner").getAsString().equals(uid) && program.has("isReport")
                    && program.get("isReport").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    private JsonElement doubleLiveInviteResponse(JsonObject data) {
        synchronized (store) {
            String programId = CmdApi.text(data, "programId");
            JsonObject invite = invite(programId);
            JsonObject program = cmdApi.find("programs", "id", programId);
            String caller = CmdApi.text(cmdApi.header.get(), "userid");
            if (invite == null || program == null || !invite.get("guest").getAsString().equals(caller)) {
                return null;
            }
            JsonObject guest = cmdApi.find("users", "uid", caller);
            int status = invite.get("status").getAsInt();
            String code = CmdApi.text(data, "responseCode");
            String guestStream = program.has("streamId2") ? program.get("streamId2").getAsString()
                    : program.get("streamId").getAsString() + "-2";
            if ("0".equals(code) && status == 1) {
                status = 3;
                JsonObject push = new JsonObject();
                push.addProperty("action", 3);
                push.add("uid", guest.get("uid"));
                push.add("uName", guest.get("nickname"));
                push.add("uPic", guest.get("picture"));
                push.addProperty("pId", programId);
                push.addProperty("date", System.currentTimeMillis());
                server.chat().pushTo(invite.get("host").getAsString(), "doubleLiveMessage", push.toString());
            } else if ("1".equals(code) && status == 1) {
                status = 2;
                tellRoom(programId, 2, guest);
            } else if ("2".equals(code) && status == 2) {
                status = 6;
                addGuestStream(program, guestStream);
                tellRoom(programId, 5, guest);
            }
            invite.addProperty("status", status);
            JsonObject answer = new JsonObject();
            answer.addProperty("doubleLiveStatus", status);
            if (status == 2 || status == 6) {
                answer.addProperty("roomId", program.get("id").getAsInt());
                answer.add("activityId", program.get("activityId"));
                answer.add("chatServer", store.getAsJsonObject("pushStream").get("chatServer"));
                answer.add("letvCloudUserId", guest.get("uid"));
                answer.addProperty("pushurl2", store.getAsJsonObject("pushStream").get("pushServer").getAsString() + "/" + guestStream);
                answer.add("streamId1", program.get("streamId"));
                answer.addProperty("streamId2", guestStream);
            }
            return answer;
        }
    }

    /**
     * The guest's stream joins the program's lives as its second machine, so players find it and a
     * viewer who comes later opens the second window.
     */
    private void addGuestStream(JsonObject program, String streamId) {
        if (!program.has("activityInfo")) {
            JsonObject activity = new JsonObject();
            activity.add("activityId", program.get("activityId"));
            activity.addProperty("enableLeHttpDns", 0);
            activity.add("lives", new JsonArray());
            program.add("activityInfo", activity);
        }
        JsonObject stream = new JsonObject();
        stream.addProperty("streamId", streamId);
        stream.addProperty("streamUrl", config.get("playServer").getAsString() + "/" + streamId);
        stream.addProperty("streamType", 1);
        stream.addProperty("codeRate", 0);
        JsonObject live = new JsonObject();
        live.addProperty("liveId", "live-" + streamId);
        live.addProperty("machine", 2);
        live.add("streams", new JsonArray());
        live.getAsJsonArray("streams").add(stream);
        program.getAsJsonObject("activityInfo").getAsJsonArray("lives").add(live);
        program.addProperty("machineCount", 2);
    }

    private void dropGuestStream(JsonObject program) {
        program.remove("machineCount");
        JsonObject activity = program.getAsJsonObject("activityInfo");
        if (activity != null) {
            JsonArray lives = activity.getAsJsonArray("lives");
            for (int i = lives.size() - 1; i >= 0; i--) {
                if (lives.get(i).getAsJsonObject().get("machine").getAsInt() == 2) {
                    lives.remove(i);
                }
            }
        }
    }

    /** Chat action 8 of this type to the program's room, from the guest. */
    private void tellRoom(String programId, int type, JsonObject guest) {
        JsonObject message = new JsonObject();
        message.addProperty("action", 8);
        message.addProperty("type", type);
        message.add("uid", guest.get("uid"));
        message.add("nickName", guest.get("nickname"));
        message.add("picture", guest.get("picture"));
        message.addProperty("roomId", programId);
        message.addProperty("date", System.currentTimeMillis());
        server.chat().toRoom(programId, "message", message.toString());
    }

    /** The program's invite; one left waiting longer than "inviteSeconds" has lapsed (4). */
    private JsonObject invite(String programId) {
        JsonObject invite = invites.get(programId);
        if (invite != null && invite.get("status").getAsInt() == 1 && System.currentTimeMillis()
                - invite.get("since").getAsLong() >= config.get("inviteSeconds").getAsLong() * 1000) {
            invite.addProperty("status", 4);
        }
        return invite;
    }

    private JsonElement getDoubleLiveStatus(JsonObject data) {
        synchronized (store) {
            JsonObject invite = invite(CmdApi.text(data, "programId"));
            if (invite == null) {
                return null;
            }
            JsonObject answer = new JsonObject();
            answer.add("doubleLiveStatus", invite.get("status"));
            return answer;
        }
    }

    private JsonElement switchDoubleLiveScreen(JsonObject data) {
        synchronized (store) {
            String programId = CmdApi.text(data, "programId");
            JsonObject invite = invite(programId);
            if (invite == null || invite.get("status").getAsInt() != 6
                    || !invite.get("host").getAsString().equals(CmdApi.text(cmdApi.header.get(), "userid"))) {
                return null;
            }
            tellRoom(programId, 6, cmdApi.find("users", "uid", invite.get("guest").getAsString()));
            JsonObject answer = new JsonObject();
            answer.addProperty("mainScreenStreamId", CmdApi.text(data, "mainScreenStreamId"));
            return answer;
        }
    }

    private JsonElement stopDoubleLive(JsonObject data) {
        synchronized (store) {
            String programId = CmdApi.text(data, "programId");
            JsonObject invite = invite(programId);
            JsonObject program = cmdApi.find("programs", "id", programId);
            if (invite == null || program == null) {
                return null;
            }
            int status = invite.get("status").getAsInt();
            JsonObject guest = cmdApi.find("users", "uid", invite.get("guest").getAsString());
            String option = CmdApi.text(data, "option");
            if (status == 1) {
                JsonObject push = new JsonObject();
                push.addProperty("action", 4);
                push.addProperty("pId", programId);
                push.addProperty("date", System.currentTimeMillis());
                server.chat().pushTo(guest.get("uid").getAsString(), "doubleLiveMessage", push.toString());
            } else if (status == 2 || status == 6) {
                tellRoom(programId, "3".equals(option) ? 7 : 8, guest);
            }
            dropGuestStream(program);
            invite.addProperty("status", 7);
            JsonObject answer = new JsonObject();
            answer.addProperty("doubleLiveStatus", 7);
            return answer;
        }
    }
}
