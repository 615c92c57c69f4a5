/*
 * Reports push information by GET to the report base URL, combined with the request's params
 * through StringUtil.organizeUrl. The reply is ignored, since parser always returns null.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

public class ReportPushInfoRequest extends LetvGetRequest {
    public static final String TAG = "ReportPushInfoRequest";

    public ReportPushInfoRequest() {
    }

    @Override
    public String getUrl() {
        return StringUtil.organizeUrl(LiveConstants.getReportBaseUrl(), getUrlParamsMap());
    }

    @Override
    public Object parser(Object response) {
        return null;
    }
}
