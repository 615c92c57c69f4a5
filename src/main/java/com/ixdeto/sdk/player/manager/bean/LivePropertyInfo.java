/*
 * Holds a live ID and two int flags, each written only through a setter; the class has no getters.
 */
package com.ixdeto.sdk.player.manager.bean;

/**
 * 直播属性：是否HLS、是否乐视云、直播ID
 */
public class LivePropertyInfo {

    private int isHls;
    private int isLetv;
    private String liveId;

    public void setIsHls(int isHls) {
        this.isHls = isHls;
    }

    public void setIsLetv(int isLetv) {
        this.isLetv = isLetv;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
