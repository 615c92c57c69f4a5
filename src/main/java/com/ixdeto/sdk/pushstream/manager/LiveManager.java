/*
 * Runs one live push-stream session on top of the shared PushStreamExpandController and reports on
 * it. startLive either pushes straight to a known pushUrl or first asks the server for one, using
 * the normal or the scheduled request depending on planProgramId. A reply with sourceType 1 also
 * triggers an IP lookup that swaps the URL host before pushing. Controller callbacks land here:
 * they update pushCode, errorCode and codeReasonString, start or cancel the report timers, and are
 * passed on to the host listener. The isNetting flag keeps URL requests from overlapping, and
 * failed results are retried every 3 seconds unless hasPaused is set. init, plus the params, uid,
 * appId and listener setters, must run before startLive.
 */
package com.ixdeto.sdk.pushstream.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.IPushStreamProxy;
import com.ixdeto.sdk.pushstream.PushStreamController;
import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.manager.bean.LetvBaseBean;
import com.ixdeto.sdk.pushstream.manager.bean.LiveIPInfo;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.report.AbsLiveTimer;
import com.ixdeto.sdk.pushstream.manager.report.LiveStatusTimer;
import com.ixdeto.sdk.pushstream.manager.report.ReportPer20sTimer;
import com.ixdeto.sdk.pushstream.manager.report.ReportUgcTimer;
import com.ixdeto.sdk.pushstream.manager.request.GetIpRequest;
import com.ixdeto.sdk.pushstream.manager.request.GetLiveInfoRequest;
import com.ixdeto.sdk.pushstream.manager.request.RequestHelper;
import com.ixdeto.sdk.pushstream.manager.request.StartLiveRequest;
import com.ixdeto.sdk.pushstream.manager.request.StartPushLiveRequest;
import com.ixdeto.sdk.pushstream.manager.util.Utils;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播管理类
 */
public class LiveManager implements OnPushStreamCallbackListener {
    /**
     * 3 * 100 evaluates to 300, and the next constant to 500.
     */
    private static final int DELAYED_START_TIME = 3 * 100;
    private static final int DELAYED_STOP_TIME = 5 * 100;
    private static final String TAG = "LiveManager";
    /**
     * Single shared instance, built lazily by getInstance.
     */
    private static LiveManager liveManager = null;
    /**
     * True while a push-URL request or its follow-up is in flight. startLive does nothing while it
     * is set, and every reply path, retry, failure and stopLive clears it.
     */
    private boolean isNetting = false;
    private Context mContext;
    private PushStreamExpandController mController = null;
    private RequestHelper requestHelper;
    /**
     * Sent with the normal push-URL request, and handed back to the host in
     * onStartLiveInfoResponseEvent.
     */
    private LiveParamsInfo paramsInfo;
    /**
     * Result of the IP lookup. When it is null, the report fields built from it become empty
     * strings, and a successful stopLive switch sets it back to null.
     */
    private LiveIPInfo liveipInfo;
    /**
     * Server reply for the current live, set in parseLivePushUrlResponse. Its roomId is used to
     * close the room, and stopLive clears it.
     */
    private StartLiveInfo liveInfo;
    /**
     * When non-null, startLive(LIVE_START) skips the server request and pushes to this address
     * directly.
     */
    private String pushUrl;
    private OnLiveManagerCallbackListener onLiveManagerListener;
    /**
     * Non-empty selects requestSchedulePushUrl over requestNormalPushUrl.
     */
    private String planProgramId;
    /**
     * Becomes true only when the live-info reply parses to a non-null bean, and init resets it.
     */
    private boolean readyStart;
    /**
     * Holds the lookup start timestamp first, then is overwritten with the elapsed milliseconds.
     */
    private long requestIPTime;
    /**
     * While true, a push-URL reply closes the room instead of pushing, and pending retries do not
     * call startLive.
     */
    private boolean hasPaused;
    private String userId;
    private String appId;
    /**
     * The three timers stay null when not running, because each cancel method sets its field to
     * null.
     */
    private AbsLiveTimer reportPer20sTimer;
    private AbsLiveTimer reportUgcTimer;
    private AbsLiveTimer liveStatusTimer;
    /**
     * Overwritten on every controller error event, whatever the code.
     */
    private String errorCode = "";
    /**
     * Set to "1" on start success and to "0" only on error code 304. It is read by the end log and
     * by the UGC timer when that timer is built.
     */
    private String pushCode = "0";// 1 成功 0失败
    private String errorMsg = "";
    /**
     * Set only for error code 304, and sent in the end log.
     */
    private String codeReasonString = "";
    /**
     * Applied to the controller only by init, so it must be set before init.
     */
    private List<IDataProcessing> dataProcessingList;

