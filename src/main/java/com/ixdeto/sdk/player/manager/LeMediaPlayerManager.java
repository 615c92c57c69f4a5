/*
 * Wraps a player control obtained from LeVideoViewBuilder and forwards each LeMediaPlayerControl
 * call to it, adding timing measurements, a JSON play log under the name LePlayLog and play-event
 * uploads through RequestHelper. build must run first, because it creates both the control and the
 * PlayerReportInfo that almost every other path writes into. playVideo reads a PlayMode from the
 * Bundle and then plays either a given URL, a URL passed through CdeUtils, or a program whose live
 * info is requested first; that last path picks a stream by sourceType and may swap the host for
 * an IP from a second request. The timestamp fields and the reportPlayUrl, realPlayUrl and
 * reportInfo fields are shared by the synchronous steps and the asynchronous callbacks, and
 * releasePlayer sends the report once and resets them. Listener setters wrap the given listener
 * only on the control that exists at the time of the call, so they have to be called again after
 * each build.
 */
package com.ixdeto.sdk.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeMediaPlayerControl;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.Interface.InternalRequestCallback;
import com.ixdeto.sdk.player.manager.Interface.OnLiveInfoListener;
import com.ixdeto.sdk.player.manager.bean.ActivityInfo;
import com.ixdeto.sdk.player.manager.bean.LiveIPInfo;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.bean.PlayerReportInfo;
import com.ixdeto.sdk.player.manager.bean.Streams;
import com.ixdeto.sdk.player.manager.bean.VideoInfo;
import com.ixdeto.sdk.player.manager.request.GetIpRequest;
import com.ixdeto.sdk.player.manager.request.RequestHelper;
import com.ixdeto.sdk.player.manager.request.UploadDataRequest;
import com.ixdeto.sdk.player.manager.util.CdeUtils;
import com.ixdeto.sdk.player.manager.util.DateUtils;
import com.ixdeto.sdk.player.manager.util.HomeJsonFileUtil;
import com.ixdeto.sdk.player.util.Constants;
import com.ixdeto.sdk.player.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The getters fall back to a neutral value (0, false, null, or -1 for getSummaryPicYUV) when no
 * control has been built. The setters and actions do nothing in that case.
 */
public class LeMediaPlayerManager implements LeMediaPlayerControl {

    /**
     * The wrapped player. It is null until build succeeds, and each later build releases the old
     * one before replacing it.
     */
    private LeMediaPlayerControl control;
    /**
     * The URL last handed to the player, after any CDE wrapping or host swap. While it is set,
     * playVideoById replays it instead of requesting live info. Only releasePlayer(true) clears
     * it.
     */
    private String realPlayUrl;
    /**
     * Every play-event upload, live-info request, IP request and final report goes through this
     * single helper.
     */
    private final RequestHelper requestHelper = new RequestHelper();
    private Context mContext;
    /**
     * The last program-detail response. It is not cleared by build or releasePlayer, so uploads
     * keep sending it until a new response replaces it.
     */
    private LiveInfo liveInfo;
    /**
     * Collects the metrics of one play. build creates a fresh instance, and releasePlayer sends it
     * through reportUGCPlayerLog.
     */
    private PlayerReportInfo reportInfo;
    private String ver;
    private VideoInfo videoInfo;
    private int appId;
    private LeVideoViewBuilder.Type mType;
    public Object mCmdHeader;
    /**
     * Set when build starts and used as the base of totalPlayTime in the first-picture callback. A
     * value of -1 means unset.
     */
    private long buildManagerTimeBegin = -1;
    /**
     * Set when a play URL starts to be obtained. releasePlayer sends the report only while this is
     * not -1.
     */
    private long requestPlayUrlTimeBegin = -1;
    /**
     * Base point for the later intervals. resetPlayUrlTimeEnd moves it forward, so each logged
     * interval runs from the most recent step.
     */
    private long requestPlayUrlTimeEnd = -1;
    private OnLiveInfoListener mOnLiveInfoListener;
    /**
     * The URL recorded in reportInfo instead of the URL actually played, which may be CDE-wrapped.
     * A non-null value also tells playVideoByUrl that timing was already started by the caller.
     */
    private String reportPlayUrl;
    private LeVideoView.OnErrorListener mPlayerListener;
    /**
     * The error callback clears this. releasePlayer logs it as playEndState (0 after an error, 1
     * otherwise) and then sets it back to true.
     */
    private boolean playEndNormal = true;
    /**
     * Static, so it is shared by all instances. build applies it to each newly built control.
     */
    private static String LOG_FILE_PATH;
    /**
     * Makes sure the report is sent at most once per playVideo call. releasePlayer sets it, and
     * playVideo clears it.
     */
    private boolean isReport = false;

