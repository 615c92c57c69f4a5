/*
 * Parses the reply to the scheduled-program start command into a StartLiveInfo and posts to the
 * same base URL as StartLiveRequest. Like that parser, it uses the first non-null entry of
 * "results". The difference is that the info object is created before parsing begins, so a reply
 * with no "data" still returns an object that carries only "result". Any exception during parsing
 * turns the result into null.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开始预约直播
 */
public class StartPushLiveRequest extends LetvCmdPostRequest {
    private final String TAG = "StartPushLiveRequest";

    @Override
    public Object parser(Object response) {
        StartLiveInfo startLiveInfo = null;
        try {
            // Created up front, so fields stay at their defaults when the reply lacks them. Only a
            // thrown exception clears it back to null.
            startLiveInfo = new StartLiveInfo();
            DebugLog.log("startLive", "StartLiveParser_response=" + response);
            // Text that is not a JSON object throws here and ends in the catch with a null result.
            JSONObject jsonObject = new JSONObject((String) response);
            if (jsonObject != null) {
                JSONArray JsonList = null;
                JSONObject dataJson = null;
                if (jsonObject.has("results")) {
                    JsonList = jsonObject.getJSONArray("results");
                }
                if (JsonList != null) {
                    for (int i = 0; i < JsonList.length(); i++) {
                        // Keeps the first non-null element. A non-object element fails the cast
                        // and ends in the catch.
                        dataJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                        if (dataJson != null) {
                            break;
                        }
                    }
                }
                // If "results" was missing or held only nulls, dataJson is null and this call
                // throws, giving null overall. Otherwise "result" is read even when "data" is
                // absent.
                if (dataJson.has("result")) {
                    String result = dataJson.getString("result");
                    startLiveInfo.result = result;
                }
                JSONObject myJson = null;
                if (dataJson.has("data")) {
                    myJson = dataJson.getJSONObject("data");
                }
                // Same field mapping as StartLiveRequest: "streamId" goes to sid, the cloud user
                // id key goes to uid, and roomId is read as an int. A value of the wrong type
                // throws and discards the whole object.
                if (myJson != null) {
                    if (myJson.has("error")) {
                        String t_error = myJson.getString("error");
                        startLiveInfo.error = t_error;
                    }
                    if (myJson.has("pushurl")) {
                        String t_pushurl = myJson.getString("pushurl");
                        startLiveInfo.pushurl = t_pushurl;
                    }
                    if (myJson.has("roomId")) {
                        int t_roomId = myJson.getInt("roomId");
                        startLiveInfo.roomId = t_roomId;
                    }
                    if (myJson.has("sourceType")) {
                        int sourceType = myJson.getInt("sourceType");
                        startLiveInfo.sourceType = sourceType;
                    }
                    if (myJson.has("chatServer")) {
                        String t_chatServer = myJson.getString("chatServer");
                        startLiveInfo.chatServer = t_chatServer;
                    }
                    if (myJson.has("activityId")) {
                        String t_activityId = myJson.getString("activityId");
                        startLiveInfo.activityId = t_activityId;
                    }
                    if (myJson.has("streamId")) {
                        String t_sid = myJson.getString("streamId");
                        startLiveInfo.sid = t_sid;
                    }
                    if (myJson.has("letvCloudUserId")) {
                        String t_uid = myJson.getString("letvCloudUserId");
                        startLiveInfo.uid = t_uid;
                    }

                    if (myJson.has("likeIconUrl")) {
                        String likeIconUrl = myJson.getString("likeIconUrl");
                        startLiveInfo.likeIconUrl = likeIconUrl;
                    }
                    if (myJson.has("likeIconMd5")) {
                        String likeIconMd5 = myJson.getString("likeIconMd5");
                        startLiveInfo.likeIconMd5 = likeIconMd5;
                    }
                    if (myJson.has("streamId1")) {
                        String streamId1 = myJson.getString("streamId1");
                        startLiveInfo.streamId1 = streamId1;
                    }
                    if (myJson.has("streamId2")) {
                        String streamId2 = myJson.getString("streamId2");
                        startLiveInfo.streamId2 = streamId2;
                    }
                    if (myJson.has("sourceType")) {
                        int sourceType = myJson.getInt("sourceType");
                        startLiveInfo.sourceType = sourceType;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            startLiveInfo = null;
        }
        return startLiveInfo;
    }

    @Override
    public String getUrl() {
        // Uses the same base URL as StartLiveRequest; the cmd in the request body selects the
        // scheduled-start command.
        return LiveConstants.getBaseUrl();
    }
}
