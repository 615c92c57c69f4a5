/*
 * Builds the parameter maps for the push-stream SDK's server calls and passes them to request
 * objects that are either handed in or created here. Command calls (create program, start a
 * scheduled program, program detail, activity status, close room) go through getCmdData. It splits
 * off the "cmd" key and wraps the rest with the shared public body, so setPublicBody should run
 * before those calls. Stats and DNS reports send flat maps instead. The end-of-push log is sent as
 * one full URL. Failed URLs are queued in a "fault" property and retried one at a time after a
 * later success.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.core.common.LetvBaseRequest;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.core.util.NetUtils;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.ReportPushInfo;
import com.ixdeto.sdk.pushstream.manager.util.HomeJsonFileUtil;
import com.ixdeto.sdk.pushstream.manager.util.HttpUtils;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;
import com.ixdeto.sdk.pushstream.manager.util.PushUtils;
import com.ixdeto.sdk.pushstream.manager.util.SPManager;
import com.ixdeto.sdk.pushstream.manager.util.Tools;
import com.ixdeto.sdk.pushstream.manager.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:请求网络流程封装
 */

public class RequestHelper {

    private static final String TAG = "RequestHelper";
    /**
     * Single shared instance, created on the first getInstance call. Because mPublicBody lives on
     * it, every caller of getInstance shares the same public body.
     */
    private static RequestHelper mRequestHelper = null;
    /**
     * Common envelope data that getCmdData attaches to every command it builds. It is passed as it
     * is, so it stays null until setPublicBody is called.
     */
    private Object mPublicBody;

    private RequestHelper() {
    }

