/*
 * Reads status from the top level and url from the bean object; a reply without bean yields an
 * empty url rather than an error.
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.AgreementBean;

import org.json.JSONObject;

public class AgreementParser extends LetvMasterParser<AgreementBean> {

    @Override
    protected AgreementBean parse(JSONObject data) throws Exception {
        AgreementBean bean = new AgreementBean();
        bean.setStatus(data.optInt("status"));
        bean.setUrl(getBean(data).optString("url"));
        return bean;
    }
}
