/*
 * Holds a full program detail: an error code, counts for comments, likes, watchers and machines,
 * program name, description and two type codes, source type, play time and picture, several stream
 * ids, share and action log links, like icon, UGC status, nested live, replay and user objects,
 * and recent user and system comments. Private fields with one accessor pair each let a parser
 * fill it; nested parts stay null until set, so callers check getLiveInfo, getReplayInfo and
 * getUser before use.
 */
package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Program detail (programDetail).
 */
public class FixedProgramInfo {
    /**
     * errorCode is a string, not an int, so codes are compared as text.
     */
    private String errorCode;
    /**
     * All counters are plain ints stored as given; setters do not validate, so negative values
     * pass through.
     */
    private int commentNum;
    private int id;
    private int isCarousel;
    private int likeNum;
    private String pDesc;
    private String pName;
    /**
     * pType and pType2 are two separate int type codes; this class gives them no meaning and does
     * not relate one to the other.
     */
    private int pType;
    private int pType2;
    private int sourceType;
    private String playTime;
    private String picture;
    /**
     * Three stream ids plus mainScreenStreamId are independent strings; nothing here picks which
     * one is played.
     */
    private String streamId;
    private int watchNum;
    private int watchCount;
    /**
     * isReport and isCarousel are int flags rather than booleans, so any int can be stored.
     */
    private int isReport;
    private String shareUrl;
    private String actionLogUrl;
    /**
     * actionLogVer is an int kept next to actionLogUrl; both are stored as given.
     */
    private int actionLogVer;
    private int machineCount;
    private String streamId1;
    private String streamId2;
    private String mainScreenStreamId;
    /**
     * Nested detail objects start null and stay null until their setters are called.
     */
    private LiveDetailInfo liveInfo;
    private ReplayDetailInfo replayInfo;
    private User user;
    private String from;
    private String likeIconUrl;
    /**
     * The like icon's URL and MD5 string are stored together; no checksum is computed or verified
     * here.
     */
    private String likeIconMd5;
    private int ugcStatus;
    /**
     * recentComment starts null, not empty.
     */
    private ArrayList<ChatEvent> recentComment;
    /**
     * recentSystemComment is a single ChatEvent kept apart from the user comment list.
     */
    private ChatEvent recentSystemComment;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsCarousel() {
        return isCarousel;
    }

    public void setIsCarousel(int isCarousel) {
        this.isCarousel = isCarousel;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setpDesc(String pDesc) {
        this.pDesc = pDesc;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public int getpType() {
        return pType;
    }

    public void setpType(int pType) {
        this.pType = pType;
    }

    public int getpType2() {
        return pType2;
    }

    public void setpType2(int pType2) {
        this.pType2 = pType2;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getActionLogUrl() {
        return actionLogUrl;
    }

    public void setActionLogUrl(String actionLogUrl) {
        this.actionLogUrl = actionLogUrl;
    }

    public int getActionLogVer() {
        return actionLogVer;
    }

    public void setActionLogVer(int actionLogVer) {
        this.actionLogVer = actionLogVer;
    }

    public void setMachineCount(int machineCount) {
        this.machineCount = machineCount;
    }

    public void setStreamId1(String streamId1) {
        this.streamId1 = streamId1;
    }

    public String getStreamId2() {
        return streamId2;
    }

    public void setStreamId2(String streamId2) {
        this.streamId2 = streamId2;
    }

    public void setMainScreenStreamId(String mainScreenStreamId) {
        this.mainScreenStreamId = mainScreenStreamId;
    }

    /**
     * Returns null if setLiveInfo was never called.
     */
    public LiveDetailInfo getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveDetailInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    public ReplayDetailInfo getReplayInfo() {
        return replayInfo;
    }

    public void setReplayInfo(ReplayDetailInfo replayInfo) {
        this.replayInfo = replayInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLikeIconUrl() {
        return likeIconUrl;
    }

    public void setLikeIconUrl(String likeIconUrl) {
        this.likeIconUrl = likeIconUrl;
    }

    public String getLikeIconMd5() {
        return likeIconMd5;
    }

    public void setLikeIconMd5(String likeIconMd5) {
        this.likeIconMd5 = likeIconMd5;
    }

    public int getUgcStatus() {
        return ugcStatus;
    }

    public void setUgcStatus(int ugcStatus) {
        this.ugcStatus = ugcStatus;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here too.
     */
    public ArrayList<ChatEvent> getRecentComment() {
        return recentComment;
    }

    /**
     * Stores the given list reference without copying; null is accepted.
     */
    public void setRecentComment(ArrayList<ChatEvent> recentComment) {
        this.recentComment = recentComment;
    }

    public ChatEvent getRecentSystemComment() {
        return recentSystemComment;
    }

    public void setRecentSystemComment(ChatEvent recentSystemComment) {
        this.recentSystemComment = recentSystemComment;
    }
}
