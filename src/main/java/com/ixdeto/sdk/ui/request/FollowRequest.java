/*
 * Parses a follow-list response into a FollowInfoList. parser takes the first non-null object in
 * results and reads its data array. It turns each element into a FollowInfo and adds them in array
 * order. A null response or any thrown exception gives null, while a missing or malformed data
 * array gives an empty list.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.FollowInfo;
import com.ixdeto.sdk.ui.bean.FollowInfoList;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowRequest extends LetvCmdPostRequest {
	private final String TAG = "FollowRequest";

	public FollowRequest() {
	}

	/**
	 * Returns null for a null response, for results absent or all null (the has call on a null
	 * myJson throws), or for any element that fails to parse.
	 */
	public Object parser(Object response) {
		if (response != null) {

		} else
			return null;
		try {
			FollowInfoList follist = null;
			JSONObject jsonObject = new JSONObject((String) response);
			if (jsonObject == null)
				return null;
			JSONArray JsonList = null;
			if(jsonObject.has("results"))
				JsonList = jsonObject.getJSONArray("results");
			JSONObject myJson = null;
			if (JsonList != null) {
				for (int i = 0; i < JsonList.length(); i++) {
					myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
					if (myJson != null)
						break;
				}
			}
			follist = new FollowInfoList();
			JSONArray dataList = null;
			// This inner catch swallows a data value that is not an array: the trace is printed,
			// dataList stays null, and the method returns an empty list instead of null.
			if (myJson.has("data")) {
				try {
					dataList = myJson.getJSONArray("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (dataList != null) {
				for (int i = 0; i < dataList.length(); i++) {
					// Each element is cast to JSONObject, so a null or non-object entry throws and
					// drops the whole list through the outer catch.
					JSONObject dataJson = (JSONObject) dataList.get(i);

					FollowInfo fixedprogram = new FollowInfo();
					if (dataJson.has("userIcon")) {
						String userIcon = dataJson.getString("userIcon");
						fixedprogram.setUserIcon(userIcon);
					}
					if (dataJson.has("nickName")) {
						String nickName = dataJson.getString("nickName");
						fixedprogram.setNickName(nickName);
					}
					if (dataJson.has("role")) {
						int role = dataJson.getInt("role");
						fixedprogram.setRole(role);
					}
					if (dataJson.has("status")) {
						int status = dataJson.getInt("status");
						fixedprogram.setStatus(status);
					}
					if (dataJson.has("userId")) {
						int userId = dataJson.getInt("userId");
						fixedprogram.setUserId(userId);
					}
					if (dataJson.has("userIcon")) {
						String userIcon = dataJson.getString("userIcon");
						fixedprogram.setUserIcon(userIcon);
					}
					if (dataJson.has("introduce")) {
						String introduce = dataJson.getString("introduce");
						// Only introduce is trimmed; the other strings are stored exactly as
						// received.
						fixedprogram.setIntroduce(introduce.trim());
					}
					follist.add(fixedprogram);
				}
			}

			return follist;
		} catch (Exception e) {
			DebugLog.logErr("FollowRequest", e.getMessage());
			return null;
		}
	}

	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
}
