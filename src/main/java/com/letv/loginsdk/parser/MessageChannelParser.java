/*
 * Copies reg from the reply's bean object; a missing bean or key leaves reg as an empty string.
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.MessageChannelBean;

import org.json.JSONObject;

public class MessageChannelParser extends LetvMasterParser<MessageChannelBean> {

    @Override
    protected MessageChannelBean parse(JSONObject data) throws Exception {
        MessageChannelBean bean = new MessageChannelBean();
        bean.setReg(getBean(data).optString("reg"));
        return bean;
    }
}
