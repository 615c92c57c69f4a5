/*
 * Sends a GET to a caller-supplied address. getUrl returns the "url" entry of the params map, or
 * null when that entry is absent. parser hands the response back unchanged.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;

import java.util.Map;

public class PushIngLogRequest extends LetvGetRequest {

    @Override
    public Object parser(Object response) {
        return (response == null) ? null : response;
    }

    @Override
    public String getUrl() throws AuthFailureException {

        String result = null;
        Map<String, String>  map=getUrlParamsMap();
        if(map != null && map.containsKey("url")) {
            result = getUrlParamsMap().get("url");
        }
        return result;
    }
}
