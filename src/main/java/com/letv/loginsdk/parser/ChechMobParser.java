/*
 * Maps the bean object's result field into a ChechMobBean; a missing bean or field gives an empty
 * string.
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.ChechMobBean;

import org.json.JSONObject;

public class ChechMobParser extends LetvMasterParser<ChechMobBean> {

    @Override
    protected ChechMobBean parse(JSONObject data) throws Exception {
        ChechMobBean bean = new ChechMobBean();
        bean.setResult(getBean(data).optString("result"));
        return bean;
    }
}
