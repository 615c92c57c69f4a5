/*
 * Plain data holder for one live broadcast, with getters and setters for its fields. It also has
 * three lookups that pick a stream from nested data: by stream id or by zero code rate from
 * activityInfo's lives, and the first entry of videoInfoList. The lookups return null rather than
 * throwing on missing or empty data.
 */
package com.ixdeto.sdk.player.manager.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveInfo {

    private static final long serialVersionUID = -5903889929591577452L;
    private String liveId;
    private String userId;
    private String liveTitle;
    private String liveDes;
    private String avatarName;
    private String avatarUrl;
    private int isReport;
    private String picture;
    private int ugcStatus;
    private String likeIconUrl;
    private String likeIconMd5;

    private String streamId1;
    private String streamId2;
    private List<ChatEvent> recentComment;
    private int isCarousel;
    private String playTime;
    private int sourceType;
    /**
     * getStreamByVideoInfo reads only the first element of this list.
     */
    private List<VideoInfo> videoInfoList;
    /**
     * Both getStreamByActivityInfo methods search this object's lives and their stream lists; with
     * it null they return null.
     */
    private ActivityInfo activityInfo;
    private String mainScreenStreamId;
    private int machineCount;
    private LivePropertyInfo propertyInfo;

    public LivePropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public void setPropertyInfo(LivePropertyInfo propertyInfo) {
        this.propertyInfo = propertyInfo;
    }

    public int getMachineCount() {
        return machineCount;
    }

    public void setMachineCount(int machineCount) {
        this.machineCount = machineCount;
    }

    public String getMainScreenStreamId() {
        return mainScreenStreamId;
    }

    public void setMainScreenStreamId(String mainScreenStreamId) {
        this.mainScreenStreamId = mainScreenStreamId;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<VideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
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


    public int getIsCarousel() {
        return isCarousel;
    }


    public void setIsCarousel(int isCarousel) {
        this.isCarousel = isCarousel;
    }


    public String getStreamId2() {
        return streamId2;
    }


    public void setStreamId2(String streamId2) {
        this.streamId2 = streamId2;
    }


    public String getStreamId1() {
        return streamId1;
    }

    public void setStreamId1(String streamId1) {
        this.streamId1 = streamId1;
    }


    public String getLiveId() {
        return liveId;
    }


    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }


    public String getUserId() {
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getLiveTitle() {
        return liveTitle;
    }


    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }


    public String getLiveDes() {
        return liveDes;
    }


    public void setLiveDes(String liveDes) {
        this.liveDes = liveDes;
    }


    public String getAvatarName() {
        return avatarName;
    }


    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public int getIsReport() {
        return isReport;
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


    public int getUgcStatus() {
        return ugcStatus;
    }


    public void setUgcStatus(int ugcStatus) {
        this.ugcStatus = ugcStatus;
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


    public List<ChatEvent> getRecentComment() {
        return recentComment;
    }


    /**
     * Accepts only an ArrayList, while the getter hands it back typed as List.
     */
    public void setRecentComment(ArrayList<ChatEvent> recentComment) {
        this.recentComment = recentComment;
    }


    /**
     * Walks the lives in list order and, within each, its streams in order, returning the first
     * whose stream id equals the argument. Null lives, null streams and empty lists are skipped.
     * For lives A with streams s1 and s2 and B with stream s2, asking for "s2" returns A's s2. A
     * null id, missing activityInfo or no match gives null.
     */
    public Streams getStreamByActivityInfo(String streamId) {
        Streams stream = null;
        // Returning early keeps the equals call below from being made on a null id.
        if (streamId == null) {
            return stream;
        }
        if (activityInfo != null) {
            List<Lives> livesList = activityInfo.getLivesList();
            if (livesList != null && livesList.size() > 0) {
                for (int i = 0; i < livesList.size(); i++) {
                    Lives live = livesList.get(i);
                    if (live != null) {
                        List<Streams> streamsList = live.getStreamList();
                        if (streamsList != null && streamsList.size() > 0) {
                            for (int j = 0; j < streamsList.size(); j++) {
                                stream = streamsList.get(j);
                                // Calling equals on the non-null argument means a stream with a
                                // null id simply fails to match.
                                if (stream != null && streamId.equals(stream.getStreamId())) {
                                    return stream;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns null explicitly because the stream variable still holds the last element visited
        // when no match was found.
        return null;
    }

    /**
     * Same traversal order as the id lookup, but selects the first stream whose getCodeRate() is
     * exactly 0. For lives A with rates 1 and 0 and B with rate 0, it returns A's second stream.
     */
    public Streams getStreamByActivityInfo() {
        Streams streams = null;
        if (activityInfo != null) {
            List<Lives> livesList = activityInfo.getLivesList();
            if (livesList != null && livesList.size() > 0) {
                for (int i = 0; i < livesList.size(); i++) {
                    Lives live = livesList.get(i);
                    if (live != null) {
                        List<Streams> streamsList = live.getStreamList();
                        if (streamsList != null && streamsList.size() > 0) {
                            if (streamsList != null && streamsList.size() > 0) {
                                for (int j = 0; j < streamsList.size(); j++) {
                                    streams = streamsList.get(j);
                                    if (streams != null && streams.getCodeRate() == 0) {
                                        return streams;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no stream anywhere has code rate 0, or when activityInfo or its lists are
        // missing.
        return null;
    }

    /**
     * Only the first element is considered. A null or empty list gives null, and so does a null
     * first element, even if later entries are filled in.
     */
    public VideoInfo getStreamByVideoInfo() {
        if (videoInfoList != null && videoInfoList.size() > 0) {
            VideoInfo info = videoInfoList.get(0);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

}
