/*
 * Ends an audience double stream and parses the reply into an Integer status, posting to the
 * shared UI base URL. The status is taken from data.doubleLiveStatus in the first non-null object
 * of results. The method returns null when data is missing or parsing fails, and 0 when data
 * exists without doubleLiveStatus.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结束观众双推流信息接口
 */

public class StopDoubleLiveRequest extends LetvCmdPostRequest {
    private final String TAG ="StopDoubleLiveRequest";
    @Override
    public Object parser(Object response) {
        // value stays null on any exception: the catch does not touch it, and it is assigned only
        // after the status has been read.
        Integer value = null;
        try {
            DebugLog.log("getDoyenInfo","DoyenInfo_response=" + response);
            JSONObject o = new JSONObject((String) response);
            if (o != null) {
                JSONArray JsonList = null;
                if (o.has("results")) {
                    JsonList = o.getJSONArray("results");
                }
                JSONObject myJson = null;
                if (JsonList != null) {
                    for (int i = 0; i < JsonList.length(); i++) {
                        myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                        if(myJson != null) {break;}
                    }
                }

                JSONObject aJsonObject = null;
                if (myJson.has("data")) {
                    aJsonObject = myJson.getJSONObject("data");
                }
                if (aJsonObject != null) {
                    // This default applies when the key is absent, so {"data":{}} yields 0 rather
                    // than null.
                    int status = 0;
                    if (aJsonObject.has("doubleLiveStatus")) {
                        status = aJsonObject.getInt("doubleLiveStatus");
                    }
                    value = status;
                }
            }
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
        }
        return value;
    }

    @Override
    public String getUrl() {
        return  UIConstants.getBaseUrl();
    }
}
