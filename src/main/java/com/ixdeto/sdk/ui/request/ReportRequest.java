/*
 * Parses the reply to the report command into a ReportInfo and posts to the shared UI base URL.
 * The report flag is the data field of the first non-null object in results. Failures, including a
 * null response, are logged and return null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 举报信息接口
 */

public class ReportRequest extends LetvCmdPostRequest {
    private final String TAG = "ReportRequest";

    @Override
    public Object parser(Object response) {
        ReportInfo reportInfo = null;

        try {
            JSONObject o = new JSONObject((String) response);
            if (o == null) {
                return reportInfo;
            }
            JSONArray JsonList = null;
            if (o.has("results")) {
                JsonList = o.getJSONArray("results");
            }
            JSONObject myJson = null;
            if (JsonList != null) {
                // Skips JSON nulls in results; if none is an object, myJson stays null and reading
                // data below throws into the catch.
                for (int i = 0; i < JsonList.length(); i++) {
                    myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                    if (myJson != null) {
                        break;
                    }
                }
            }
            reportInfo = new ReportInfo();
            // data is required: when it is absent, getString throws and no ReportInfo is returned.
            reportInfo.setIsReport(myJson.getString("data"));
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            reportInfo = null;
        }
        return reportInfo;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }
}
