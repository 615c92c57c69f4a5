/*
 * Reads the double-live status code from a command response into a DoubleLiveStatusBean. The first
 * non-null results entry must carry a data object, or the parse yields null. Exceptions are logged
 * and give null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.DoubleLiveStatusBean;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDoubleLiveStatusRequest extends LetvCmdPostRequest {
	private final String TAG = "GetDoubleLiveStatusRequest";

	public GetDoubleLiveStatusRequest() {
	}

	public Object parser(Object response) {
		if (response != null) {

		} else
			return null;
		try {
			DoubleLiveStatusBean restBase = null;
			JSONObject jsonObject = new JSONObject((String) response);
			if (jsonObject == null)
				return null;
			JSONArray JsonList = null;
			if (jsonObject.has("results"))
				JsonList = jsonObject.getJSONArray("results");
			JSONObject myJson = null;
			if (JsonList != null) {
				for (int i = 0; i < JsonList.length(); i++) {
					myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
					if (myJson != null)
						break;
				}
			}
			JSONObject dataJson = null;
			// If results is absent or all null, myJson is null, this call throws, and the catch
			// returns null.
			if (myJson.has("data"))
				dataJson = myJson.getJSONObject("data");
			if (dataJson == null)
				return null;
			restBase = new DoubleLiveStatusBean();

			// The bean is returned even when doubleLiveStatus is absent, leaving liveStatus at its
			// field default, so callers cannot tell a missing status from that default.
			if (dataJson.has("doubleLiveStatus")) {
				restBase.liveStatus = dataJson.getInt("doubleLiveStatus");
			}

			return restBase;
		} catch (Exception e) {
			DebugLog.logErr("GetDoubleLiveStatusRequest", e.getMessage());
			return null;
		}
	}

	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
}
