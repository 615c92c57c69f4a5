/*
 * Holds one broadcast list item: like and watch counts, type and status codes, picture, name,
 * description, id, play and start times, and a carousel flag.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Broadcast list item.
 */
public class BrocastInfo {
    /**
     * Counts are plain ints without bounds checks; setters store any value, including negatives.
     */
    private int likeNum;
    private int type;
    private String picture;
    private int status;
    private int watchNum;
    private String desc;
    private String name;
    private int id;
    /**
     * Both times are kept as strings exactly as given; no format is parsed or checked here.
     */
    private String playTime;
    private String startTime;
    private int isCarousel;

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setIsCarousel(int isCarousel) {
        this.isCarousel = isCarousel;
    }
}
