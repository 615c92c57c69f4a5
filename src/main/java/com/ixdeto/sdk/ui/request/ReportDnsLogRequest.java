/*
 * GET request whose target URL the caller supplies in the params map under the key url; the reply
 * is passed on unparsed.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;

import java.util.Map;

/**
 * http dns 日志上报
 */

public class ReportDnsLogRequest extends LetvGetRequest {

    @Override
    public Object parser(Object response) {
        return response == null ? null : response;
    }

    @Override
    public String getUrl() throws AuthFailureException {
        Map<String, String> map = getUrlParamsMap();
        // Without a url entry, getUrl returns null.
        if(map != null && map.containsKey("url")){
            return getUrlParamsMap().get("url");
        }
        return null;
    }

}
