/*
 * Sends a startup report for the UGC player. reportUGCStartupLog copies the fields of a
 * StartupReportInfo into query parameters, joins them onto the UGC log URL and hands the finished
 * URL to startUpLogRequest. That method wraps the URL in a StartupLogRequest, which reads it back
 * from the url parameter, and runs it with callbacks that only log the outcome. Nothing is
 * returned, so the caller gets no success or failure signal.
 */
package com.ixdeto.sdk.ui.request;

import android.content.Context;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.ui.bean.StartupReportInfo;

import java.util.HashMap;

/**
 * 请求帮助类
 */

public class RequestHelper {

    /**
     * startupReportInfo must be non-null, because every getter is called on it without a check.
     */
    public void reportUGCStartupLog(final Context context, StartupReportInfo startupReportInfo) {
        DebugLog.log("LePlayer","reportUGCStartupLog begin");

        HashMap<String, String> map = new HashMap<>();
        map.put("logType",startupReportInfo.getLogType());
        map.put("appId", startupReportInfo.getAppId());
        map.put("ver", startupReportInfo.getVer());
        map.put("device",startupReportInfo.getDevice());
        map.put("os", startupReportInfo.getOs());
        map.put("nt", startupReportInfo.getNt());
        map.put("deviceid", startupReportInfo.getDeviceid());
        map.put("plat", startupReportInfo.getPlat());
        map.put("cip", startupReportInfo.getCip());
        map.put("userId", startupReportInfo.getUserId());
        map.put("locale",startupReportInfo.getLocale());
        map.put("carrier", startupReportInfo.getCarrier());

        String url = StringUtil.organizeUrl(Constants.getUgcLogUrl(), map);
        DebugLog.log("LePlayer", "reportUGCStartupLog url:" + url);

        startUpLogRequest(context, url);
    }

    public void startUpLogRequest(final Context context, final String url) {
        HashMap<String, String> map = new HashMap<>();
        // The key must be url, because StartupLogRequest.getUrl reads exactly this entry and
        // returns null without it.
        map.put("url",url);

        StartupLogRequest startupLogRequest = new StartupLogRequest();
        startupLogRequest.execute(map, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object data) {
                DebugLog.log("LePlayer", "startUpLogRequest success");
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException e) {

                DebugLog.logErr("LePlayer", "startUpLogRequest failed,errMsg=" + e.getMessage() + ",errCode=" + e.getErrorCode());
            }
        });

    }
}
