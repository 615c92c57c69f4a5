/*
 * Fetches IP text from the IP base URL, which StringUtil.organizeUrl combines with the request's
 * params. The parser turns the plain-text body into a LiveIPInfo that holds the raw text and, when
 * it is valid IPv4, the first address.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import android.text.TextUtils;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.pushstream.manager.bean.LiveIPInfo;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

import org.apache.http.conn.util.InetAddressUtils;

public class GetIpRequest extends LetvGetRequest {

    private static final String TAG = "GetIpRequest";

    @Override
    public Object parser(Object data) {
        LiveIPInfo info = null;
        // A null body gives a null result, and so does an empty string.
        if (data == null)
            return info;

        String response = (String) data;
        DebugLog.log("HttpLiveInfoRequest", response);
        try {
            if (!TextUtils.isEmpty(response)) {
                info = new LiveIPInfo();
                // The raw body is kept even when no valid IPv4 address is found, so ip can be
                // unset while ips is filled.
                info.ips = response;
                if (response.contains(";")) {
                    String result = response.substring(0, response.indexOf(";"));
                    if (InetAddressUtils.isIPv4Address(result))
                        info.ip = result;
                } else {
                    if (InetAddressUtils.isIPv4Address(response))
                        info.ip = response;
                }
            }
        } catch (Exception e) {
            // Any exception inside the try discards the partly filled info, so callers get null.
            info = null;
            DebugLog.logErr(TAG, e.getMessage());
        }
        return info;
    }

    @Override
    public String getUrl() {
        return StringUtil.organizeUrl(LiveConstants.getIPBaseUrl(), getUrlParamsMap());
    }
}