    public void setPlanProgramId(String planProgramId) {
        this.planProgramId = planProgramId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取错误码
     * 
     * @return 错误码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /** 直播模式 */
    public enum LivePattern {
        LIVE_START, // 启动直播（推流）
        LIVE_PREVIEW, // 启动预览
        LIVE_DESTROY_ALL, // 停止推流并释放预览
        LIVE_STOP_PUSHSTREAM_ONLY, // 停止推流，不释放预览
        LIVE_CAMERA_ALIVE // 停止推流，保持摄像头预览
    }

    /**
     * Registers this instance as the controller's callback listener, so every controller event
     * arrives in the overrides below.
     */
    private LiveManager() {
        mController = PushStreamExpandController.getInstance();
        mController.setOnPushStreamCallbackListener(this);
        requestHelper = RequestHelper.getInstance();

    }

    /**
     * 设置流地址
     * 
     * @param pushUrl 直播推流地址
     */
    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    /**
     * 获取流地址
     * 
     * @return 直播推流地址
     */
    public String getPushUrl() {
        return this.pushUrl;
    }

    /**
     * @return the isNetting
     */
    public boolean isNetting() {
        return isNetting;
    }

    /**
     * @param isNetting 设置启动推流后的网络状态
     **/
    public void setNetting(boolean isNetting) {
        // Logged on each change so the request guard can be traced in debug output.
        this.isNetting = isNetting;
        DebugLog.log(TAG, "isNetting:" + isNetting);
    }

    /**
     * 上报推流end日志请求
     * 
     * @param context 上下文
     * @param time 直播时长，上报为 duration
     * @param closeActivity 关闭活动标识
     */
    public void reportPushEndLog(Context context, String time, String closeActivity) {
        // Each liveInfo or liveipInfo value becomes "" when its object is null, and
        // liveInfo.pushurl fills two argument positions. stopLive clears liveInfo, so calling this
        // afterwards sends empty live fields.
        requestHelper.reportPushEndLog(
                context,
                mController,
                (liveipInfo != null) ? String.valueOf(liveipInfo.httpStatus) : "",
                (liveipInfo != null) ? String.valueOf(liveipInfo.ips) : "",
                (liveipInfo != null) ? String.valueOf(liveipInfo.ip) : "",
                userId,
                (liveInfo != null) ? String.valueOf(liveInfo.sid) : "",
                (liveInfo != null) ? String.valueOf(liveInfo.uid) : "",
                appId,
                (liveInfo != null) ? String.valueOf(liveInfo.activityId) : "",
                (liveInfo != null) ? String.valueOf(liveInfo.pushurl) : "",
                time,
                pushCode,
                (liveInfo != null) ? String.valueOf(liveInfo.pushurl) : "",
                codeReasonString,
                "0",
                "",
                closeActivity);

    }

    /**
     * 是否初始化了
     * 
     * @return true已初始化，false未初始化
     */
    public boolean isInit() {
        return mController.isInit();
    }

    /**
     * 是否准备中
     * 
     * @return true准备中，false未准备
     */
    public boolean isPreparing() {
        return mController.isPreparing();
    }

    /**
     * 是否开始直播
     * 
     * @return true开始直播，false未开始
     */
    public boolean isStarted() {
        return mController.isStarted();
    }

    /**
     * 是否取消直播
     * 
     * @return true取消直播，false未取消
     */
    public boolean isCancel() {
        return mController.isCancel();
    }

    /**
     * 是否停止直播
     * 
     * @return true停止直播，false未停止
     */
    public boolean isStoped() {
        return mController.isStoped();
    }

    /**
     * Passes the body to the shared RequestHelper, which attaches it to later requests.
     */
    public void setPublicBody(Object body) {
        requestHelper.setPublicBody(body);
    }

    public void setParamsInfo(LiveParamsInfo paramsInfo) {
        this.paramsInfo = paramsInfo;
    }

    /**
     * 设置用户ID
     */
    public void setUid(String uid) {
        this.userId = uid;
    }

    /**
     * 准备开始
     * 
     * @return true准备开始
     */
    public boolean isReadyStart() {
        return readyStart;
    }

    /**
     * 设置监听
     */
    public void setOnLiveManagerListener(OnLiveManagerCallbackListener l) {
        this.onLiveManagerListener = l;
    }

    /**
     * 获取直播实例
     */
    public static LiveManager getInstance() {
        // The first call builds the instance, and the constructor registers it with the
        // controller. Later calls return that same object.
        return liveManager == null ? liveManager = new LiveManager() : liveManager;
    }

    /**
     * 初始化
     */
    public void init(Context context, PushStreamExpandController.PushStreamType pushStreamType, int cameraId) {
        // readyStart is reset so a new session waits for a new live-info reply.
        this.mContext = context;
        readyStart = false;
        // The processing list goes to the controller before its init, with soft encoding fixed as
        // the encode type.
        if (dataProcessingList != null) {
            mController.setDataProcessingList(dataProcessingList);
        }
        mController.init(mContext, pushStreamType, cameraId, Constants.EncodeType.softEncode);
    }

    /**
     * 初始化
     */
    public void init(Context context, PushStreamExpandController.PushStreamType pushStreamType, int cameraId,
            IPushStreamProxy listener) {
        // Same as the other init, except that the proxy listener is also passed to the controller.
        this.mContext = context;
        readyStart = false;
        if (dataProcessingList != null) {
            mController.setDataProcessingList(dataProcessingList);
        }
        mController.init(mContext, pushStreamType, cameraId, Constants.EncodeType.softEncode, listener);
    }

    public void setHasPaused(boolean hasPaused) {
        this.hasPaused = hasPaused;
    }

    /**
     * 推流出现异常
     */
    @Override
    public void onPushStreamErrorEvent(Exception exception, int code) {
        // Only code 304 marks the push as failed. For example, 304 with message "x" gives errorMsg
        // "x", codeReasonString "304" and pushCode "0", while any other code only updates
        // errorCode.
        if (code == 304) {
            pushCode = "0";
            errorMsg = exception != null ? exception.getMessage() : String.valueOf(code);
            codeReasonString = String.valueOf(code);
        }
        errorCode = String.valueOf(code);
        DebugLog.log("LeHaiPushSteram", "------------------errorInfo:" + "errorCode is " + code + ",exception is "
                + (exception != null ? exception.getMessage() : null));
        if (onLiveManagerListener != null) {
            onLiveManagerListener.onLiveErrorEvent(exception, code);
        }
    }

    /**
     * 推流开始成功
     */
    @Override
    public void onPushStreamStartSuccessEvent() {
        // pushCode is set before the timers start, so a newly built UGC timer captures "1".
        pushCode = "1";// 1 成功 0失败
        startReportPer20sTimer();
        startreportUgcTimer();
        if (onLiveManagerListener != null)
            onLiveManagerListener.onPushStreamStartSuccessEvent();
    }

    /**
     * 推流停止成功
     */
    @Override
    public void onPushStreamStopSuccessEvent() {
        // Cancels the same three timers that stopLive cancels, so a stop that the controller
        // itself starts also stops reporting.
        cancelReportPer20sTimer();
        cancelLiveStatusTimer();
        cancelreportUgcTimer();
        if (onLiveManagerListener != null)
            onLiveManagerListener.onPushStreamStopSuccessEvent();
    }

    /**
     * 预览推流成功
     */
    @Override
    public void onCameraPreviewStartSuccessEvent() {
        if (onLiveManagerListener != null)
            onLiveManagerListener.onCameraPreviewStartSuccessEvent();
    }

    /**
     * 取消预览推流成功
     */
    @Override
    public void onCameraPreviewStopSuccessEvent() {
        if (onLiveManagerListener != null)
            onLiveManagerListener.onCameraPreviewStopSuccessEvent();
    }

    @Override
    public void onPushStreamPrintEvent(String type, String content) {
        // Every print event from the controller is written to a log file through Utils.
        Utils.saveLogFile(type, content);
    }

    /** 开始直播 */
    public void startLive(LivePattern pattern, boolean isRepush) {
        // LIVE_START pushes at once when repushing or when pushUrl is known. Otherwise it requests
        // a URL, but only if no request is in flight and the controller is neither preparing nor
        // started. LIVE_PREVIEW starts preview only, and any stop pattern throws.
        switch (pattern) {
            case LIVE_START:
                if (isRepush || pushUrl != null) {
                    startPushStream();
                } else {
                    if (!isNetting()) {
                        DebugLog.log(TAG, "****************1");
                        if (!mController.isPreparing() && !mController.isStarted()) {
                            // The flag is set before the request is sent, so a second startLive
                            // call during the request is ignored.
                            setNetting(true);
                            // A null or empty planProgramId selects the normal request.
                            if (TextUtils.isEmpty(planProgramId)) {
                                requestNormalPushUrl();
                            } else {
                                requestSchedulePushUrl();
                            }

                        }
                    }
                }
                break;

            case LIVE_PREVIEW:
                mController.startPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_PREVIEW);
                break;

            default:
                throw new RuntimeException("LivePattern param is wrong.");
        }
    }

