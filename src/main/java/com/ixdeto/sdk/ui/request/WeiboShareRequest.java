/*
 * Parses the reply to the open-authorization share command into a DefaultInfo, posting to the
 * shared UI base URL. If data is an object, its error string is copied; if it is any other value,
 * it is stored as the result; without data, the bean comes back empty. Outer failures, such as a
 * null response or no object in results, return null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.DefaultInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :开放授权
 */
public class WeiboShareRequest extends LetvCmdPostRequest {
    private final String TAG = "WeiboShareRequest";

    @Override
    public Object parser(Object response) {
        DefaultInfo defaultInfoBean = null;
        try {

            DebugLog.log("login","UserCenterOtherInfoParser_response=" + response);
            JSONObject o = new JSONObject((String) response);
            if (o == null) {
                return defaultInfoBean;
            }
            JSONArray JsonList = null;
            if (o.has("results")) {
                JsonList = o.getJSONArray("results");
            }
            JSONObject myJson = null;
            if (JsonList != null) {
                for (int i = 0; i < JsonList.length(); i++) {
                    myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                    if (myJson != null){
                        break;
                    }
                }
            }
            // The bean is created only after the scan, so an empty bean means the reply was valid
            // but carried neither an error nor a non-object data value.
            defaultInfoBean = new DefaultInfo();
            if (myJson.has("data")) {
                try {
                    // getJSONObject throws when data is a string or number, which sends it to the
                    // inner catch instead of failing the whole parse.
                    JSONObject JSON = myJson.getJSONObject("data");
                    if (JSON.has("error")) {
                        defaultInfoBean.setError(JSON.getString("error"));
                    }
                } catch (Exception e) {
                    // data 不是对象时按字符串结果处理
                    defaultInfoBean.setResult(myJson.getString("data"));
                }
            }
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            defaultInfoBean = null;
        }
        return defaultInfoBean;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }

}
