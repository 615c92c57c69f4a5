/*
 * Holds a live program's data for the UI: id, owner avatar, title and description, logo, small and
 * big pictures, two stream ids, like icon, UGC status, carousel flag, play time and recent
 * comments. Most fields have only setters; liveId, logo, both pictures and the like icon fields
 * can be read back. It shares its simple name with the push manager's LiveInfo bean, which uses
 * public fields instead, so imports must name the right package.
 */
package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Live program info.
 */
public class LiveInfo {
    private String liveId;
    private String avatarName;
    private String avatarUrl;
    private String liveDes;
    private String liveTitle;
    private String userId;
    private String logo;
    /**
     * isReport, ugcStatus and isCarousel are int codes stored as given.
     */
    private int isReport;
    private String picture;
    /**
     * picture and bigPicture are separate strings with separate getters; nothing here falls back
     * from one to the other.
     */
    private String bigPicture;
    private String streamId1;
    private String streamId2;
    private String likeIconUrl;
    private String likeIconMd5;
    private int ugcStatus;
    private int isCarousel;
    /**
     * playTime is kept as the given string; no time parsing happens here.
     */
    private String playTime;
    /**
     * Starts null; setRecentComment stores the caller's list reference, not a copy.
     */
    private ArrayList<ChatEvent> recentComment;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLiveDes(String liveDes) {
        this.liveDes = liveDes;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public void setStreamId1(String streamId1) {
        this.streamId1 = streamId1;
    }

    public void setStreamId2(String streamId2) {
        this.streamId2 = streamId2;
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

    public void setUgcStatus(int ugcStatus) {
        this.ugcStatus = ugcStatus;
    }

    public void setIsCarousel(int isCarousel) {
        this.isCarousel = isCarousel;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setRecentComment(ArrayList<ChatEvent> recentComment) {
        this.recentComment = recentComment;
    }
}