    public static RequestHelper getInstance() {
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper();
        }
        return mRequestHelper;
    }

    public void setPublicBody(Object publicBody) {
        this.mPublicBody = publicBody;
    }

    /**
     * Creates a live program. sid is the current time in milliseconds, and programId is sent only
     * when it is non-empty and not "0". The request's own execute result is returned to the
     * caller, so callers can keep or cancel it.
     */
    public LetvBaseRequest requestPushUrl(Context context, LiveParamsInfo params, LetvCallback.OnLetvSuccessListener successListener, LetvCallback.OnLetvErrorListener errorListener, StartLiveRequest request) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("cmd", "createProgram");
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        dataMap.put("liveName", params.liveName);
        dataMap.put("location", params.location);
        dataMap.put("startTime", params.startTime);
        dataMap.put("endTime", params.endTime);
        if (!TextUtils.isEmpty(params.programId) && !"0".equals(params.programId)) {
            dataMap.put("programId", String .valueOf(params.programId));
        }
        if (!TextUtils.isEmpty(params.actId)) {
            dataMap.put("actId", params.actId);
        }
        // Writes back into the caller's params object, so after this call params.province and
        // params.city are never null. A null province is sent as "" rather than being left out.
        if (TextUtils.isEmpty(params.province)) {
            params.province = "";
        }
        if (TextUtils.isEmpty(params.city)) {
            params.city = "";
        }
        dataMap.put("province", params.province);
        dataMap.put("city", params.city);
        dataMap.put("desc", "");
        // timeCost goes into the map here but never reaches the server, because getCmdData removes
        // that key before building the body.
        dataMap.put("timeCost", params.timeCost);
        dataMap.put("isPrivacy", params.isPrivacy);
        dataMap.put("uploadPic",params.uploadPic);
        String strExpand = "";
        if (!TextUtils.isEmpty(strExpand)) {
            dataMap.put("source", strExpand);
        }
        return request.execute(getCmdData(dataMap), null, successListener, errorListener);
    }

    /**
     * Starts a scheduled program by id, and the execute result is discarded. String.valueOf leaves
     * the id text unchanged, but a null programId would be sent as the text "null".
     */
    public void requestSchedulePushUrl(Context mContext, String programId, LetvCallback.OnLetvSuccessListener startLiveListener, LetvCallback.OnLetvErrorListener errorListener, StartPushLiveRequest request) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("cmd", "startPlanProgram");
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        dataMap.put("programId", String.valueOf(programId));
        dataMap.put("timeCost", String.valueOf(SPManager.getTimeCost(mContext, "startPlanProgram")));
        request.execute(getCmdData(dataMap), null, startLiveListener, errorListener);
    }

    /**
     * Moves the "cmd" entry into CmdBody.cmd and every other entry into CmdBody.data, then wraps
     * that single body in a one-element list together with mPublicBody. For example,
     * {cmd=closeProgram, roomId=5} becomes cmd "closeProgram" with data {roomId=5}. It removes
     * "timeCost" from the caller's own map first. Returns null when paramsMap is null or when
     * building throws.
     */
    private CmdData getCmdData(Map<String, String> paramsMap) {
        CmdData cmdData = null;
        if (paramsMap != null) {
            try {
                DebugLog.log(TAG, "Gzip and Encry body");
                CmdBody body = new CmdBody();
                paramsMap.remove("timeCost");
                Map<String, String> dataMap = new HashMap<String, String>();
                for (String key : paramsMap.keySet()) {
                    if (key.equals("cmd")) {
                        body.cmd = paramsMap.get(key);
                    } else {
                        dataMap.put(key, paramsMap.get(key));
                    }
                }
                body.data = dataMap;
                List<CmdBody> bodyList = new ArrayList<>();
                bodyList.add(body);
                cmdData = new CmdData(bodyList, mPublicBody);

            } catch (Exception e) {
                DebugLog.logErr(TAG, "getBodyBytes error:" + e.getMessage());
            }
        }
        return cmdData;
    }

    /**
     * Asks for IP information for the fixed scheduling host. This map goes to execute directly,
     * not through getCmdData, so it carries no cmd and no public body.
     */
    public LetvBaseRequest requestLiveIpInfo(Context context, LetvCallback.OnLetvSuccessListener successListener, LetvCallback.OnLetvErrorListener errorListener, GetIpRequest request) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String gslbUrl = "w.gslb.lecloud.com";
        paramsMap.put("dn", gslbUrl);
        return request.execute(paramsMap, successListener, errorListener);
    }

    /**
     * Fetches program detail, with roomId sent under the key "id". The timeCost added here is
     * stripped out by getCmdData.
     */
    public LetvBaseRequest requestLiveInfo(Context context, int roomId, LetvCallback.OnLetvSuccessListener successListener, LetvCallback.OnLetvErrorListener errorListener, GetLiveInfoRequest request) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cmd", "programDetail");
        paramsMap.put("id", String.valueOf(roomId));
        paramsMap.put("timeCost", String.valueOf(Utils.getTimeCost(context, "programDetail")));
        return request.execute(getCmdData(paramsMap), null, successListener, errorListener);
    }

    /**
     * Queries activity status by activityId. It reads the time cost stored under
     * "startPlanProgram", and getCmdData then drops that value anyway.
     */
    public LetvBaseRequest requestLiveStatus(Context context, String activityId, LetvCallback.OnLetvSuccessListener successListener, LetvCallback.OnLetvErrorListener errorListener, GetLiveStateRequest request) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cmd", "getActivityStatus");
        paramsMap.put("activityId", activityId);
        paramsMap.put("timeCost", String.valueOf(Utils.getTimeCost(context, "startPlanProgram")));
        return request.execute(getCmdData(paramsMap), null, successListener, errorListener);
    }

    /**
     * Sends a DNS log as a flat map through a new request with no listeners, so the caller only
     * gets the request back. Null pip, result, status and userId become "", while activityId is
     * put as given.
     */
    public LetvBaseRequest reportDNSLog(Context context, String pip, String result, String status, String userId, String activityId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String gslbUrl = "w.gslb.lecloud.com";
        paramsMap.put("sys", "push-sdk");
        paramsMap.put("log", "httpDnsLog");
        paramsMap.put("ver", "1.0");
        paramsMap.put("uid", userId == null ? "" : userId);
        paramsMap.put("aid", activityId);
        paramsMap.put("dns", gslbUrl);
        paramsMap.put("ips", pip == null ? "" : pip);
        paramsMap.put("result", result == null ? "" : result);
        paramsMap.put("status", status == null ? "" : status);

        return new ReportDnsLogRequest().execute(paramsMap,null,null);
    }

    /**
     * Closes the live room with no listeners. A roomId of -1 means there is no room, so nothing is
     * sent and null is returned.
     */
    public LetvBaseRequest requestCloseLive(Context context, int roomId) {
        LetvBaseRequest mReqCloseLive = null;
        if (roomId != -1) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("cmd", "closeProgram");
            paramsMap.put("roomId", String.valueOf(roomId));
            CloseLiveRequest request = new CloseLiveRequest();
            mReqCloseLive = request.execute(getCmdData(paramsMap), null, null, null);
        }
        return mReqCloseLive;
    }

    /**
     * Periodic push statistics report. The frame counts and totals are passed in. Session identity
     * (user, room, push url, server ip, SDK version) comes from static fields of ReportPushInfo,
     * and trytime is always the text "35".
     */
    public LetvBaseRequest reportPushInfo(Context context, long framePer20s, long lostFramePer20s,
                                          String activityId, String rate, String pushtotalBytes,
                                          String pushtimetotal, String runState) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sys", "push-sdk");
        paramsMap.put("log", "pushInfoLog");
        paramsMap.put("ver", "1.0");
        paramsMap.put("sdkv", ReportPushInfo.versionName);
        paramsMap.put("device", Build.MODEL != null ? Build.MODEL : "");
        paramsMap.put("os", Build.VERSION.RELEASE);
        paramsMap.put("nt", String.valueOf(NetUtils.getNetType(context)));
        paramsMap.put("uid", ReportPushInfo.userId);
        paramsMap.put("aid", activityId);
        paramsMap.put("sid", ReportPushInfo.roomId);
        paramsMap.put("url", ReportPushInfo.url);
        paramsMap.put("sip", ReportPushInfo.ip);
        paramsMap.put("trytime", "35");
        paramsMap.put("frame", String.valueOf(framePer20s));
        paramsMap.put("lossFrame", String.valueOf(lostFramePer20s));
        paramsMap.put("rate", rate);
        paramsMap.put("totaldata", pushtotalBytes);
        paramsMap.put("totaltime", pushtimetotal);
        // Only runState is URL-encoded in this map. The one-argument encode uses the platform's
        // default charset.
        paramsMap.put("runState",URLEncoder.encode(runState));

        return new ReportPushInfoRequest().execute(paramsMap,null,null);
    }

    /**
     * Builds the end-of-push log URL and sends it. Nothing is sent when recorderController is
     * null. dnsresult is "1" when the resolved ip is empty and "0" otherwise. Timing and frame
     * counts come from the controller's ReportInfo; if that is null, those fields go out as empty
     * strings.
     */
    public void reportPushEndLog(final Context context, PushStreamExpandController recorderController, String dnsStatus, String mIps, String ip, String userId, String sid, String uid, String appId, String activityId, String pushUrl, String time, String pushCode, String errorMsg, String codeReasonString, String retrytime, String retryCode,String closeActivity) {
        String dnsresult = "0";
        if (TextUtils.isEmpty(ip)) {
            dnsresult = "1";
        }
        if (recorderController != null) {
            String pushtimetotal = "";
            String firstTime = "";
            String prepareTime = "";
            String videototalframe = "";
            String audiototalframe = "";
            String pushtotalBytes = "";
            ReportInfo reportInfo = recorderController.getReportInfo();
            if (reportInfo != null) {
                // push_total_time is multiplied by 1000 as a long, so 12 becomes "12000". The
                // other fields are copied as their decimal text.
                pushtimetotal = reportInfo.push_total_time * 1000L + "";
                firstTime = reportInfo.send_first_frame_time + "";
                prepareTime = reportInfo.startup_prepare_time + "";
                videototalframe = reportInfo.video_total_frame + "";
                audiototalframe = reportInfo.audio_total_frame + "";
                pushtotalBytes = reportInfo.push_total_bytes + "";
            }
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("logType", "1");
            paramsMap.put("appId", appId);
            paramsMap.put("ver", PushUtils.getVersionName(context));
            paramsMap.put("device", (android.os.Build.MODEL != null ? URLEncoder.encode(android.os.Build.MODEL) : ""));
            paramsMap.put("os", android.os.Build.VERSION.RELEASE);
            paramsMap.put("nt", HttpUtils.getNetTypeInEnString(context));
            paramsMap.put("imei", PushUtils.getIMEI(context));
            paramsMap.put("plat", "android");
            paramsMap.put("cip", Tools.getLocalIpAddress(context));
            // Resolution is the fixed text "640_360"; it is not read from the controller.
            paramsMap.put("resolution", 640 + "_" + 360);
            paramsMap.put("userId", userId);
            paramsMap.put("rate", recorderController.getPreviewFrameRate() + "");
            paramsMap.put("uid", uid);
            paramsMap.put("aid", activityId);
            paramsMap.put("sid", sid);
            paramsMap.put("dns", "w.gslb.lecloud.com");
            paramsMap.put("ips", mIps);
            paramsMap.put("dnsresult", dnsresult);
            paramsMap.put("status", dnsStatus);
            // device and pushUrl are URL-encoded here. All other values are handed to
            // StringUtil.organizeUrl as given.
            paramsMap.put("pushurl", URLEncoder.encode(pushUrl));
            paramsMap.put("sip", ip);
            paramsMap.put("msg", errorMsg);
            paramsMap.put("code", pushCode);
            paramsMap.put("codereason", codeReasonString);
            paramsMap.put("retry", retrytime + "");
            paramsMap.put("retryreason", retryCode);
            paramsMap.put("duration", time);
            paramsMap.put("pushtimetotal", pushtimetotal);
            paramsMap.put("pushprepare", prepareTime);
            paramsMap.put("pushtransmit", firstTime);
            paramsMap.put("videototalframe", videototalframe);
            paramsMap.put("audiototalframe", audiototalframe);
            paramsMap.put("pushtotalBytes", pushtotalBytes);
            paramsMap.put("closeactive", closeActivity);
            String url = StringUtil.organizeUrl(LiveConstants.getUgcLogUrl(), paramsMap);
            // isContinue true lets a successful send of this log trigger one retry of a queued
            // failed URL.
            pushEndLogRequest(context, url, true);

        }
    }

    /**
     * 日志回传
     * @param context
     * @param url
     */
    private void pushEndLogRequest(final Context context, final String url, final boolean isContinue) {
        // Sends url as the single "url" entry. The "fault" property of the PushStreamLog file
        // holds failed URLs joined by ";" with the newest first. A success removes url from that
        // list and an error adds it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        PushEndLogRequest request = new PushEndLogRequest();
        request.execute(map, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object data) {
                // Each success is also written to its own backup file named with the current
                // milliseconds, so repeated successes never overwrite each other.
                Map<String, String> mapSuccess = new HashMap<>();
                mapSuccess.put("success",url);
                HomeJsonFileUtil.getInstance().writeBakPropertiesByFileName(context,"PushStreamLog_"+System.currentTimeMillis(),mapSuccess);
                Map<String, String> mapFault = HomeJsonFileUtil.getInstance().readPropertiesByFileName(context, "PushStreamLog");
                if(mapFault.containsKey("fault")){
                    String fault = mapFault.get("fault");
                    if(!TextUtils.isEmpty(fault)){
                        // url followed by ";" is removed first so the remaining separators stay in
                        // step. For example, "B;A" becomes "A" after B succeeds. When A then
                        // succeeds, "B;A" becomes "B;", because there is no "A;" to match.
                        if(fault.contains(url)){
                            if(fault.contains(url+";")){
                                fault = fault.replace(url+";","");
                            }else {
                                fault = fault.replace(url,"");
                            }
                            mapFault.put("fault",fault);
                            HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "PushStreamLog", mapFault);
                        }
                        // Only the first queued url is retried, and with isContinue false, so that
                        // retry's own success does not start another.
                        if(isContinue) {
                            if(!TextUtils.isEmpty(fault)){
                                // Retries the first remaining entry. For example, "B;" splits to
                                // ["B"], since split drops trailing empty strings. If no url was
                                // removed, fault still holds the list read from the file.
                                String [] arr = fault.split(";");
                                if(arr != null && arr.length>0) {
                                    pushEndLogRequest(context, arr[0], false);
                                }
                            }
                        }
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                DebugLog.logErr(TAG, error.getMessage());
                // Only a URL that starts with "http", or an empty one, is queued. Anything else is
                // just logged.
                if (TextUtils.isEmpty(url) || url.startsWith("http")) {
                    Map<String, String> mapFault = HomeJsonFileUtil.getInstance().readPropertiesByFileName(context, "PushStreamLog");
                    if (!mapFault.containsKey("fault")) {
                        mapFault.put("fault", "");
                    }
                    String fault = mapFault.get("fault");
                    // An empty or absent list is replaced by url alone, with no separator.
                    if (TextUtils.isEmpty(fault)) {
                        fault = url;
                        mapFault.put("fault", fault);
                        HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "PushStreamLog", mapFault);
                    } else {
                        // A URL already in the list is not added again. A new one goes in front:
                        // fault "A" plus a failed B gives "B;A", which is why a later success
                        // retries B first.
                        if(!fault.contains(url)) {
                            fault = url + ";" + fault;
                            mapFault.put("fault", fault);
                            HomeJsonFileUtil.getInstance().writePropertiesByFileName(context, "PushStreamLog", mapFault);
                        }
                    }
                }
            }
        });
    }

}
