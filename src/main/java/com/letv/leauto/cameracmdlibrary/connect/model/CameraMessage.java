/*
 * Keeps a JSONObject that has msg_id from construction onward; put adds further keys. toJson turns
 * the keys present at that moment into the line that RemoteCamHelper writes. RemoteCamHelper uses
 * the id and the callback to match the reply.
 */
package com.letv.leauto.cameracmdlibrary.connect.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command to the camera: its id and its keys, sent as one JSON object; the reply goes to the
 * callback.
 */
public class CameraMessage {

    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_PARAM = "param";

    private final int mMsgId;
    private final CameraMessageCallback mCallback;
    private final JSONObject mJson = new JSONObject();

    public CameraMessage(int msgId, CameraMessageCallback callback) {
        mMsgId = msgId;
        mCallback = callback;
        put(KEY_MSG_ID, msgId);
    }

    public void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            // JSONObject rejects, for example, NaN or infinite numbers; the key is named in the
            // unchecked exception.
            throw new IllegalArgumentException(key, e);
        }
    }

    public void putParam(String param) {
        put(KEY_PARAM, param);
    }

    public int getMsgId() {
        return mMsgId;
    }

    public CameraMessageCallback getCallback() {
        return mCallback;
    }

    public String toJson() {
        return mJson.toString();
    }
}
