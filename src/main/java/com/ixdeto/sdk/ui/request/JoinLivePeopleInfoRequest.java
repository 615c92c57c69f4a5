/*
 * Parses a reply to an online-audience request into an OnLineUserInfoV2 that holds a user count
 * and a list of users. It unwraps the reply's "results" array and takes its first non-null entry.
 * It then reads that entry's "data" object and copies "userCount" and each "userList" element
 * across. Any exception is logged under TAG and yields null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.OnLineUserInfoV2;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinLivePeopleInfoRequest extends LetvCmdPostRequest {

	private final String TAG = "JoinLivePeopleInfoRequest";
	@Override
	public Object parser(final Object response) {
		OnLineUserInfoV2 userInfo = null;

		if (response == null) {
			return userInfo;
		}

		try {
			String str = (String) response;
			JSONObject json = new JSONObject(str);
			if (json == null) {
				return userInfo;
			}
			JSONArray JsonList = null;
			if (json.has("results")) {
				JsonList = json.getJSONArray("results");
			}

			JSONObject myJson = null;
			if(JsonList !=null){
				// The first non-null element wins, so results [null, {...}] selects index 1. An
				// empty or all-null array leaves myJson null, so the lookup below throws and the
				// catch returns null.
				for(int i=0; i<JsonList.length(); i++){
					myJson = JsonList.isNull(i) ? null : (JSONObject)JsonList.get(i);
					if(myJson !=null)
						break;
				}
			}

			JSONObject data = null;
			if (myJson.has("data")) {
				data = myJson.getJSONObject("data");
			}

			// A reply without a "data" object gets null, not an empty bean.
			if (data == null) {
				return userInfo;
			}

			userInfo = new OnLineUserInfoV2();
			if(data.has("userCount"))
				userInfo.userCount = data.getInt("userCount");
			// Without "userList" the bean carries only userCount. Every list element must be a
			// JSON object, or the whole parse ends in the catch.
			if (data.has("userList")) {
				JSONArray dataArray = data.getJSONArray("userList");
				if (dataArray == null) {
					return userInfo;
				}
				int len = dataArray.length();
				OnlineUserInfo<OnlineUserInfo.OnlineUser> list = new OnlineUserInfo<OnlineUserInfo.OnlineUser>();
				for (int i = 0; i < len; i++) {
					OnlineUserInfo.OnlineUser onlineUser = new OnlineUserInfo.OnlineUser();
					JSONObject json1 = dataArray.getJSONObject(i);
					if (json1.has("data")) {
						onlineUser.setData(json1.getString("data"));
					}

					if (json1.has("nickName")) {
						onlineUser.setNickName(json1.getString("nickName"));
					}

					if (json1.has("uid")) {
						onlineUser.setUid(json1.getString("uid"));
					}
					if (json1.has("picture")) {
						onlineUser.setAvatarUrl(json1.getString("picture"));
					}
					list.add(onlineUser);
				}
				userInfo.userInfo = list;
				return userInfo;
			}
			return userInfo;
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
