/*
 * Reads status, errorCode and message from the top level of the reply, not from bean. status is
 * read as a string, so a numeric 1 becomes "1".
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.ClientSendCodeBean;

import org.json.JSONObject;

public class ClientSendCodeParser extends LetvMasterParser<ClientSendCodeBean> {

    @Override
    protected ClientSendCodeBean parse(JSONObject data) throws Exception {
        ClientSendCodeBean bean = new ClientSendCodeBean();
        bean.setStatus(data.optString("status"));
        bean.setErrorCode(data.optInt("errorCode"));
        bean.setMessage(data.optString("message"));
        return bean;
    }
}
