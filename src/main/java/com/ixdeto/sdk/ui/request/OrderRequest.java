/*
 * Parses a reply into a ReportInfo whose isReport value is the "data" field of the first non-null
 * "results" entry, stored as a string. Any failure is logged and yields null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRequest extends LetvCmdPostRequest {

	private final String TAG = "OrderRequest";
	@Override
	public Object parser(final Object response) {
		ReportInfo reportInfo = null;
		try {
			String str = (String) response;
			JSONObject json = new JSONObject(str);
			if (json == null) {
				return reportInfo;
			}

			JSONArray JsonList = null;
			if (json.has("results")) {
				JsonList = json.getJSONArray("results");
			}

			JSONObject myJson = null;
			if(JsonList !=null){
				for(int i=0; i<JsonList.length(); i++){
					myJson = JsonList.isNull(i) ? null : (JSONObject)JsonList.get(i);
					if(myJson !=null)
						break;
				}
			}
			
			reportInfo = new ReportInfo();
			// There is no has check, so a missing "data" key throws and the caller gets null
			// instead of a default.
			reportInfo.setIsReport(myJson.getString("data"));
			return reportInfo;

		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
		}

		return null;
	}

	@Override
	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
}