    /**
     * Only controls built after this call pick up the path, because build is the only place that
     * reads it.
     */
    public static void setLogFilePath(String logFilePath) {
        LOG_FILE_PATH = logFilePath;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * May be called before or after build. A value stored before build is copied into the new
     * reportInfo there, unless it is 0.
     */
    public void setAppId(int appId) {
        this.appId = appId;
        if (reportInfo != null) {
            reportInfo.setAppId(appId);
        }
    }

    public PlayerReportInfo getReportInfo() {
        return reportInfo;
    }

    public void setOnLiveInfoListener(OnLiveInfoListener onLiveInfoListener) {
        mOnLiveInfoListener = onLiveInfoListener;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Passed unchanged as the header argument of requestLiveInfo.
     */
    public void setCmdHeader(Object cmdHeader) {
        mCmdHeader = cmdHeader;
    }

    /**
     * Returns 1 when the control was built and 0 when any exception occurred. The exception is
     * reported with code 730 to the error listener, or to DebugLog if none is set.
     */
    public int build(Context context, LeVideoViewBuilder.Type type) {
        int state = 0;
        try {
            buildManagerTimeBegin = System.currentTimeMillis();
            mContext = context;
            mType = type;
            // A new report object is created on each build, so metrics from an earlier play are
            // dropped here.
            reportInfo = new PlayerReportInfo(context);
            // appId 0 is treated as not set.
            if (reportInfo != null && appId != 0) {
                reportInfo.setAppId(appId);
            }
            // Calls the old control's releasePlayer directly rather than this class's, so no
            // report is sent and the per-play fields are not reset here.
            if(control!=null){
                DebugLog.log("LePlayer", "build:control not null,do releasePlayer");
                control.releasePlayer(true);
            }
            control = LeVideoViewBuilder.getInstants().build(context, type);
            if (!TextUtils.isEmpty(LOG_FILE_PATH)) {
                setLogFile(LOG_FILE_PATH);
            }
            // Reached only if the builder and setLogFile did not throw.
            state = 1;
        } catch (Exception e) {
            reportInfo.setErrorCode(String.valueOf(730));
            if (mPlayerListener != null) {
                mPlayerListener.callBack("build error:errorMsg:" + e.getMessage(), 730);
            } else {
                DebugLog.logErr("LePlayer", "build error:errorMsg:" + e.getMessage() + "errorCode:730");
            }
            writeLogByKey("playLog", "build error:errorMsg:" + e.getMessage() + "errCode=730",true);
        }finally {
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("logType",String.valueOf(2));
            logMap.put("ver",reportInfo.getVer());
            logMap.put("device",reportInfo.getDevice());
            logMap.put("os",reportInfo.getOs());
            logMap.put("nt",reportInfo.getNt());
            logMap.put("imei",reportInfo.getImei());
            logMap.put("plat",reportInfo.getPlat());
            logMap.put("cip",reportInfo.getCip());
            logMap.put("userId",reportInfo.getUserId());
            writeLogByMap(logMap,false);
            writeLogByKey("playLog", "",false);
        }
        // The "init" upload is sent even when the build failed. It carries whatever liveInfo and
        // realPlayUrl are left from an earlier play.
        requestHelper.uploadPlay(UploadDataRequest.initParams(context, "init", type, liveInfo, realPlayUrl));
        return state;
    }

    /**
     * Hands a final URL to the control, logs timings and calls prepare. Any exception, including
     * one thrown by the control, is reported with code 730.
     */
    private void playVideoByUrl(String videoPath) {
        try {
            DebugLog.log("LePlayer", "videoPath=" + videoPath);
            // A non-null reportPlayUrl means a caller already timed the URL lookup and chose the
            // URL to report. Otherwise this is a direct-URL play: timing starts here, so
            // periodTime comes out at about 0 ms.
            if(reportPlayUrl!=null){
                reportInfo.setVideoUrl(reportPlayUrl);
            }else {
                requestPlayUrlTimeBegin = System.currentTimeMillis();
                requestPlayUrlTimeEnd = requestPlayUrlTimeBegin;
                reportInfo.setVideoUrl(videoPath);
            }
            // The first call clears the playerLife entry of the previous play, and the later calls
            // append to it.
            writePlayerLife("", true);
            writePlayerLife("Create Player", false);
            writePlayerLife("videourl", false);
            // Time since the last reset of requestPlayUrlTimeEnd. For example, on the CDE path the
            // reset happens just after wrapping, so only the log writes in between are counted.
            String periodTime =  String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd);
            DebugLog.log("LePlayer", "--->periodTime=" + periodTime);
            reportInfo.setPeriodTime(periodTime);
            writeLogByKey("periodTime", periodTime,false);

            // Moves the base point so that playerInitTime and the later Prepared, FirstPic and
            // FirstFrame times are measured from just before control.playVideo.
            resetPlayUrlTimeEnd();
            realPlayUrl = videoPath;
            Bundle bundle = new Bundle();
            bundle.putString("playUrl", videoPath);
            control.playVideo(bundle);
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("reporttype", String.valueOf(1));
            logMap.put("bitrate", reportInfo.getBitrate());
            logMap.put("streamId", reportInfo.getStreamId());
            logMap.put("playerVersion",getPlayerVersion());
            logMap.put("videoSource",String.valueOf(reportInfo.getSourceType()));
            logMap.put("videourl", videoPath);
            // Covers control.playVideo plus the log writes since the reset at 158. For example, a
            // reset at 5000 ms and this line at 5040 ms gives 40.
            logMap.put("playerInitTime", String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd));
            reportInfo.setReportType(String.valueOf(1));
            writeLogByMap(logMap,false);
            // prepare is called only after playVideo and the log writes have completed.
            control.prepare();
        } catch (Exception e) {
            reportInfo.setErrorCode(String.valueOf(730));
            if (mPlayerListener != null) {
                mPlayerListener.callBack("errorMsg:" + e.getMessage(), 730);
            } else {
                DebugLog.logErr("LePlayer", "errorMsg:" + e.getMessage() + "errorCode:730");
            }
            writeLogByKey("playLog", "setVideoPath:errorMsg:" + e.getMessage() + "errCode=730",true);
        }
    }

