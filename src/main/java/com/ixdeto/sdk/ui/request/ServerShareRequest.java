/*
 * Parses the reply to the server-side share command into a DefaultInfo and posts to the shared UI
 * base URL. The bean carries the result field of the first non-null object in results. That field
 * is read directly from the object, not from a data child.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.DefaultInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器端分享
 */

public class ServerShareRequest extends LetvCmdPostRequest {
    private final String TAG = "ServerShareRequest";

    @Override
    public Object parser(Object response) {
        DefaultInfo defaultInfo = null;
        try {
            DebugLog.log("login","UserCenterOtherInfoParser_response=" + response);
            JSONObject o = new JSONObject((String) response);
             if (o == null) {
                 return defaultInfo;
             }
             JSONArray JsonList = null;
             if(o.has("results")){
                 JsonList = o.getJSONArray("results");
             }
             JSONObject myJson = null;
             // The bean is created before the scan, but any exception below resets it to null, so
             // callers get either a result or null.
             defaultInfo = new DefaultInfo();
             if (JsonList != null) {
                 for (int i = 0; i < JsonList.length(); i++) {
                     myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                      if(myJson != null) 
                      {
                          break;
                      }
                 }  
             }
             // Throws into the catch when results is missing, holds no objects, or the object
             // lacks result.
             defaultInfo.setResult(myJson.getString("result"));
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            defaultInfo = null;
        }
        return defaultInfo;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }
}
