/*
 * Builds a UserBean from the top-level status, errorCode and message plus the user fields nested
 * in bean.
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.UserBean;

import org.json.JSONObject;

public class UserBeanParser extends LetvMasterParser<UserBean> {

    @Override
    protected UserBean parse(JSONObject data) throws Exception {
        UserBean userBean = new UserBean();
        // optInt gives 0 when status is missing.
        userBean.setStatus(data.optInt("status"));
        userBean.setErrorCode(data.optInt("errorCode"));
        userBean.setMessage(data.optString("message"));
        JSONObject bean = getBean(data);
        userBean.setUid(bean.optString("uid"));
        // The JSON key is lower-case "ssotk", while the bean property is ssoTK.
        userBean.setSsoTK(bean.optString("ssotk"));
        userBean.setNickname(bean.optString("nickname"));
        userBean.setPicture(bean.optString("picture"));
        return userBean;
    }
}
