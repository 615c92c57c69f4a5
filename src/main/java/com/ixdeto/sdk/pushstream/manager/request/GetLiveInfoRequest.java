/*
 * Posts a command to the base URL and parses the JSON reply into a LiveInfo. The parser takes the
 * first non-null element of the "results" array and reads its "data" object. It then maps id,
 * name, description, picture, report flag and nested user fields onto the bean. A missing data
 * object, one carrying an "error" key, or any exception yields null.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.pushstream.manager.bean.LiveInfo;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;
import com.ixdeto.sdk.pushstream.manager.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLiveInfoRequest extends LetvCmdPostRequest {

    private static final String TAG = "GetLiveInfoRequest";
    @Override
    public Object parser(Object data) {
        LiveInfo result = null;
        if(data == null)
            return result;

        try {
            String response = (String)data;
            JSONObject object = null;

            object = new JSONObject(response);
            if(object == null)
                return result;

            JSONArray results = null;
            if(object.has("results"))
                results = object.getJSONArray("results");

            JSONObject json = null;
            if(results != null) {
                // The loop stops at the first non-null entry; later results are ignored.
                for(int i = 0; i<results.length(); i++) {
                    json = results.isNull(i) ? null : (JSONObject)results.get(i);
                    if(json != null)
                        break;
                }
            }

            JSONObject mData = null;
            if(json.has("data")) {
                mData = json.getJSONObject("data");
            }

            if(mData == null)
                return result;

            // The presence of an "error" key alone rejects the data, whatever its value.
            if(mData.has("error"))
                return result;

            result = new LiveInfo();
            result.liveId =  Utils.getString(mData, "id");
            // Nickname, icon and user id all come from the nested "user" object, which
            // Utils.getJSONObject looks up again for each field.
            result.avatarName = Utils.getString(Utils.getJSONObject(mData, "user"), "nickName");
            result.avatarUrl = Utils.getString(Utils.getJSONObject(mData, "user"), "userIcon");
            result.liveDes= Utils.getString(mData, "pDesc");
            result.liveTitle = Utils.getString(mData, "pName");
            result.userId = Utils.getString(Utils.getJSONObject(mData, "user"), "userId");
            result.isReport = Utils.getInt(mData, "isReport");
            result.picture = Utils.getString(mData, "picture");
        } catch (Exception e) {
            // Any exception, including a JSON parse error, drops the partly built bean so callers
            // see null.
            result = null;
            DebugLog.logErr(TAG, e.getMessage());
        }

        return result;
    }

    @Override
    public String getUrl() {
        return LiveConstants.getBaseUrl();
    }
}
