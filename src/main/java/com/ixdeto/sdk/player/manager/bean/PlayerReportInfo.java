/*
 * Holds the fields of one playback report, filled in two ways. The constructor captures device and
 * network facts once from the Context and Build, and those fields have getters but no setters.
 * Timings, ids, status, error code and report type are set by the caller through setters before
 * the object is read. The Context passed in is kept for the object's lifetime.
 */
package com.ixdeto.sdk.player.manager.bean;

import android.content.Context;
import android.os.Build;

import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.player.manager.util.HttpUtils;
import com.ixdeto.sdk.player.manager.util.Tools;
import com.ixdeto.sdk.player.manager.util.Utils;

import java.net.URLEncoder;

public class PlayerReportInfo {

    private String requestIPTime; //请求cms请求该播放地址所消耗的时间，单位ms
    private String cdeTime; //服务端返回的播放地址的cde域名解析耗时，单位ms
    private String playUrlTime;  // 请求到拿到播放url所消耗的时间，包含以上两个耗时 单位ms
    private String periodTime; //从拿到url到渲染出第一帧所用时间
    private String playTime;  //请求到渲染出第一帧所有耗时
    private String totalPlayTime; //请求到推流结束渲染出最后一帧， 多次卡顿也计入总耗时
    private String playDuration;//点播是播放时长， 直播是播放时刻（跟服务端时间戳同步）
    private String errorCode; //渲染期间出现的错误码，打点时机，发生错误上报一次（无数据为-1）
    private String reportType; // 0:实时上报,1:直播或点播已停止,2:点播播放完成   3执行seek操作时上报一次
    private String streamId;
    private String livingStatus; //cms返回直播状态值  10:直播开始 20:直播结束(回放地址生成中)  30:直播禁用 40:回放可用
    private String programId; //流ID 或者 点播ID
    private String sourceType; //节目类型：0订单 1直播  2点播
    private String userId;
    /**
     * These four ids start as empty strings, unlike the other String fields, which start as null,
     * so a reader gets "" when the caller never set them.
     */
    private String vactiveId = "";
    private String vuuid = "";
    private String vvuid = "";
    private String vliveid = "";
    private String bitrate;
    /**
     * Primitive fields appId and isHttpdns read as 0 until set.
     */
    private int isHttpdns;
    private int appId;
    private Constants.VideoType videoType;
    private String videoUrl;


    /**
     * logType, device, os, nt, imei, plat and cip are assigned only in the constructor and have no
     * setters. ver starts null and must be set by the caller.
     */
    private String logType;
    private String ver;
    private String device;
    private String os;
    private String nt;
    private String imei;
    private String plat;
    private String cip;

    private Context mContext;

    public PlayerReportInfo(Context context) {
        mContext = context;
        // Fixed for every instance; no setter can change it.
        logType = "2";
        // The model name is URL-encoded so it can go into a query string. For example, "Model X 1"
        // becomes "Model+X+1". The single-argument encode uses the platform default charset, and a
        // null model becomes "".
        device = Build.MODEL == null ? "" : URLEncoder.encode(Build.MODEL);
        // Unlike the model name, the release string is stored without URL encoding.
        os = Build.VERSION.RELEASE;
        // The network type is captured once here. If the connection changes later, this object
        // still reports the old value, and only a new instance reflects the change.
        nt = HttpUtils.getNetTypeInEnString(mContext);
        imei = Utils.getIMEI(mContext);
        plat = "android";
        // The local IP is also taken once at construction, like nt.
        cip = Tools.getLocalIpAddress(mContext);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getLivingStatus() {
        return livingStatus;
    }

    public void setLivingStatus(String livingStatus) {
        this.livingStatus = livingStatus;
    }

    public String getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getIsHttpdns() {
        return isHttpdns;
    }

    public void setIsHttpdns(int isHttpdns) {
        this.isHttpdns = isHttpdns;
    }

    public String getRequestIPTime() {
        return requestIPTime;
    }

    public String getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(String periodTime) {
        this.periodTime = periodTime;
    }

    public void setRequestIPTime(String requestIPTime) {
        this.requestIPTime = requestIPTime;
    }

    public String getCdeTime() {
        return cdeTime;
    }

    public void setCdeTime(String cdeTime) {
        this.cdeTime = cdeTime;
    }

    public String getPlayUrlTime() {
        return playUrlTime;
    }

    public void setPlayUrlTime(String playUrlTime) {
        this.playUrlTime = playUrlTime;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(String totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public Constants.VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(Constants.VideoType videoType) {
        this.videoType = videoType;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getLogType() {
        return logType;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDevice() {
        return device;
    }

    public String getOs() {
        return os;
    }

    public String getNt() {
        return nt;
    }

    public String getImei() {
        return imei;
    }

    public String getPlat() {
        return plat;
    }

    public String getCip() {
        return cip;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVactiveId() {
        return vactiveId;
    }

    /**
     * Passing null replaces the empty-string default, so after a setter call the field can be
     * null.
     */
    public void setVactiveId(String vactiveId) {
        this.vactiveId = vactiveId;
    }

    public String getVuuid() {
        return vuuid;
    }

    public void setVuuid(String vuuid) {
        this.vuuid = vuuid;
    }

    public String getVvuid() {
        return vvuid;
    }

    public void setVvuid(String vvuid) {
        this.vvuid = vvuid;
    }

    public String getVliveid() {
        return vliveid;
    }

    public void setVliveid(String vliveid) {
        this.vliveid = vliveid;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getBitrate() {
        return bitrate;
    }

    /**
     * The value is stored as given, with no check of unit or format.
     */
    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }
}
