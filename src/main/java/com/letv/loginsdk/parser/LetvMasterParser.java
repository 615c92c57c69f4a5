/*
 * Template for reply parsers: initialParse turns the body into a JSONObject and hands it to the
 * subclass's parse, and getBean gives subclasses the nested bean object.
 */
package com.letv.loginsdk.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据解析基类. 返回格式: {"status":1, "errorCode":0, "message":"", "bean":{...}}
 */
public abstract class LetvMasterParser<T> {

    public T initialParse(String data) throws Exception {
        return parse(getData(data));
    }

    /**
     * Throws JSONException when the body is not a JSON object, which VolleyRequest turns into
     * RESULT_ERROR.
     */
    protected JSONObject getData(String data) throws Exception {
        return new JSONObject(data);
    }

    protected abstract T parse(JSONObject data) throws Exception;

    protected JSONArray getJSONArray(JSONObject data, String name) throws JSONException {
        return data.getJSONArray(name);
    }

    /** 返回 bean 对象, 没有时返回空对象 */
    protected JSONObject getBean(JSONObject data) {
        JSONObject bean = data.optJSONObject("bean");
        return bean == null ? new JSONObject() : bean;
    }
}
