/*
 * Upload result callback taking the same ResponseInfo and JSONObject arguments as
 * CompletionHandler.
 */
package com.letv.lecloud.solar.upload;

import com.letv.lecloud.solar.http.ResponseInfo;

import org.json.JSONObject;

public interface UpResponseHandler {
    void onResponse(ResponseInfo responseInfo, JSONObject response);
}