    /** 请求推流地址 */
    private void requestNormalPushUrl() {
        // The same request object sends the call and parses its response.
        final StartLiveRequest request = new StartLiveRequest();
        requestHelper.requestPushUrl(mContext, paramsInfo, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                // The flag is cleared before parsing, so the retry or push chosen by the parser
                // can run.
                setNetting(false);
                // A null parsed bean or a null raw response goes to the host as error 407, with no
                // retry.
                LetvBaseBean result = (LetvBaseBean) request.parser(response);
                if (result != null && response != null) {
                    parseLivePushUrlResponse(result, (String) response, false);
                } else {
                    onLiveManagerListener.onLiveErrorEvent(new Exception("网络请求返回值异常:" + LetvBaseBean.class.getName()
                            + "is null."), 407);
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException e) {
                if (null != e) {
                    e.printStackTrace();
                }

                // A transport failure clears the flag and is reported as 407 without retry.
                setNetting(false);
                onLiveManagerListener.onLiveErrorEvent(e, 407);
            }

        }, request);
    }

    /** 请求比赛推流地址 */
    private void requestSchedulePushUrl() {
        final long currentTime = System.currentTimeMillis();
        final StartPushLiveRequest request = new StartPushLiveRequest();
        requestHelper.requestSchedulePushUrl(mContext, planProgramId, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                // Mirrors the normal request, except that it sends planProgramId and passes true
                // to the parser.
                setNetting(false);
                LetvBaseBean result = (LetvBaseBean) request.parser(response);
                if (result != null && response != null) {
                    parseLivePushUrlResponse(result, (String) response, true);
                } else {
                    onLiveManagerListener.onLiveErrorEvent(new Exception("网络请求返回值异常:" + LetvBaseBean.class.getName()
                            + "is null."), 407);
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException e) {
                if (null != e) {
                    e.printStackTrace();
                }

                setNetting(false);
                onLiveManagerListener.onLiveErrorEvent(e, 407);
            }
        }, request);
    }

    /**
     * 解析请求直播返回值
     * 
     * @param result 解析后的返回值
     * @param sourceJson 接口返回的Json字符串
     */
    private void parseLivePushUrlResponse(LetvBaseBean result, String sourceJson, boolean isPlanProgramInfo) {
        try {
            // A bean that is not a StartLiveInfo throws here. The catch below then only clears
            // isNetting, and the host gets no event.
            StartLiveInfo info = (StartLiveInfo) result;
            this.liveInfo = info;
            // When the host has paused, the room just created is closed and no push starts.
            if (hasPaused) {
                setNetting(false);
                requestHelper.requestCloseLive(mContext, info.roomId);
                return;
            }

            // Result "601" with error "E004" is final: the reply goes to the host, and it is reported
            // as 407. Any other 601 is retried like a non-200 result.
            if ("601".equals(info.result)) {
                if ("E004".equals(info.error)) {
                    setNetting(false);
                    onLiveManagerListener.onStartLiveInfoResponseEvent(sourceJson, paramsInfo, false);
                    onLiveManagerListener.onLiveErrorEvent(
                            new Exception("try to get pushUrl error,liveInfo.result is " + info.result), 407);
                } else {
                    // 3秒后重新请求直播
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setNetting(false);
                            if (!hasPaused) {
                                DebugLog.log(TAG, "****************2");
                                startLive(LivePattern.LIVE_START, false);
                            }
                        }
                    }, 3000);
                }

                return;
            }

            // For example, result "500" posts a retry on the main looper. After 3000 ms the retry
            // clears isNetting and calls startLive again, which sends a new request while pushUrl
            // is still unset. This repeats until a 200 reply or a pause.
            if (!"200".equals(info.result)) {
                // 3秒后重新请求直播
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setNetting(false);
                        if (!hasPaused) {
                            DebugLog.log(TAG, "****************3");
                            startLive(LivePattern.LIVE_START, false);
                        }
                    }
                }, 3000);
            } else {
                if (onLiveManagerListener != null) {
                    // The host receives the raw JSON before pushUrl is taken from the reply.
                    onLiveManagerListener.onStartLiveInfoResponseEvent(sourceJson, paramsInfo, false);
                }
                pushUrl = info.pushurl;
                // sourceType 1 resolves an IP before pushing. Any other value pushes to the server
                // URL unchanged.
                if (info.sourceType == 1) {
                    // Start time for the lookup, and parseLiveIpInfoResponse turns it into a
                    // duration.
                    requestIPTime = System.currentTimeMillis();
                    final GetIpRequest request1 = new GetIpRequest();
                    requestHelper.requestLiveIpInfo(mContext, new LetvCallback.OnLetvSuccessListener() {

                        @Override
                        public void onSuccess(Object response) {
                            LetvBaseBean result = (LetvBaseBean) request1.parser(response);
                            // A null lookup result stops the flow with error 407, so nothing is
                            // pushed.
                            if (result == null) {
                                setNetting(false);
                                onLiveManagerListener.onLiveErrorEvent(new Exception("网络请求返回值异常:"
                                        + LetvBaseBean.class.getName() + "is null."), 407);
                            } else {
                                parseLiveIpInfoResponse(result);
                            }
                        }
                    }, new LetvCallback.OnLetvErrorListener() {

                        @Override
                        public void onError(HttpException e) {
                            // A lookup failure also stops the flow, reported as 407.
                            setNetting(false);
                            onLiveManagerListener.onLiveErrorEvent(e, 407);
                            Log.e(TAG, e.getMessage());
                        }
                    }, request1);
                } else {
                    startPushStream();
                }
            }
        } catch (Exception e) {
            setNetting(false);
            e.printStackTrace();
            return;
        }

    }

    private void parseLiveIpInfoResponse(LetvBaseBean result) {
        // "1" unless a non-empty IP arrives. It is sent in the DNS log, and this local errorMsg,
        // which stays "", hides the field of the same name.
        String cStatus = "1";
        String errorMsg = "";
        try {
            this.liveipInfo = (LiveIPInfo) result;
            if (liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip)) {
                cStatus = "0";
                // 用解析到的IP替换推流地址中的域名
                Pattern p = Pattern.compile("(?<=//)[\\w.-]+");
                Matcher m = p.matcher(liveInfo.pushurl);
                if (m.find()) {
                    // Only the matched host is swapped; the same text elsewhere in the URL stays.
                    liveInfo.pushurl = liveInfo.pushurl.substring(0, m.start()) + liveipInfo.ip + liveInfo.pushurl.substring(m.end());
                }
            }

            // For example, a start at 1000 and an end at 1250 store "250" under lastHttpDNSTime.
            requestIPTime = System.currentTimeMillis() - requestIPTime;
            Utils.putString("lastHttpDNSTime", requestIPTime + "", mContext);
            // Runs even when no IP came back, in which case pushUrl stays the server's URL.
            pushUrl = liveInfo.pushurl;
            if (onLiveManagerListener != null) {
                onLiveManagerListener.onRequestPushUrlSuccessEvent(liveInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // isNetting is cleared even when the block above throws.
            setNetting(false);
        }

        // Pushing starts before the live-info request returns, so readyStart can become true only
        // after the push has begun.
        if (liveInfo != null) {
            startPushStream();
            final GetLiveInfoRequest request = new GetLiveInfoRequest();
            requestHelper.requestLiveInfo(mContext, liveInfo.roomId, new LetvCallback.OnLetvSuccessListener() {

                @Override
                public void onSuccess(Object response) {
                    LetvBaseBean result = (LetvBaseBean) request.parser(response);
                    if (result == null) {
                        setNetting(false);
                        onLiveManagerListener.onLiveErrorEvent(new Exception("网络请求返回值异常:"
                                + LetvBaseBean.class.getName() + "is null."), 408);
                    } else {
                        parseLiveInfoResponse(result);
                    }
                }
            }, new LetvCallback.OnLetvErrorListener() {

                @Override
                public void onError(HttpException e) {
                    setNetting(false);
                    // A live-info failure is reported as 408, but the push already started keeps
                    // running.
                    onLiveManagerListener.onLiveErrorEvent(e, 408);
                    Log.e(TAG, e.getMessage());
                }
            }, request);
            // The timer is created only once per session, because a second call finds the field
            // set.
            startLiveStatusTimer();

            // The DNS log is sent only when a user ID was set, with an empty IP or activity ID
            // when those are missing.
            if (userId != null) {
                requestHelper.reportDNSLog(mContext, liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip) ? liveipInfo.ip : "",
                        cStatus, errorMsg, userId, liveInfo != null && !TextUtils.isEmpty(liveInfo.activityId) ? liveInfo.activityId : "");
            }
        }
    }

    private void startLiveStatusTimer() {
        if (liveStatusTimer == null) {
            // Reads liveInfo.activityId at construction. Its only caller runs inside the liveInfo
            // != null branch.
            liveStatusTimer = new LiveStatusTimer(mContext, liveInfo.activityId, onLiveManagerListener);
            liveStatusTimer.start();
        }
    }

    private void parseLiveInfoResponse(LetvBaseBean result) {
        if (result != null) {
            readyStart = true;
        }
    }

    /** 推流 */
    private void startPushStream() {
        // The controller receives whatever pushUrl holds now, which may be the IP-swapped form.
        mController.setPushUrl(pushUrl);
        mController.startPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_START);
    }

    /**
     * 停止直播
     * 
     * @param pattern 停止模式
     */
    public void stopLive(LivePattern pattern) {
        try {
            // Timers are cancelled before the switch, so reporting stops even when the pattern
            // turns out to be invalid.
            cancelReportPer20sTimer();
            cancelLiveStatusTimer();
            cancelreportUgcTimer();
            switch (pattern) {
                case LIVE_DESTROY_ALL:
                    mController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_DESTROY_ALL);
                    break;

                case LIVE_STOP_PUSHSTREAM_ONLY:
                    DebugLog.log(TAG, "99999999999");
                    mController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_STOP_PUSHSTREAM_ONLY);
                    break;

                case LIVE_CAMERA_ALIVE:
                    mController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_CAMERA_ALIVE);
                    break;

                default:
                    // LIVE_START or LIVE_PREVIEW reaches this line. The catch reports it as 305,
                    // and the finally block still runs.
                    throw new RuntimeException("LivePattern param is wrong.");
            }
            // Reached only when the controller call did not throw.
            liveipInfo = null;
        } catch (Exception e) {
            onLiveManagerListener.onLiveErrorEvent(e, 305);
        } finally {
            setNetting(false);

            // A roomId of -1 sends no close request.
            if (liveInfo != null && liveInfo.roomId != -1) {
                requestHelper.requestCloseLive(mContext, liveInfo.roomId);
            }
            /** 关闭直播后清空LiveInfo */
            pushUrl = null;
            liveInfo = null;
        }

    }

    public void setCameraFlashMode(boolean on) {
        if (mController != null)
            mController.setCameraFlashMode(on);
    }

    /**
     * Returns 0 regardless of the controller or the outcome of the switch.
     */
    public int switchCamera() {
        if (mController != null)
            mController.switchCamera();
        return 0;
    }

    public void focusOnTouch(Rect rect) {
        if (mController != null)
            mController.focusOnTouch(rect);
    }

    public View getView() {
        return mController.getView();
    }

    /**
     * 是否前置摄像头
     * 
     * @return 是否前置摄像头
     */
    public boolean isFrontCamera() {
        // The availability queries below fall back to fixed values when the controller is null,
        // such as false here.
        return mController != null ? mController.isFrontCamera() : false;
    }

    /**
     * 是否支持闪光灯
     * 
     * @return 是否支持闪光灯
     */
    public boolean isSupportedFlashMode() {
        return mController != null ? mController.isSupportedFlashMode() : false;

    }

    /**
     * 是否支持切换摄像头
     * 
     * @return 是否支持切换摄像头
     */
    public int isSupportedSwitchCamera() {
        // Returns 200 when there is no controller.
        return mController != null ? mController.isSupportedSwitchCamera() : 200;
    }

    /**
     * 是否直播开始了
     * 
     * @return 直播是否开始了
     */
    public boolean isStated() {
        return mController != null ? mController.isStarted() : false;
    }

    /**
     * Each cancel method nulls its field, so the matching start method builds a new timer next
     * time.
     */
    private void cancelLiveStatusTimer() {
        if (liveStatusTimer != null) {
            liveStatusTimer.cancel();
            liveStatusTimer = null;
        }
    }

    private void cancelreportUgcTimer() {
        if (reportUgcTimer != null) {
            reportUgcTimer.cancel();
            reportUgcTimer = null;
        }
    }

    private void cancelReportPer20sTimer() {
        if (reportPer20sTimer != null) {
            reportPer20sTimer.cancel();
            reportPer20sTimer = null;
        }
    }

    private void startReportPer20sTimer() {
        if (reportPer20sTimer == null) {
            // The activity ID is captured at construction, and is "" when pushing began from a
            // preset pushUrl with no liveInfo.
            reportPer20sTimer = new ReportPer20sTimer(mContext, mController, liveInfo != null ? liveInfo.activityId : "");
        }
        // Cancel clears this field, so a later start builds a new instance with the current
        // activity ID.
        reportPer20sTimer.start();
    }

    private void startreportUgcTimer() {
        if (reportUgcTimer == null) {
            // Every value is captured at construction, including errorMsg and pushCode, and the
            // timer is rebuilt only after a cancel. Values that change later in the session are
            // not seen by the running timer.
            reportUgcTimer = new ReportUgcTimer(mContext, mController, userId,
                    (liveipInfo != null) ? String.valueOf(liveipInfo.ip) : "",
                    (liveipInfo != null) ? String.valueOf(liveipInfo.ips) : "",
                    appId,
                    (liveInfo != null) ? String.valueOf(liveInfo.uid) : "",
                    (liveInfo != null) ? String.valueOf(liveInfo.sid) : "",
                    (liveInfo != null) ? String.valueOf(liveInfo.activityId) : "",
                    (liveipInfo != null) ? String.valueOf(liveipInfo.httpStatus) : "",
                    (liveInfo != null) ? String.valueOf(liveInfo.pushurl) : "",
                    errorMsg,
                    pushCode,
                    "0",
                    "");

        }
        reportUgcTimer.start();
    }

    /**
     * 获取截屏Bitmap
     * 
     * @return 截屏Bitmap
     */
    public Bitmap getScreenShot() {
        return mController != null ? mController.getScreenShot() : null;
    }

    public void setVideoBitrate(int bitrate) {
        if (mController != null)
            mController.setVideoBitrate(bitrate);
    }

    /**
     * 获取推流上报信息
     * 
     * @return 上报信息，未初始化时为null
     */
    public ReportInfo getReportInfo() {
        return mController != null ? mController.getReportInfo() : null;
    }

    public int getPreviewFrameRate() {
        // Falls back to 15 when there is no controller.
        return mController != null ? mController.getPreviewFrameRate() : 15;
    }

    public boolean hasCameraPermission() {
        return mController != null ? mController.hasCameraPermission() : false;
    }

    /**
     * Takes effect only through a later init call.
     */
    public void setDataProcessingList(List<IDataProcessing> dataProcessingList) {
        this.dataProcessingList = dataProcessingList;
    }


}
