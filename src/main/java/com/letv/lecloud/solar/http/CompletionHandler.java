/*
 * Completion callback receiving a ResponseInfo and a JSON object response.
 */
package com.letv.lecloud.solar.http;

import org.json.JSONObject;

public interface CompletionHandler {
    void complete(ResponseInfo responseInfo, JSONObject response);
}
