/*
 * Posts a command to the base URL and extracts a live status string from the JSON reply. Like the
 * info request, it picks the first non-null entry of "results" and reads its "data" object. It
 * builds a LiveStatusInfo whose status comes from the first element of the "liveInfo" array.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.pushstream.manager.bean.LiveStatusInfo;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLiveStateRequest extends LetvCmdPostRequest {

	private final String TAG = "GetLiveStateRequest";

	@Override
	public Object parser(Object data) {

		LiveStatusInfo result = null;
		if (data == null)
			return result;
		try {

			String response = (String) data;
			DebugLog.log(TAG, "StartLiveParser_response=" + response);
			JSONObject object = null;

			object = new JSONObject(response);
			if (object == null)
				return result;

			JSONArray results = null;
			if (object.has("results"))
				results = object.getJSONArray("results");

			JSONObject json = null;
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					json = results.isNull(i) ? null : (JSONObject) results.get(i);
					if (json != null)
						break;
				}
			}

			JSONObject mData = null;
			if (json.has("data")) {
				mData = json.getJSONObject("data");
			}

			if (mData == null)
				return result;

			if (mData != null) {
				// A LiveStatusInfo is returned whenever data exists, so status stays unset when
				// liveInfo or its status key is absent.
				result = new LiveStatusInfo();

				if (mData.has("liveInfo")) {
					JSONArray mLiveInfos = mData.getJSONArray("liveInfo");
					if (mLiveInfos != null && mLiveInfos.length() > 0) {
						// Only index 0 is read; further liveInfo entries are ignored.
						JSONObject mLiveInfo = mLiveInfos.getJSONObject(0);
						if (mLiveInfo != null) {
							if (mLiveInfo.has("status")) {
								result.status = mLiveInfo.getString("status");
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Any exception discards the result, so callers receive null.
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
