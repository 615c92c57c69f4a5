/*
 * Turns a plain-text HTTP DNS reply into a LiveIPInfo carrying one IPv4 address. It also builds
 * the GET URL from the request's parameter map, which RequestHelper.requestLiveIpInfo fills with
 * the "dn" domain.
 */
package com.ixdeto.sdk.player.manager.request;

import android.text.TextUtils;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.player.manager.bean.LiveIPInfo;

import org.apache.http.conn.util.InetAddressUtils;

public class GetIpRequest extends LetvGetRequest {
	private static final String TAG = "GetIpRequest";

	@Override
	public Object parser(Object response) {
		LiveIPInfo liveIpInfo = null;
		if (response == null) {
			return null;
		}
		String responseStr = (String) response;
		DebugLog.log("HttpLiveInfoRequest", responseStr);

		try {
			if (!TextUtils.isEmpty(responseStr)) {
				// An empty reply skips this branch and returns null. Any non-empty reply returns a
				// LiveIPInfo, even one whose ip stays unset.
				liveIpInfo = new LiveIPInfo();
				if (responseStr.contains(";")) {
					// Only the first entry of a ";"-separated list is taken
					String strArray = responseStr.substring(0, responseStr.indexOf(";"));
					if (InetAddressUtils.isIPv4Address(strArray)) {
						liveIpInfo.ip = strArray;
					}
				}else {
					if (InetAddressUtils.isIPv4Address(responseStr)) {
						liveIpInfo.ip = responseStr;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
			liveIpInfo = null;
		}
		return liveIpInfo;
	}


	@Override
	public String getUrl() {
		// The query string comes from getUrlParamsMap(), so the "dn" entry added by the caller
		// ends up in this URL.
		return StringUtil.organizeUrl("http://hdns.lecloud.com/d", getUrlParamsMap());
	}

}
