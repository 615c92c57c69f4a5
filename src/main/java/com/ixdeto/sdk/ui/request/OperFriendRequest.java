/*
 * Parses the reply to a friend operation into an OperFriendInfo that carries only a status code.
 * It takes the first non-null "results" entry, reads its "data" object and copies "status", with 0
 * as the default when the key is absent. Any exception is logged and yields null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.OperFriendInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperFriendRequest extends LetvCmdPostRequest {

	private final String TAG = "OperFriendRequest";

	@Override
	public Object parser(final Object response) {
		OperFriendInfo operRes = null;

		try {
			DebugLog.log("login", "OperFriendsParser_response=" + response);
			String str = (String) response;
			JSONObject json = new JSONObject(str);
			if (json == null) {
				return operRes;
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
			
			operRes = new OperFriendInfo();
			
			JSONObject dataObject = null;
			// Without a "data" key, dataObject stays null and the status check throws, so the
			// caller gets null rather than status 0.
			if (myJson.has("data")) {
				dataObject = myJson.getJSONObject("data");
			}
			int status = 0;
			
			if (dataObject.has("status")) {
				status = dataObject.getInt("status");

			}
			operRes.setStatus(status);
			return operRes;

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
