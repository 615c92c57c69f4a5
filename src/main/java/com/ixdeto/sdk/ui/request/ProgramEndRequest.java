/*
 * Turns the JSON reply of the live-end info command into a ProgramEndInfo, and getUrl points the
 * POST at the shared UI base URL. The parser takes the first non-null object in the results array
 * and reads its data object. An error string there replaces all statistics; otherwise each counter
 * that is present is copied. Any parse failure is logged and yields null, so callers get either a
 * filled bean or null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ProgramEndInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播完结信息接口
 */

public class ProgramEndRequest extends LetvCmdPostRequest {
    private final String TAG = "ProgramEndRequest";

    @Override
    public Object parser(Object response) {
        ProgramEndInfo programEndInfo = null;
        // A null response returns null before any parsing; a non-String response fails the cast
        // below and also ends as null.
        if (response == null) {
            return programEndInfo;
        }

        try {
            JSONObject o = new JSONObject((String) response);
            programEndInfo = new ProgramEndInfo();
            if (o != null) {
                JSONArray JsonList = null;
                if (o.has("results")) {
                    JsonList = o.getJSONArray("results");
                }
                JSONObject myJson = null;
                if (JsonList != null) {
                    // Skips JSON nulls, so results [null, {...}] picks the second element; with no
                    // usable element myJson stays null and the has call below throws into the
                    // catch.
                    for (int i = 0; i < JsonList.length(); i++) {
                        myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                        if (myJson != null) {
                            break;
                        }
                    }
                }

                JSONObject dataJson = null;
                if (myJson.has("data")) {
                    dataJson = myJson.getJSONObject("data");
                }

                // A missing data key returns an empty bean rather than null.
                if (dataJson != null) {
                    // 错误
                    if (dataJson.has("error")) {
                        // The error and the statistics are exclusive: when error is present no
                        // counters are read, even if the server sent them.
                        programEndInfo.setError(dataJson.getString("error"));
                    } else{
                        // 评论数
                        if (dataJson.has("comments")) {
                            // getInt throws on a non-numeric value, which discards the whole bean
                            // and not only this field.
                            programEndInfo.setCommentsNum(dataJson.getInt("comments"));
                        }
                        // 直播总时长
                        if (dataJson.has("duration")) {
                            programEndInfo.setDuration(dataJson.getString("duration"));
                        }
                        // 喜欢数量
                        if (dataJson.has("like")) {
                            programEndInfo.setLikeNums(dataJson.getInt("like"));
                        }
                        // 观看人数
                        if (dataJson.has("viewers")) {
                            programEndInfo.setViewersNum(dataJson.getInt("viewers"));
                        }
                        // 分享url
                        if (dataJson.has("shareUrl")) {
                            programEndInfo.setShareUrl(dataJson.getString("shareUrl"));
                        }

                        // 回放观看总次数
                        if (dataJson.has("watchCount")) {
                            programEndInfo.setWatchCount(dataJson.getInt("watchCount"));
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            // Dropping the partly filled bean means callers never receive half-parsed data.
            programEndInfo = null;
        }
        return programEndInfo;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }
}
