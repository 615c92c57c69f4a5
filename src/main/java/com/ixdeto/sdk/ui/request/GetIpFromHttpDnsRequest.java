/*
 * Parses a plain-text HTTP DNS answer into a LiveIPInfo and takes the request URL from the url
 * request parameter.
 */
package com.ixdeto.sdk.ui.request;

import android.text.TextUtils;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.ui.bean.LiveIPInfo;

import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class GetIpFromHttpDnsRequest extends LetvGetRequest {
	@Override
	public Object parser(Object content)
	{
		LiveIPInfo restBase = new LiveIPInfo();

		// Null or empty content gives an empty LiveIPInfo, never null.
		if ((content == null) || (TextUtils.isEmpty((String)content))) {
			return restBase;
		}
		String ips = (String)content;
		restBase.ips = ips;
		if (ips.contains(";")) {
			int index = ips.indexOf(";");
			String ip = ips.substring(0, index);
			if (InetAddressUtils.isIPv4Address(ip))
				restBase.ip = ip;
		} else if (InetAddressUtils.isIPv4Address(ips)){
			restBase.ip = ips;
		}
		return restBase;
    }

    @Override
	public String getUrl() throws AuthFailureException{
		// Returns null when no url parameter was supplied.
		Map<String, String> paramsMap = getUrlParamsMap();

		if ((paramsMap != null) && (paramsMap.containsKey("url")))
			return this.getUrlParamsMap().get("url");
    	return null;
    }
}
