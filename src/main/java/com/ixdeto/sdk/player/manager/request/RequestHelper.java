/*
 * Issues the player's network calls: the program-detail fetch, the HTTP DNS IP lookup, the
 * behaviour-data upload and playback log reports. Program details go through LiveInfoRequest and
 * reach InternalRequestCallback as either a parsed LiveInfo plus the raw string, or an error
 * message and code. A log report is turned into a full URL and sent by PlayLogRequest. Either
 * outcome then starts RequestTask on Constants.executor, which updates a ";"-joined "fault" list
 * in the "LePlayLog" properties file. Failed URLs are added to the front of that list. A success
 * removes its URL and, for a fresh report, resends the first queued URL once.
 */
package com.ixdeto.sdk.player.manager.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.LetvBaseRequest;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.player.manager.Interface.InternalRequestCallback;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.bean.PlayerReportInfo;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.player.manager.util.HomeJsonFileUtil;
import com.ixdeto.sdk.player.manager.util.Util;
import com.ixdeto.sdk.player.util.DebugLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHelper {
	/**
     * @Description 直播间详情请求
     */
    public void requestLiveInfo(String programId, Object cmdHeader, final InternalRequestCallback callback) {
        // The header is serialized for logging before the null check, so a null header logs as
        // "null".
        DebugLog.log("LePlayer", "--->request cmdHeader=" + new Gson().toJson(cmdHeader));
        DebugLog.log("LePlayer", "--->request programId=" + programId);

        // The header is checked before the id. Each check reports its own error code and returns
        // early, and with a null callback a bad input is dropped silently.
        if(cmdHeader == null) {
            if(callback != null) {
                callback.onRequestError("cmdHeader is null", Constants.ERROR_CMD_DATA_IS_NULL);
            }
            return;
        }

        if(programId == null) {
            if(callback != null) {
                callback.onRequestError("liveId no value", Constants.ERROR_LIVEID_NO_VALUE);
            }
            return;
        }


        final long begin = System.currentTimeMillis();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", programId + "");

        DebugLog.log("LePlayer", "--->requestLiveInfo begin");
        final LiveInfoRequest request = new LiveInfoRequest();
        // Util.getCmdData wraps the "id" parameter and the header into the command named
        // "programDetail", which LiveInfoRequest posts to the base URL.
        request.execute(Util.getCmdData(paramsMap, cmdHeader, "programDetail"), null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object response) {
                DebugLog.log("LePlayer", "--->requestLiveInfo success,response=" + response);
                // A transport success can still carry no body, so that case is reported under its
                // own error code.
                if(response == null) {
                    if(callback != null) {
                        callback.onRequestError("response of requestLiveInfo is null", Constants.ERROR_RESPONSE_SOURCE_IS_NULL);
                    }
                    return;
                }
                // The parsed bean is passed on together with the raw response string, so the
                // callback gets both.
                LiveInfo liveInfo = (LiveInfo) request.parser(response);
                if(liveInfo == null) {
                    if(callback != null) {
                        callback.onRequestError("liveInfo is null", Constants.ERROR_LIVE_INFO_IS_NULL);
                    }
                    return;
                }
                if(callback != null) {
                    callback.onRequestSuccess(liveInfo, (String) response);
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException error) {
                DebugLog.log("LePlayer", "--->requestLiveInfo error:errMsg" + error.getMessage() + ",errCode=" + error.getErrorCode());
                DebugLog.logErr("LePlayer", error.getMessage());
                if(callback != null) {
                    // Transport failures are forwarded using the HttpException's own message and
                    // code, not a Constants code.
                    callback.onRequestError(error.getMessage(), error.getErrorCode());
                }
            }
        });
    }

    /**
     * reportInfo must be non-null, since it is read right away. The report is sent as a single GET
     * URL whose query holds every field below.
     */
    public void reportUGCPlayerLog(final Context context, PlayerReportInfo reportInfo) {
        DebugLog.log("LePlayer", "reportUGCPlayerLog begin");
        String videotype = "";
        String playType = "";
        // Maps the video type to the stream protocol and play-type code: MultLive gives
        // "rtmp"/"0", Live "hls"/"3", Replay "hls"/"1" and ReplayLive "hls"/"2". Any other type
        // leaves both as empty strings.
        if(reportInfo.getVideoType() == Constants.VideoType.MultLive) {
            videotype = "rtmp";
            playType = "0";
        } else if(reportInfo.getVideoType() == Constants.VideoType.Live) {
            videotype = "hls";
            playType = "3";
        } else if(reportInfo.getVideoType() == Constants.VideoType.Replay) {
            videotype = "hls";
            playType = "1";
        } else if(reportInfo.getVideoType() == Constants.VideoType.ReplayLive) {
            videotype = "hls";
            playType = "2";
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("logType", reportInfo.getLogType());
        paramsMap.put("ver", reportInfo.getVer());
        paramsMap.put("device", reportInfo.getDevice());
        paramsMap.put("os", reportInfo.getOs());
        paramsMap.put("nt", reportInfo.getNt());
        paramsMap.put("deviceid", reportInfo.getImei());
        paramsMap.put("plat", reportInfo.getPlat());
        paramsMap.put("cip", reportInfo.getCip());
        paramsMap.put("userId", reportInfo.getUserId());
        paramsMap.put("videotype", videotype);
        paramsMap.put("playType", playType);    // 直播类型：0、多机位直播 1、回放 2、录播转直播或回放转直播 3、直播
        paramsMap.put("programId", reportInfo.getProgramId());
        paramsMap.put("streamId", reportInfo.getStreamId());
        paramsMap.put("bitrate", reportInfo.getBitrate());
        paramsMap.put("v_active_id", reportInfo.getVactiveId());
        paramsMap.put("v_uuid", reportInfo.getVuuid());
        paramsMap.put("v_vuid", reportInfo.getVvuid());
        // "v_liveid" repeats the programId value sent above under "programId".
        paramsMap.put("v_liveid", reportInfo.getProgramId());
        paramsMap.put("getPlayUrlTime", reportInfo.getPlayUrlTime());
        paramsMap.put("playTime", reportInfo.getPlayTime());
        paramsMap.put("totalPlayTime", reportInfo.getTotalPlayTime());
        paramsMap.put("reporttype", reportInfo.getReportType());
        // The video URL is encoded before it goes into the query, so its own "?", "&" and "="
        // don't split the report's parameters. It is left out when it is null.
        if(reportInfo.getVideoUrl() != null) {
            paramsMap.put("videourl", URLEncoder.encode(reportInfo.getVideoUrl()));
        }

        paramsMap.put("appId", String.valueOf(reportInfo.getAppId()));
        paramsMap.put("sourceType", reportInfo.getSourceType());
        paramsMap.put("isHttpdns", String.valueOf(reportInfo.getIsHttpdns()));
        paramsMap.put("errorCode", reportInfo.getErrorCode());
        paramsMap.put("playDuration", reportInfo.getPlayDuration());
        paramsMap.put("livingStatus", reportInfo.getLivingStatus());

        final String url = StringUtil.organizeUrl(Constants.getUgcLogUrl(), paramsMap);
        DebugLog.log("LePlayer", "reportUGCPlayerLog url:" + url);
        // isContinue is true for a fresh report, so if it succeeds one queued failed report gets
        // resent.
        playLogRequest(context, url, true);
    }

    /**
     * The URL is passed through the params map because PlayLogRequest.getUrl reads it back from
     * the "url" key.
     */
    private void playLogRequest(final Context context, final String url, final boolean isContinue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        PlayLogRequest request = new PlayLogRequest();
        request.execute(params, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object response) {
                DebugLog.log("LePlayer", "reportUGCPlayerLog success");
                // The arguments are positional and RequestTask reads them in this order: context,
                // url, success flag, isContinue.
                new RequestTask().executeOnExecutor(Constants.executor, context, url, true, isContinue);
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                DebugLog.logErr("LePlayer", "reportUGCPlayerLog failed,errMsg=" + error.getMessage() + ",errCode=" + error.getErrorCode());
                new RequestTask().executeOnExecutor(Constants.executor, context, url, false, isContinue);
            }
        });
    }

    /**
     * Requests the stream server IP via HTTP DNS.
     */
    public LetvBaseRequest requestLiveIpInfo(Context context, LetvCallback.OnLetvSuccessListener successListener, LetvCallback.OnLetvErrorListener errorListener, GetIpRequest getIpRequest) {
        LetvBaseRequest request = null;
            Map<String, String> paramsMap = new HashMap<String, String>();
            // "dn" names the domain that the HTTP DNS service should resolve, and
            // GetIpRequest.getUrl puts it into the query.
            paramsMap.put("dn", "r.gslb.lecloud.com");
            // The caller supplies the GetIpRequest, so its parser turns the reply into a
            // LiveIPInfo. The started request is returned to the caller.
            request = getIpRequest.execute(paramsMap, successListener, errorListener);

        return request;
    }

    /**
     * Keeps the failed-report queue: a ";"-joined list of URLs in the "fault" key of the
     * "LePlayLog" properties file.
     */
    class RequestTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected String doInBackground(Object... params) {

            Context context = (Context) params[0];
            String url = (String) params[1];
            // The flags arrive as boxed Booleans and are unboxed here, so a missing or null
            // argument would throw.
            boolean isSuccess = (boolean) params[2];
            boolean isContinue = (boolean) params[3];
            if(isSuccess) {
                //success写日志
                Map<String, String> mapSuccess = new HashMap<String, String>();
                mapSuccess.put("success", url);
                // Each successful report is written to its own file named "LePlayLog_" plus the
                // current time in milliseconds.
                HomeJsonFileUtil.getInstance().writeBakPropertiesByFileName(context, "LePlayLog_" + System.currentTimeMillis(), mapSuccess);

                Map<String, String> mapFault = HomeJsonFileUtil.getInstance().readPropertiesByFileName(context, "LePlayLog");

                if(mapFault.containsKey("fault")) {
                    String logFault = mapFault.get("fault");

                    if(!TextUtils.isEmpty(logFault)) {
                        // Removes the URL together with its ";" where one follows. For example,
                        // with "u2;u1", a success of u2 leaves "u1", while a success of u1 (which
                        // has no trailing ";") leaves "u2;".
                        if(logFault.contains(url)) {
                            if(logFault.contains(url+";")) {
                                logFault = logFault.replace(url+";", "");
                            }else{
                                logFault = logFault.replace(url, "");
                            }

                            mapFault.put("fault", logFault);
                            HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "LePlayLog", mapFault);
                        }

                        // Retries are sent with isContinue false, so a successful retry doesn't
                        // chain another. The first entry is the most recently added failure; for
                        // "u3;u2", u3 is resent.
                        if(isContinue && !TextUtils.isEmpty(logFault)) {
                            String[] strFault = logFault.split(";");
                            if(strFault.length > 0) {
                                // Splitting "u2;" gives just "u2" because trailing empty parts are
                                // dropped, so the retry never targets an empty URL.
                                playLogRequest(context, strFault[0], false);
                            }
                        }
                    }
                }
            }else{
                //fault写日志
                Map<String, String> mapFault = HomeJsonFileUtil.getInstance().readPropertiesByFileName(context, "LePlayLog");

                if(!mapFault.containsKey("fault")) {
                    mapFault.put("fault", "");
                }

                String logFault = mapFault.get("fault");
                // The first failure is stored alone, so an empty list plus a failed u1 becomes
                // "u1".
                if(TextUtils.isEmpty(logFault)) {
                    //为空，log为第一条
                    logFault = url;
                    mapFault.put("fault", logFault);
                    HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "LePlayLog", mapFault);
                }else {
                    //存在，则继续拼接
                    if(!logFault.contains(url)) {
                        logFault = url + ";" + logFault;
                        mapFault.put("fault", logFault);
                        HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "LePlayLog", mapFault);
                    }
                }

            }

            return null;
        }
    }

    /**
     * 用户行为数据上报
     */
    public void uploadPlay(HashMap<String, String> paramsMap) {
        // A fire-and-forget upload: both listeners are null, so neither the result nor an error is
        // seen here.
        new UploadDataRequest().execute(paramsMap, null, null);
    }
}
