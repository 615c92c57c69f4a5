/*
 * Holds the live part of a program detail: two int flags and the live id string, the only field
 * with a getter.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Live part of a program detail.
 */
public class LiveDetailInfo {
    private int isHls;
    private int isLetv;
    private String liveId;

    public void setIsHls(int isHls) {
        this.isHls = isHls;
    }

    public void setIsLetv(int isLetv) {
        this.isLetv = isLetv;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
