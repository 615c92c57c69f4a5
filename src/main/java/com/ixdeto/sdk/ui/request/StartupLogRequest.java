/*
 * GET request used by RequestHelper for startup reports: the full URL travels in the params map
 * under url, and the parser returns the raw reply.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;

import java.util.Map;

/**
 * 启动上报请求
 */

public class StartupLogRequest extends LetvGetRequest {

    @Override
    public Object parser(Object response) {
        return response == null ? null : response;
    }


    @Override
    public String getUrl() throws AuthFailureException {
        Map<String, String> map = getUrlParamsMap();
        // A map without url yields a null URL.
        if(map != null && map.containsKey("url")){
            return getUrlParamsMap().get("url");
        }
        return null;
    }
}
