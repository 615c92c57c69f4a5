/*
 * A GET request whose full URL is taken from the "url" entry of its parameter map, and whose
 * parser returns the raw response unchanged. It returns no URL if that entry is missing.
 */
package com.ixdeto.sdk.player.manager.request;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;

import java.util.Map;

public class PlayLogRequest extends LetvGetRequest {
  
	@Override
	public Object parser(Object o) {
		if(o == null) {
			return null;
		}
		return o;
	}

	@Override
	public String getUrl() throws AuthFailureException {
		Map<String, String> params = getUrlParamsMap();
		if(params != null && params.containsKey("url")) {
			return getUrlParamsMap().get("url");
		}

		return null;
	}
}
