/*
 * Parses the reply to the switch-main-screen command of a double stream into a
 * SwitchDoubleLiveBean holding mainScreenStreamId. The value comes from the data object of the
 * first non-null entry in results, and the POST targets the shared UI base URL. Any failure is
 * logged and returns null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.SwitchDoubleLiveBean;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 切换双推流主屏接口
 */

public class SwitchDoubleLiveScreenRequest extends LetvCmdPostRequest {
    private final String TAG = "SwitchDoubleLiveScreenRequest";
    @Override
    public Object parser(Object response) {
        SwitchDoubleLiveBean switchDoubleLiveBean = null;
        try {
            // response.toString() runs first, so a null response throws here and ends as null.
            DebugLog.log("getDoyenInfo","DoyenInfo_response=" + response.toString());
            JSONObject o = new JSONObject((String) response);
            if (o == null) {
                return switchDoubleLiveBean;
            }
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
            if(aJsonObject != null){
                // The bean exists only when mainScreenStreamId is present; data without it returns
                // null, the same as a failure, so callers cannot tell the two apart.
                if (aJsonObject.has("mainScreenStreamId")) {
                    switchDoubleLiveBean = new SwitchDoubleLiveBean();
                    switchDoubleLiveBean.mainScreenStreamId = aJsonObject.getInt("mainScreenStreamId");
                }
            }
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            switchDoubleLiveBean = null;
        }
        return switchDoubleLiveBean;
    }

    @Override
    public String getUrl() {
        return  UIConstants.getBaseUrl();
    }

}
