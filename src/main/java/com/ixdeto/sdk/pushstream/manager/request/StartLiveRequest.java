/*
 * Parses the reply to the program-creation command into a StartLiveInfo and posts to the base URL
 * from LiveConstants. The parser takes the first non-null entry of the "results" array. It reads
 * "result" from that entry and reads the push, room, chat and stream fields from the entry's
 * "data" object. It returns null when the response is null, when that entry has no "data", or when
 * any step throws.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开播请求
 */
public class StartLiveRequest extends LetvCmdPostRequest {
    private final String TAG = "StartLiveRequest";

    /**
     * Each field is copied only when its key is present, so absent keys keep StartLiveInfo's
     * defaults. A key whose value has the wrong type, such as a non-numeric roomId, throws; the
     * catch then turns the whole result into null.
     */
    @Override
    public Object parser(Object response) {
        StartLiveInfo startLiveInfo = null;
        try {
            if (response != null) {
                String strResult = (String) response;
                DebugLog.log(TAG, "StartLiveParser_response=" + strResult);
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject != null) {
                    JSONArray JsonList = null;
                    JSONObject dataJson = null;
                    if (jsonObject.has("results")) {
                        JsonList = jsonObject.getJSONArray("results");
                    }
                    // Keeps the first non-null element. An element that is not a JSON object fails
                    // the cast and ends in the catch.
                    if (JsonList != null) {
                        for (int i = 0; i < JsonList.length(); i++) {
                            dataJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                            if (dataJson != null) {
                                break;
                            }
                        }
                    }
                    JSONObject myJson = null;
                    // If "results" is missing or holds only nulls, dataJson is still null here and
                    // this call throws, so the catch returns null.
                    if (dataJson.has("data")) {
                        myJson = dataJson.getJSONObject("data");
                    }
                    // The info object is created only once "data" exists. A reply that has
                    // "result" but no "data" therefore yields null, not a partial object.
                    if (myJson != null) {
                        startLiveInfo = new StartLiveInfo();
                        if (dataJson.has("result")) {
                            String result = dataJson.getString("result");
                            startLiveInfo.result = result;
                        }
                        if (myJson.has("error")) {
                            String error = myJson.getString("error");
                            startLiveInfo.error = error;
                        }
                        if (myJson.has("pushurl")) {
                            String t_pushurl = myJson.getString("pushurl");
                            startLiveInfo.pushurl = t_pushurl;
                        }
                        if (myJson.has("roomId")) {
                            int roomId = myJson.getInt("roomId");
                            startLiveInfo.roomId = roomId;
                        }
                        if (myJson.has("chatServer")) {
                            String chatServer = myJson.getString("chatServer");
                            startLiveInfo.chatServer = chatServer;
                        }
                        if (myJson.has("activityId")) {
                            String activityId = myJson.getString("activityId");
                            startLiveInfo.activityId = activityId;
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
                        // The "streamId" value is stored in sid, and the cloud user id key is
                        // stored in uid.
                        if (myJson.has("streamId")) {
                            String sid = myJson.getString("streamId");
                            startLiveInfo.sid = sid;
                        }
                        if (myJson.has("letvCloudUserId")) {
                            String uid = myJson.getString("letvCloudUserId");
                            startLiveInfo.uid = uid;
                        }
                        if (myJson.has("sourceType")) {
                            int sourceType = myJson.getInt("sourceType");
                            startLiveInfo.sourceType = sourceType;
                        }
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
        // Uses the same base URL as the other command requests. The command itself travels in the
        // cmd field of the body that RequestHelper builds.
        return LiveConstants.getBaseUrl();
    }
}
