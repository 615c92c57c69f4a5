/*
 * Summary of an ended program: counts of comments, likes, viewers and watches, a duration and a
 * share address as text, and an error text. All of them are written through setters that store the
 * value as given.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Program end summary (programEnd).
 */
public class ProgramEndInfo {
    private String error;
    private int commentsNum;
    /**
     * duration is kept as text, not as a number, so no unit or format is checked here.
     */
    private String duration;
    private int likeNums;
    private int viewersNum;
    private String shareUrl;
    private int watchCount;

    public void setError(String error) {
        this.error = error;
    }

    public void setCommentsNum(int commentsNum) {
        this.commentsNum = commentsNum;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLikeNums(int likeNums) {
        this.likeNums = likeNums;
    }

    public void setViewersNum(int viewersNum) {
        this.viewersNum = viewersNum;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }
}