    /**
     * Same steps as the single-URL variant, except that pushUrl is also put into the Bundle under
     * "pushUrl".
     */
    private void playVideoByUrl(String videoPath, String pushUrl) {
        try {
            DebugLog.log("LePlayer", "videoPath=" + videoPath);
            if (reportPlayUrl != null) {
                reportInfo.setVideoUrl(reportPlayUrl);
            } else {
                requestPlayUrlTimeBegin = System.currentTimeMillis();
                requestPlayUrlTimeEnd = requestPlayUrlTimeBegin;
                reportInfo.setVideoUrl(videoPath);
            }
            writePlayerLife("", true);
            writePlayerLife("Create Player", false);
            writePlayerLife("videourl", false);
            String periodTime =  String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd);
            DebugLog.log("LePlayer", "--->periodTime=" + periodTime);
            reportInfo.setPeriodTime(periodTime);
            writeLogByKey("periodTime", periodTime,false);

            resetPlayUrlTimeEnd();
            realPlayUrl = videoPath;
            Bundle bundle = new Bundle();
            bundle.putString("playUrl", videoPath);
            bundle.putString("pushUrl", pushUrl);
            control.playVideo(bundle);
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("reporttype", String.valueOf(1));
            logMap.put("bitrate", reportInfo.getBitrate());
            logMap.put("streamId", reportInfo.getStreamId());
            logMap.put("playerVersion",getPlayerVersion());
            logMap.put("videoSource",String.valueOf(reportInfo.getSourceType()));
            logMap.put("videourl", videoPath);
            logMap.put("playerInitTime", String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd));
            reportInfo.setReportType(String.valueOf(1));
            writeLogByMap(logMap,false);
            control.prepare();
        } catch (Exception e) {
            reportInfo.setErrorCode(String.valueOf(730));
            if (mPlayerListener != null) {
                mPlayerListener.callBack("errorMsg:" + e.getMessage(), 730);
            } else {
                DebugLog.logErr("LePlayer", "errorMsg:" + e.getMessage() + "errorCode:730");
            }
            writeLogByKey("playLog", "setVideoPath:errorMsg:" + e.getMessage() + "errCode=730",true);
        }
    }

    /**
     * Keeps the unwrapped URL in reportPlayUrl, so the report shows it rather than the CdeUtils
     * form. With a null path it replays realPlayUrl instead. Without a control it does nothing.
     */
    private void playVideoByCdeUrl(String videoPath) {
        if (control != null) {
            if (videoPath != null) {
                reportPlayUrl = videoPath;
                writePlayerLife("Use cde begin",false);
                String url = CdeUtils.cdeUrl(videoPath);
                writePlayerLife("Use cde end",false);
                playVideoByUrl(url);
            } else {
                playVideoByUrl(realPlayUrl);
            }
        }
    }

    @Override
    public View getView() {
        return control != null ? control.getView() : null;
    }

    @Override
    public long getLastSeekWhenDestoryed() {
        return control != null ? control.getLastSeekWhenDestoryed() : 0;
    }

    @Override
    public boolean isPaused() {

        return control != null ? control.isPaused() : false;
    }

    @Override
    public boolean isInPlaybackState() {

        return control != null ? control.isInPlaybackState() : false;
    }

    @Override
    public void setOnPreparedListener(final LeVideoView.OnPreparedListener listener) {

        // The wrapper is installed on the current control only. A control created by a later build
        // does not have it.
        if (control != null) {
            control.setOnPreparedListener(new LeVideoView.OnPreparedListener() {

                @Override
                public void callBack() {
                    writePlayerLife("Prepared", false);
                    // Time from the reset just before control.playVideo until the player reports
                    // it is prepared.
                    String time = String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd);
                    writeLogByKey("playTime",time,false);

                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void setOnCompletionListener(final LeVideoView.OnCompletionListener listener) {

        if (control != null) {
            control.setOnCompletionListener(new LeVideoView.OnCompletionListener() {

                @Override
                public void callBack() {
                    writePlayerLife("Completion", false);
                    // Sends a "finish" event before passing the completion on to the caller's
                    // listener.
                    requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "finish", mType, liveInfo, realPlayUrl));
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    /**
     * Null or empty maps are skipped. Every log write in the class goes to the name LePlayLog.
     */
    private void writeLogByMap(Map<String, String> logMap, boolean appendMode) {
        if (logMap != null && logMap.size()>0) {
            HomeJsonFileUtil.getInstance().writeAsync(mContext, "LePlayLog", logMap, appendMode);
        }
    }

    /**
     * A null or empty key is skipped, while an empty value is still written.
     */
    private void writeLogByKey(String key, String value,boolean appendMode) {
        if (!TextUtils.isEmpty(key)) {
            HomeJsonFileUtil.getInstance().writeAsync(mContext, "LePlayLog", key, value,appendMode);
        }
    }

    /**
     * With clear set, the playerLife key is written empty with appendMode false. Otherwise a
     * "timestamp:msg" entry is appended. A failure is logged under playLog instead of being
     * thrown.
     */
    private void writePlayerLife(String msg, boolean clear) {
        try {
            if (clear) {
                DebugLog.log("LePlayer", "clear playerLife in LePlayLog.log");
                HomeJsonFileUtil.getInstance().writeAsync(mContext, "LePlayLog", "playerLife", "", false);
            } else {
                Map<String, String> logMap = new HashMap<String, String>();
                logMap.put("playerLife",DateUtils.getCurrentDateFormat(DateUtils.DATE_STYLE_TO_SSS)+":"+msg);
                HomeJsonFileUtil.getInstance().writeAsync(mContext, "LePlayLog", logMap,true);
            }
        } catch (Exception e) {
            DebugLog.logErr("LePlayer", "write log error,key:" + e.getMessage()+"errCode=playLog");
            writeLogByKey("playLog", "msg:"+msg+"writePlayerLife error:" + e.getMessage() + "errCode=playLog",true);
        }
    }

    @Override
    public void setOnErrorListener(final LeVideoView.OnErrorListener listener) {
        // Stored even when there is no control yet, because parameter and request errors are
        // reported through it before any player exists.
        mPlayerListener = listener;
        if (control != null) {
            control.setOnErrorListener(new LeVideoView.OnErrorListener() {
                @Override
                public void callBack(final String errMsg, final int errCode) {
                    // Logging failures are caught here, so playEndNormal is still cleared and the
                    // caller's listener still runs.
                    try {
                        reportInfo.setErrorCode(String.valueOf(errCode));
                        writePlayerLife("Error:errMsg="+errMsg + ",errCode=" + errCode, false);
                        // Report type 2 marks an error. Report type 1 is set when playback starts,
                        // and 0 at the first picture.
                        writeLogByKey("reporttype", String.valueOf(2),false);
                        reportInfo.setReportType(String.valueOf(2));
                        writeLogByKey("playLog", errMsg + "errCode:"+errCode+",", true);
                    } catch (Exception e) {
                        DebugLog.logErr("LePlayer", "write log error,key:playLog");
                        writeLogByKey("playLog", "errMsg:"+errMsg + ",write log error:" + e.getMessage() + "errCode:playLog",true);
                    }
                    playEndNormal = false;
                    if (listener != null) {
                        listener.callBack(errMsg, errCode);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(final LeVideoView.OnSeekCompleteListener listener) {
        if (control != null) {
            control.setOnSeekCompleteListener(new LeVideoView.OnSeekCompleteListener() {

                @Override
                public void callBack() {
                    writePlayerLife("SeekComplete", false);
                    // Sends a "drag" event. seekTo itself sends nothing, so this event only goes
                    // out once the control reports the seek as complete.
                    requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "drag", mType, liveInfo, realPlayUrl));
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final LeVideoView.OnVideoSizeChangedListener listener) {
        if (control != null) {
            control.setOnVideoSizeChangedListener(new LeVideoView.OnVideoSizeChangedListener() {

                @Override
                public void callBack(int[] size) {
                    writePlayerLife("VideoSizeChanged", false);
                    if (listener != null) {
                        listener.callBack(size);
                    }
                }
            });
        }
    }

    @Override
    public void setOnFirstPicListener(final LeVideoView.OnFirstPicListener listener) {
        if (control != null) {
            control.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
                @Override
                public void callBack() {
                    try {
                        writePlayerLife("FirstPic", false);
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.put("reporttype", String.valueOf(0));
                        long curtime = System.currentTimeMillis();
                        // Two intervals are computed from one timestamp. For example, build at
                        // 1000 ms, last reset at 1800 ms and first picture at 2500 ms give
                        // totalPlayTime 1500 and showFirstFrame 700.
                        logMap.put("totalPlayTime", String.valueOf(curtime - buildManagerTimeBegin));
                        reportInfo.setTotalPlayTime(String.valueOf(curtime - buildManagerTimeBegin));
                        logMap.put("showFirstFrame", String.valueOf(curtime - requestPlayUrlTimeEnd));
                        reportInfo.setPlayTime(String.valueOf(curtime - requestPlayUrlTimeEnd));
                        DebugLog.log("LePlayer", "--->showFirstPicTime=" + (curtime - requestPlayUrlTimeEnd));
                        reportInfo.setReportType(String.valueOf(0));
                        writeLogByMap(logMap,false);
                    } catch (Exception e) {
                        DebugLog.logErr("LePlayer", "write log error,key:showFirstFrame");
                    }
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final LeVideoView.OnBufferingUpdateListener listener) {
        if (control != null) {
            control.setOnBufferingUpdateListener(new LeVideoView.OnBufferingUpdateListener() {

                @Override
                public void callBack(int percent) {
                    // A playerLife entry is appended on every buffering update, not just the first
                    // one.
                    writePlayerLife("BufferingUpdate", false);
                    if (listener != null) {
                        listener.callBack(percent);
                    }
                }
            });
        }
    }

    @Override
    public void setOnBufferingStartListener(final LeVideoView.OnBufferingStartListener listener) {
        if (control != null) {
            control.setOnBufferingStartListener(new LeVideoView.OnBufferingStartListener() {

                @Override
                public void callBack() {
                    writePlayerLife("BufferingStart", false);
                    // The "block" upload here and the "eblock" upload in the end listener mark the
                    // start and end of a buffering interval.
                    requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "block", mType, liveInfo, realPlayUrl));
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void setOnBufferingEndListener(final LeVideoView.OnBufferingEndListener listener) {
        if (control != null) {
            control.setOnBufferingEndListener(new LeVideoView.OnBufferingEndListener() {

                @Override
                public void callBack() {
                    writePlayerLife("BufferingEnd", false);
                    requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "eblock", mType, liveInfo, realPlayUrl));
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void setOnBlockListener(final LeVideoView.OnBlockListener listener) {
        if (control != null) {
            control.setOnBlockListener(new LeVideoView.OnBlockListener() {

                @Override
                public void onBlock() {
                    writePlayerLife("Block", false);
                    if (listener != null) {
                        listener.onBlock();
                    }
                }
            });
        }
    }

    @Override
    public void setPushEventListener(final LeVideoView.OnPushEventListener onPushEventListener) {
        // Passed through without any logging or upload.
        if (control != null)
            control.setPushEventListener(new LeVideoView.OnPushEventListener() {
                @Override
                public void callback(int status, Object msg) {
                    if (onPushEventListener != null)
                        onPushEventListener.callback(status, msg);
                }
            });
    }

    @Override
    public void setEncodeType(Constants.EncodeType type) {
        if (control != null) {
            control.setEncodeType(type);
        }
    }

    @Override
    public void setPushEncodeType(Constants.PushEncodeType type) {
        if (control != null) {
            control.setPushEncodeType(type);
        }
    }

    @Override
    public void releasePlayer(boolean resetUrl) {
        // The report is sent only after a URL request or play has started its timing, and only
        // once per playVideo call.
        if (requestPlayUrlTimeBegin != -1 && reportInfo != null) {
            if (!isReport) {
                isReport = true;
                if (control != null) {
                    // The position is read before control.releasePlayer runs at the end of this
                    // method, and it is sent as the play duration.
                    long duration = control.getPosition();
                    reportInfo.setPlayDuration(String.valueOf(duration));
                }
                requestHelper.reportUGCPlayerLog(mContext, reportInfo);
            }
        }
        if (!playEndNormal) {
            writeLogByKey("playEndState", String.valueOf(0),false);
        }else {
            writeLogByKey("playEndState", String.valueOf(1),false);
        }
        playEndNormal = true;
        // Clears the per-play state so that the next play starts its timing afresh.
        reportPlayUrl = null;
        requestPlayUrlTimeBegin = -1;
        requestPlayUrlTimeEnd = -1;
        buildManagerTimeBegin = -1;
        // With resetUrl false, realPlayUrl survives, and the next PLAY_PROGRAMID or PLAY_STREAMID
        // call replays it without a new live-info request.
        if(resetUrl) {
            realPlayUrl = null;
            videoInfo = null;
        }
        if (control != null) {
            writePlayerLife("Release Player", false);
            DebugLog.log("LePlayer", "isResetUrl=" + resetUrl);
            control.releasePlayer(resetUrl);
        }
    }

    @Override
    public long getCacheDuration() {
        return control != null ? control.getCacheDuration() : 0;
    }

    @Override
    public long getPosition() {
        return control != null ? control.getPosition() : 0;
    }

    @Override
    public long getDuration() {
        return control != null ? control.getDuration() : 0;
    }

    @Override
    public long getFps() {
        return control != null ? control.getFps() : 0;
    }

    @Override
    public long getSpeed() {
        return control != null ? control.getSpeed() : 0;
    }

    @Override
    public void pause() {
        if (control != null) {
            control.pause();
            // The upload is sent only if a control exists, after the control has paused.
            requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "pa", mType, liveInfo, realPlayUrl));
        }
    }

    @Override
    public void seekTo(long sec, int type) {
        if (control != null) {
            control.seekTo(sec, type);
        }
    }

    @Override
    public void start() {
        if (control != null) {
            control.start();
            // Sends a "play" event after the control starts. The player-life log is left
            // untouched.
            requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "play", mType, liveInfo, realPlayUrl));
        }
    }

    @Override
    public boolean isCanSeek() {
        return control != null ? control.isCanSeek() : false;
    }

    @Override
    public int getStatus() {
        return control != null ? control.getStatus() : 0;
    }

    @Override
    public void setVolume(float rate) {
        if (control != null) {
            control.setVolume(rate);
        }
    }

    /**
     * Reads a PlayMode from the "playMode" entry and checks the arguments that mode needs. A
     * missing mode or an object that is not a PlayMode is reported with code 707. A missing or
     * non-String argument is reported with code 708.
     */
    @Override
    public void playVideo(Bundle bundle) {
        // Re-arms the one-time report for the play that is starting.
        isReport = false;
        Object playMode = bundle.get("playMode");
        if (playMode != null && playMode instanceof PlayMode) {
            PlayMode mode = (PlayMode) playMode;
            switch (mode) {
                case PLAY_PROGRAMID:
                    Object idObj = bundle.get("programId");
                    if (idObj != null && idObj instanceof String) {
                        String programId = (String) idObj;
                        // A null stream id makes playVideoById choose the default stream of the
                        // activity.
                        playVideoById(programId, null);
                    } else {
                        if(mPlayerListener!=null){
                            mPlayerListener.callBack("the param of programId is null or not belong to String",708);
                        }else {
                            DebugLog.log("LePlayer", "the param of programId is null or not belong to String");
                        }
                        writeLogByKey("playLog", "the param of programId is null or not belong to String708",true);
                    }
                    break;
                case PLAY_STREAMID:
                    Object programIdObj = bundle.get("programId");
                    Object streamIdObj = bundle.get("streamId");
                    // Both ids have to be present as Strings. Otherwise the call fails with 708,
                    // and nothing is requested.
                    if ((programIdObj != null && programIdObj instanceof String) && (streamIdObj != null && streamIdObj instanceof String)) {
                        String programId = (String) programIdObj;
                        String streamId = (String) streamIdObj;
                        playVideoById(programId, streamId);
                    } else {
                        if (mPlayerListener != null) {
                            mPlayerListener.callBack("the param of programId/streamId is null or not belong to String", 708);
                        } else {
                            DebugLog.log("LePlayer", "the param of programId/streamId is null or not belong to String");
                        }
                        writeLogByKey("playLog", "the param of programId is null or not belong to String708",true);
                    }
                    break;
                case PLAY_URL_USE_CDE:
                    Object cdeUrlObj = bundle.get("playUrl");
                    if (cdeUrlObj != null && cdeUrlObj instanceof String) {
                        String url = (String) cdeUrlObj;
                        playVideoByCdeUrl(url);
                    } else {
                        if(mPlayerListener!=null){
                            mPlayerListener.callBack("the param of url useing cde is null or not belong to String",708);
                        }else {
                            DebugLog.log("LePlayer", "the param of url useing cde is null or not belong to String");
                        }
                        writeLogByKey("playLog", "the param of url is null or not belong to String708",true);
                    }
                    break;
                case PLAY_URL_NO_CDE:
                    Object urlObj = bundle.get("playUrl");
                    String pushUrl = bundle.getString("pushUrl");
                    if (urlObj != null && urlObj instanceof String) {
                        String url = (String) urlObj;
                        // An empty or absent pushUrl selects the variant that puts only playUrl
                        // into the Bundle.
                        if(TextUtils.isEmpty(pushUrl)){
                            playVideoByUrl(url);
                        }else {
                            playVideoByUrl(url,pushUrl);
                        }
                    } else {
                        if(mPlayerListener!=null){
                            mPlayerListener.callBack("the param of url is null or not belong to String",708);
                        }else {
                            DebugLog.log("LePlayer", "the param of url is null or not belong to String");
                        }
                        writeLogByKey("playLog", "the param of url is null or not belong to String708",true);
                    }
                    break;
            }
        } else {
            if(mPlayerListener!=null){
                mPlayerListener.callBack("the param of playMode is null or not belong to enum PlayMode",707);
            }else {
                DebugLog.log("LePlayer", "the param of playMode is null or not belong to enum PlayMode");
            }
            writeLogByKey("playLog", "the param of playMode is null or not belong to enum PlayMode,errCode=707",true);
        }
    }

    /**
     * Each constant selects one branch of playVideo. The switch there covers all four constants
     * and has no default case.
     */
    public enum PlayMode {
        PLAY_PROGRAMID, PLAY_STREAMID, PLAY_URL_USE_CDE, PLAY_URL_NO_CDE
    }

    /**
     * Replays realPlayUrl when one is kept, ignoring both ids. Otherwise it requests the program's
     * live info and, in the callback, picks and plays a stream.
     */
    private void playVideoById(String programId, final String streamId) {
        if (realPlayUrl != null) {
            DebugLog.log("LePlayer", "realPlayUrl=" + realPlayUrl);
            playVideoByUrl(realPlayUrl);
        } else {
            reportInfo.setProgramId(programId);
            writeLogByKey("programId",programId,false);
            writePlayerLife("Request programDetail begin", false);
            // Starts the URL-lookup timing. getPlayUrlTime in the callback is measured from this
            // point.
            requestPlayUrlTimeBegin = System.currentTimeMillis();
            DebugLog.log("LePlayer", "--->programId=" + programId);
            requestHelper.requestLiveInfo(programId, mCmdHeader, new InternalRequestCallback() {

                @Override
                public void onRequestSuccess(Object response, String source) {
                    writePlayerLife("Response from programDetail", false);
                    // A null response or any other type is reported with code 700.
                    if (response != null && response instanceof LiveInfo) {
                        liveInfo = (LiveInfo) response;
                        final int sourceType = liveInfo.getSourceType();
                        reportInfo.setSourceType(String.valueOf(sourceType));
                        // sourceType 0 is rejected with 703. Before a stream is chosen, ugcStatus
                        // 0 is rejected with 712 and ugcStatus -2 with 713.
                        if (sourceType == 0) {
                            if(mPlayerListener!=null){
                                mPlayerListener.callBack("sourceType is zero",703);
                            }else {
                                reportInfo.setErrorCode(String.valueOf(703));
                                DebugLog.logErr("LePlayer", "No setting OnErrorListener,sourceType is zero");
                            }
                            writeLogByKey("playLog", "sourceType is zero" +"errCode="+ 703,true);
                        } else {
                            DebugLog.log("LePlayer", "--->sourceType=" + sourceType);
                            reportInfo.setLivingStatus(String.valueOf(liveInfo.getUgcStatus()));
                            if(liveInfo.getUgcStatus()==0){
                                if(mPlayerListener!=null){
                                    mPlayerListener.callBack("video offline,ugcStatus=0", 712);
                                }else {
                                    reportInfo.setErrorCode(String.valueOf(712));
                                    DebugLog.logErr("LePlayer", "No setting OnErrorListener,video offline,ugcStatus=0");
                                }
                                writeLogByKey("playLog", "video offline,ugcStatus=0" +",errCode="+ 712,true);
                            }else if(liveInfo.getUgcStatus()==-2){
                                if(mPlayerListener!=null){
                                    mPlayerListener.callBack("video live failed,ugcStatus=-2", 713);
                                }else {
                                    reportInfo.setErrorCode(String.valueOf(713));
                                    DebugLog.logErr("LePlayer", "No setting OnErrorListener,video live failed,ugcStatus=-2");
                                }
                                writeLogByKey("playLog", "video live failed,ugcStatus=-2" +"errCode="+ 713,true);
                            }else {
                                final ActivityInfo activityInfo = liveInfo.getActivityInfo();
                                if (activityInfo != null) {
                                    reportInfo.setIsHttpdns(activityInfo.getEnableLeHttpDns());
                                    DebugLog.log("LePlayer", "enableLeHttpDns=" + activityInfo.getEnableLeHttpDns());
                                }
                                String streamUrl = null;
                                Streams stream = null;
                                VideoInfo info = null;
                                // Cases 1 to 3 play an activity stream, cases 4 to 6 a video
                                // stream through CdeUtils, and case 7 a video stream directly. Any
                                // other non-zero sourceType starts no playback, yet the live-info
                                // listener below is still called.
                                switch (sourceType) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        try {
                                            requestPlayUrlTimeEnd = System.currentTimeMillis();
                                            // Time from the request start to the response. For
                                            // example, a start at 10000 ms and a response at 10350
                                            // ms give "350".
                                            final String getPlayUrlTime =  String.valueOf(requestPlayUrlTimeEnd - requestPlayUrlTimeBegin);
                                            DebugLog.log("LePlayer", "--->getPlayUrlTime=" + (requestPlayUrlTimeEnd - requestPlayUrlTimeBegin));
                                            writeLogByKey("getPlayUrlTime", getPlayUrlTime,false);
                                            reportInfo.setPlayUrlTime(getPlayUrlTime);
                                            // When a stream id is given, the stream is looked up
                                            // by that id. Otherwise the default stream is used. A
                                            // null result is reported with code 704.
                                            if(streamId!=null){
                                                stream = liveInfo.getStreamByActivityInfo(streamId);
                                            }else {
                                                stream = liveInfo.getStreamByActivityInfo();
                                            }
                                            if (stream != null) {
                                                reportInfo.setBitrate(stream.getCodeRate() + "");
                                                if (activityInfo != null && activityInfo.getEnableLeHttpDns() == 1) {// 是否需要从服务器获取IP
                                                    requestIp(stream);
                                                } else {
                                                    liveStart(stream);
                                                }
                                                // cdeTime is logged as 0 because this branch does
                                                // not use CdeUtils. With httpdns, it is written
                                                // before the asynchronous IP request has returned.
                                                DebugLog.log("LePlayer", "--->cdeTime=0");
                                                writeLogByKey("cdeTime", "0",false);
                                            } else {
                                                reportInfo.setErrorCode(String.valueOf(704));
                                                if(mPlayerListener!=null){
                                                    mPlayerListener.callBack("stream is null,sourceType=" + sourceType,704);
                                                }else {
                                                    DebugLog.log("LePlayer", "No setting OnErrorListener,stream is null,sourceType=" + sourceType);
                                                }
                                                writeLogByKey("playLog", "stream is null" + ",sourceType=" + sourceType +"errCode="+ 704,true);
                                            }
                                        } catch (Exception e) {
                                            reportInfo.setErrorCode(String.valueOf(730));
                                            if(mPlayerListener!=null){
                                                mPlayerListener.callBack("sourceType="+sourceType+",errMsg="+e.getMessage(), 730);
                                            }else {
                                                DebugLog.logErr("LePlayer", "No setting OnErrorListener,sourceType="+sourceType+",errMsg="+e.getMessage());
                                            }
                                            writeLogByKey("playLog", "sourceType="+sourceType+",errMsg=" + e.getMessage() + "errCode=730",true);
                                        }
                                        break;

                                    case 4:
                                    case 5:
                                    case 6:
                                        try {
                                            requestPlayUrlTimeEnd = System.currentTimeMillis();
                                            final String getPlayUrlTime =  String.valueOf(requestPlayUrlTimeEnd - requestPlayUrlTimeBegin);
                                            DebugLog.log("LePlayer", "--->getPlayUrlTime=" + (requestPlayUrlTimeEnd - requestPlayUrlTimeBegin));
                                            writeLogByKey("getPlayUrlTime", getPlayUrlTime,false);
                                            reportInfo.setPlayUrlTime(getPlayUrlTime);
                                            // Unlike case 7, this branch stores the result in the
                                            // videoInfo field, which releasePlayer(true) clears.
                                            videoInfo = liveInfo.getStreamByVideoInfo();
                                            DebugLog.log("LePlayer", "--->videoInfo=" + videoInfo);
                                            if (videoInfo != null) {
                                                DebugLog.log("LePlayer", "--->streamUrl=" + videoInfo.getStreamUrl());
                                                DebugLog.log("LePlayer", "--->streamId=" + videoInfo.getStreamId());
                                                writePlayerLife("Use cde begin",false);
                                                reportInfo.setStreamId(videoInfo.getStreamId());
                                                // The raw stream URL is kept for the report, and
                                                // only the CdeUtils result is played.
                                                reportPlayUrl = videoInfo.getStreamUrl();
                                                streamUrl = CdeUtils.cdeUrl(reportPlayUrl);
                                                // Time spent in CdeUtils.cdeUrl and the log writes
                                                // since the response. The base point is then reset
                                                // so that playVideoByUrl measures from here.
                                                final String cdeTime =  String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd);
                                                DebugLog.log("LePlayer", "--->cdeTime=" + cdeTime);
                                                reportInfo.setCdeTime(cdeTime);
                                                resetPlayUrlTimeEnd();
                                                writeLogByKey("cdeTime", cdeTime,false);
                                                writePlayerLife("Use cde end",false);
                                                playVideoByUrl(streamUrl);
                                            } else {
                                                reportInfo.setErrorCode(String.valueOf(705));
                                                if(mPlayerListener!=null){
                                                    mPlayerListener.callBack("videoInfo is null,sourceType=" + sourceType,705);
                                                }else {
                                                    DebugLog.log("LePlayer", "No setting OnErrorListener,videoInfo is null,sourceType=" + sourceType);
                                                }
                                                writeLogByKey("playLog", "videoInfo is null" + ",sourceType=" + sourceType +"errCode="+ 705,true);
                                            }
                                        } catch (Exception e) {
                                            reportInfo.setErrorCode(String.valueOf(730));
                                            if(mPlayerListener!=null){
                                                mPlayerListener.callBack("sourceType="+sourceType+",errMsg="+e.getMessage(), 730);
                                            }else {
                                                DebugLog.logErr("LePlayer", "No setting OnErrorListener,sourceType="+sourceType+",errMsg="+e.getMessage());
                                            }
                                            writeLogByKey("playLog", "sourceType="+sourceType+",errMsg=" + e.getMessage() + "errCode=730",true);
                                        }
                                        break;
                                    case 7:
                                        try {
                                            requestPlayUrlTimeEnd = System.currentTimeMillis();
                                            final String getPlayUrlTime =  String.valueOf(requestPlayUrlTimeEnd - requestPlayUrlTimeBegin);
                                            DebugLog.log("LePlayer", "--->getPlayUrlTime=" + (requestPlayUrlTimeEnd - requestPlayUrlTimeBegin));
                                            writeLogByKey("getPlayUrlTime", getPlayUrlTime,false);
                                            reportInfo.setPlayUrlTime(getPlayUrlTime);
                                            info = liveInfo.getStreamByVideoInfo();
                                            DebugLog.log("LePlayer", "--->1videoInfo=" + info);
                                            if (info != null) {
                                                DebugLog.log("LePlayer", "--->streamUrl=" + info.getStreamUrl());
                                                DebugLog.log("LePlayer", "--->streamId=" + info.getStreamId());
                                                reportInfo.setStreamId(info.getStreamId());
                                                reportPlayUrl = info.getStreamUrl();
                                                // The stream URL is played exactly as received.
                                                streamUrl = reportPlayUrl;
                                                playVideoByUrl(streamUrl);
                                                DebugLog.log("LePlayer", "--->cdeTime=0");
                                                writeLogByKey("cdeTime", "0",false);
                                            } else {
                                                reportInfo.setErrorCode(String.valueOf(705));
                                                if(mPlayerListener!=null){
                                                    mPlayerListener.callBack("videoInfo is null,sourceType=" + sourceType,705);
                                                }else {
                                                    DebugLog.log("LePlayer", "No setting OnErrorListener,videoInfo is null,sourceType=" + sourceType);
                                                }
                                                writeLogByKey("playLog", "videoInfo is null" + ",sourceType=" + sourceType +"errCode="+ 705,true);
                                            }
                                        } catch (Exception e) {
                                            reportInfo.setErrorCode(String.valueOf(730));
                                            if(mPlayerListener!=null){
                                                mPlayerListener.callBack("sourceType="+sourceType+",errMsg="+e.getMessage(), 730);
                                            }else {
                                                DebugLog.logErr("LePlayer", "No setting OnErrorListener,sourceType="+sourceType+",errMsg="+e.getMessage());
                                            }
                                            writeLogByKey("playLog", "sourceType="+sourceType+",errMsg=" + e.getMessage() + "errCode=730",true);
                                        }
                                        break;
                                }
                                // Runs after playback has started for cases 4 to 7. On the httpdns
                                // path it runs while the IP request is still pending.
                                if (mOnLiveInfoListener != null) {// if you need get response from server, call back
                                    mOnLiveInfoListener.callback(liveInfo, source);
                                } else {
                                    DebugLog.log("LePlayer", "No setting mOnLiveInfoListener");
                                }
                            }
                        }
                    } else {
                        reportInfo.setErrorCode(String.valueOf(700));
                        if (mPlayerListener != null) {
                            mPlayerListener.callBack("liveInfo is null", 700);
                        } else {
                            DebugLog.log("LePlayer", "No setting OnErrorListener,liveInfo is null");
                        }
                        writeLogByKey("playLog", "liveInfo is null" +"errCode="+ 700,true);
                    }
                }

                @Override
                public void onRequestError(String msg, int code) {
                    DebugLog.log("LePlayer", "errMsg:" + msg + ",errCode:" + code);
                    reportInfo.setErrorCode(String.valueOf(code));
                    if(mPlayerListener!=null){
                        // A null message is replaced with a default only for the listener. The log
                        // lines below keep the null.
                        if (msg == null) {
                            msg = "Request programDetail error";
                        }
                        mPlayerListener.callBack(msg,code);
                    }else {
                        DebugLog.log("LePlayer","Request programDetail error,errMsg\uff1d" + msg + ",errCode=" +code);
                    }
                    writeLogByKey("playLog", "Request programDetail error,errMsg\uff1d" + msg + "errCode=" +code ,true);
                }
            });
        }
    }

    /**
     * Every interval that follows is measured from the last call to this method.
     */
    private void resetPlayUrlTimeEnd() {
        requestPlayUrlTimeEnd = System.currentTimeMillis();
    }

    /**
     * Records the stream's current URL, which may already have its host replaced, as both the
     * reported and the played URL. The play goes through playVideoByUrl without CdeUtils.
     */
    private void liveStart(Streams stream) {
        resetPlayUrlTimeEnd();
        DebugLog.log("LePlayer", "--->streamUrl=" + stream.getStreamUrl());
        DebugLog.log("LePlayer", "--->streamId=" + stream.getStreamId());
        reportPlayUrl = stream.getStreamUrl();
        reportInfo.setStreamId(stream.getStreamId());
        playVideoByUrl(stream.getStreamUrl());
    }

    /**
     * Asks for an IP for the stream host and then plays the stream. A null response or an error
     * response falls back to the unchanged stream URL, so playback still starts.
     */
    private void requestIp(final Streams stream) {
        final long requestIPTimeBegin = System.currentTimeMillis();
        DebugLog.log("LePlayer", "Request httpdns begin");
        writePlayerLife("Request httpdns begin", false);
        // The same request object is handed to the helper and used afterwards to parse the raw
        // response.
        final GetIpRequest request = new GetIpRequest();
        requestHelper.requestLiveIpInfo(mContext, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object response) {
                writePlayerLife("Request httpdns end", false);
                // Time from just before the request until the success callback runs.
                final String requestIPTime =  String.valueOf(System.currentTimeMillis() - requestIPTimeBegin);
                reportInfo.setRequestIPTime(requestIPTime);
                writeLogByKey("requestIPTime", requestIPTime,false);
                if (response != null) {
                    LiveIPInfo liveIPInfo = (LiveIPInfo) request.parser(response);
                    parseLiveIpInfoResponse(liveIPInfo, stream);
                } else {
                    DebugLog.log("LePlayer", "requestIp:response is null");
                    liveStart(stream);
                    writeLogByKey("playLog", "the response if requestLiveIpInfo source data is null,use " +stream.getStreamUrl()+ " to play",true);
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                // Playback starts before the error code is recorded, so it is not delayed by the
                // logging.
                liveStart(stream);
                reportInfo.setErrorCode(String.valueOf(error.getErrorCode()));
                writeLogByKey("playLog", "LetvCallback.OnLetvErrorListener error,errMsg=" + error.getMessage() + ",errCode=" + error.getErrorCode() + ",use " + stream.getStreamUrl() + " to play",true);
            }
        }, request);
    }

    /**
     * An empty or missing IP, or a URL with no host match, leaves the URL unchanged before
     * playing. An exception is reported with code 709, and playback does not start.
     */
    private void parseLiveIpInfoResponse(LiveIPInfo liveIPInfo, Streams stream) {
        try {
            if (liveIPInfo == null) {
                DebugLog.log("LePlayer", "ipInfo is null");
                liveStart(stream);
                writeLogByKey("playLog", "ipInfo is null,use " +stream.getStreamUrl()+ " to play",true);
            } else if (TextUtils.isEmpty(liveIPInfo.ip)) {
                DebugLog.log("LePlayer", "ipInfo.ip is null");
                liveStart(stream);
                writeLogByKey("playLog", "ipInfo.ip is null,,use " +stream.getStreamUrl()+ " to play",true);
            } else {
                // The port and path after the host are kept, because the character class stops at
                // ':' and '/'.
                String streamUrl = stream.getStreamUrl();
                // The match is the host: the run of host characters right after "//".
                Pattern p = Pattern.compile("(?<=//)[\\w.-]+");
                Matcher m = p.matcher(streamUrl);
                if (m.find()) {
                    DebugLog.log("LePlayer", "streamUrl source:streamUrl=" + streamUrl);
                    // Only the matched host is swapped; the same text elsewhere in the URL stays.
                    streamUrl = streamUrl.substring(0, m.start()) + liveIPInfo.ip + streamUrl.substring(m.end());
                    DebugLog.log("LePlayer", "streamUrl change:streamUrl=" + streamUrl);
                } else {
                    DebugLog.log("LePlayer", "there is no matched ip");
                }
                // The stream object is updated in place, so liveStart reads the rewritten URL from
                // it.
                stream.setStreamUrl(streamUrl);
                liveStart(stream);
            }
        } catch (Exception e) {
            reportInfo.setErrorCode(String.valueOf(709));
            if(mPlayerListener!=null){
                mPlayerListener.callBack("regexp ip error,errMsg="+e.getMessage(),709);
            }else {
                DebugLog.log("LePlayer", "regexp ip error,errMsg="+e.getMessage()+",errCode="+709);
            }
            writeLogByKey("playLog", "regexp ip error,errMsg="+e.getMessage() +"errCode="+ 709,true);
        }
    }

    @Override
    public void setProxHost(String proxHost) {
        if (control != null) {
            control.setProxHost(proxHost);
        }
    }

    @Override
    public void setProxPort(String proxPort) {
        if (control != null) {
            control.setProxPort(proxPort);
        }
    }

    @Override
    public void setOnFirstFrameListener(final LeVideoView.OnFirstFrameListener listener) {
        if (control != null) {
            control.setOnFirstFrameListener(new LeVideoView.OnFirstFrameListener() {
                @Override
                public void callBack() {
                    try {
                        // Time from the reset just before control.playVideo until the first frame
                        // is loaded.
                        final String show =  String.valueOf(System.currentTimeMillis() - requestPlayUrlTimeEnd);
                        writeLogByKey("loadFirstFrame", show,false);
                    } catch (Exception e) {
                        DebugLog.logErr("LePlayer", "write log error,key:loadFirstFrame");
                        writeLogByKey("playLog", "write log error,key:" + e.getMessage() + "errCode=" + "playLog",true);
                    }
                    if (listener != null) {
                        listener.callBack();
                    }
                }
            });
        }
    }

    @Override
    public void prepare() {
        if (control != null) {
            control.prepare();
        }
    }
    @Override
    public String getPlayerVersion() {
        // Returns null without a control. playVideoByUrl logs this value as playerVersion.
        return control != null ? control.getPlayerVersion() : null;
    }
    @Override
    public void setSurface(Surface surface) {
        try {
            // A null surface is not passed on, and neither case is an error for the caller: both
            // are only logged under playLog, as are exceptions thrown by the control.
            if (control != null && surface != null) {
                control.setSurface(surface);
            } else {
                DebugLog.log("LePlayer", "setSurface error,control=" + control + ",surface=" + surface);
                writeLogByKey("playLog", "setSurface error,control=" + control + ",surface=" + surface,true);
            }
        } catch (Exception e) {
            DebugLog.log("LePlayer", "setSurface error,control=" + control + ",surface=" + surface + ",errMsg=" + e.getMessage());
            writeLogByKey("playLog", "setSurface error,control=" + control + ",surface=" + surface + ",errMsg=" + e.getMessage(),true);
        }
    }

    @Override
    public void sizeChanged(int width, int height) {
        if (control != null) {
            control.sizeChanged(width, height);
        }
    }

    @Override
    public void suspendPlayer() {
        if (control != null) {
            control.suspendPlayer();
            // Sends an "end" event after the control is suspended. resumePlayer sends no matching
            // upload.
            requestHelper.uploadPlay(UploadDataRequest.initParams(mContext, "end", mType, liveInfo, realPlayUrl));
        }
    }

    @Override
    public void resumePlayer() {
        if (control != null) {
            control.resumePlayer();
        }
    }

    @Override
    public int getSummaryPicYUV(byte[] DstYUVBuf, int bufSize, int[] size) {
        return control != null ? control.getSummaryPicYUV(DstYUVBuf, bufSize, size) : -1;
    }

    @Override
    public void setLogFile(String logFile) {
        if (control != null) {
            control.setLogFile(logFile);
        }
    }
}
