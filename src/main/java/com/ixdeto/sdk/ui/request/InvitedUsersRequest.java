/*
 * Parses an invite response into an InvitedPersonInfo with two lists of OnLineInvitedPerson
 * entries, the online friends and the viewers. parser takes the first non-null results entry and
 * requires a data object. It then fills each list from its optional array, copying userId,
 * userIcon and nickName when present. Any exception is logged and yields null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.InvitedPersonInfo;
import com.ixdeto.sdk.ui.bean.OnLineInvitedPerson;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitedUsersRequest extends LetvCmdPostRequest {
	private final String TAG = "AppsRequest";

	public InvitedUsersRequest() {
	}

	/**
	 * Returns null for a null response, for missing data, or for any failure; the FixedProgramInfo
	 * built at the start is never returned.
	 */
	public Object parser(Object response) {
		if (response != null) {

		} else
			return null;
		try {
			FixedProgramInfo fixedprogram = new FixedProgramInfo();
			InvitedPersonInfo info = null;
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
			JSONObject dataJson = null;
			// If results is absent or all null, myJson is null, this call throws, and the catch
			// returns null.
			if (myJson.has("data"))
				dataJson = myJson.getJSONObject("data");
			if (dataJson == null)
				return null;
			info = new InvitedPersonInfo();
			// Entries are appended in array order. getJSONObject throws for a null or non-object
			// element, which discards the whole result rather than that one entry.
			if (dataJson.has("onlineFriendList")) {
				JSONArray onlineList = dataJson.getJSONArray("onlineFriendList");
				for (int i = 0; i < onlineList.length(); i++) {
					OnLineInvitedPerson person = new OnLineInvitedPerson();
					JSONObject personObj = onlineList.getJSONObject(i);
					if (personObj.has("userId")) {
						person.userId = personObj.getInt("userId");
					}
					if (personObj.has("userIcon")) {
						person.userIcon = personObj.getString("userIcon");
					}
					if (personObj.has("nickName")) {
						person.nickName = personObj.getString("nickName");
					}
					info.onlineFriendList.add(person);
				}
			}

			// viewerList has the same per-person shape as onlineFriendList and is parsed the same
			// way into the second list.
			if (dataJson.has("viewerList")) {
				JSONArray onlineList = dataJson.getJSONArray("viewerList");
				for (int i = 0; i < onlineList.length(); i++) {
					OnLineInvitedPerson person = new OnLineInvitedPerson();
					JSONObject personObj = onlineList.getJSONObject(i);
					if (personObj.has("userId")) {
						person.userId = personObj.getInt("userId");
					}
					if (personObj.has("userIcon")) {
						person.userIcon = personObj.getString("userIcon");
					}
					if (personObj.has("nickName")) {
						person.nickName = personObj.getString("nickName");
					}
					info.viewerList.add(person);
				}
			}

			// Returned even when neither list key is present, in which case nothing was added to
			// either list.
			return info;
		} catch (Exception e) {
			DebugLog.logErr("AppsRequest", e.getMessage());
			return null;
		}
	}

	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
}
