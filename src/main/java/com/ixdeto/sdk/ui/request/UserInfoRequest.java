/*
 * Parses a user profile reply into a UserInfo, posting to the shared UI base URL. The values come
 * from the data object of the first non-null entry in results. The profile fields (icon, nickname,
 * introduction, role, userId) come from data.user when present, while the counters and status
 * always come from data itself. A null response, missing data or any parse error yields null, and
 * absent keys just leave fields unset.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoRequest extends LetvCmdPostRequest {
    private final String TAG = "UserInfoRequest";

    @Override
    public Object parser(Object response) {
        UserInfo userInfo = null;

        // Returning before the cast means a null reply never reaches the parser.
        if (response == null) {
            return userInfo;
        }

        try {
            JSONObject o = new JSONObject((String) response);

            if (o == null) {
                return userInfo;
            }
            JSONArray JsonList = null;
            if (o.has("results")) {
                JsonList = o.getJSONArray("results");
            }
            JSONObject myJson = null;
            if (JsonList != null) {
                for (int i = 0; i < JsonList.length(); i++) {
                    myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                    if (myJson != null) {
                        break;
                    }
                }
            }

            JSONObject data = null;
            // 没有 user 节点时从 data 节点本身读取用户字段
            JSONObject userJson = null;
            // Missing data leaves userInfo null, so callers cannot tell it apart from a failed
            // parse.
            if (myJson.has("data")) {
                data = myJson.getJSONObject("data");
            }
            if (data != null) {
                userInfo = new UserInfo();
                userJson = data;
                // For example, {"data":{"user":{"nickName":"a"},"likeNum":3}} gives userName a and
                // likeNum 3, while {"data":{"nickName":"a"}} reads the name from data.
                if (data.has("user")) {
                    // A user value that is not an object throws and discards the whole result.
                    userJson = data.getJSONObject("user");
                }
                // 头像
                if (userJson.has("userIcon")) {
                    userInfo.setUserIconUrl(userJson.getString("userIcon"));
                }
                // 呢称
                if (userJson.has("nickName")) {
                    userInfo.setUserName(userJson.getString("nickName"));
                }
                // 个人描述
                if (userJson.has("introduce")) {
                    userInfo.setDescription(userJson.getString("introduce"));
                }
                // 获得的喜欢数量
                if (data.has("likeNum")) {
                    // Counters are read with getInt, so a non-numeric value fails the whole parse.
                    userInfo.setLikeNum(data.getInt("likeNum"));
                }
                // 关注数
                if (data.has("following")) {
                    userInfo.setFollowing(data.getInt("following"));
                }
                // 被多少人关注
                if (data.has("follower")) {
                    userInfo.setFollowers(data.getInt("follower"));
                }

                // 广播数
                if (data.has("broadcast")) {
                    userInfo.setBroadcasts(data.getInt("broadcast"));
                }
                // 角色
                if (userJson.has("role")) {
                    userInfo.setRole(userJson.getString("role"));
                }
                // status is read from data, not from the user object.
                if (data.has("status")) {
                    userInfo.setStatus(data.getString("status"));
                }

                // userId
                if (userJson.has("userId")) {
                    userInfo.setUserId(userJson.getString("userId"));
                }
            }
        } catch (Exception e) {
            DebugLog.logErr(TAG, e.getMessage());
            userInfo = null;
        }
        return userInfo;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }


}
