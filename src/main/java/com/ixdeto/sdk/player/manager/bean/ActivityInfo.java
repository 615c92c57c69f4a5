/*
 * A bean for a program's activity: an id, a live count, the enableLeHttpDns int flag, and the list
 * of per-camera Lives.
 */
package com.ixdeto.sdk.player.manager.bean;

import java.util.List;

/**
 * 节目的活动信息：各机位的直播流
 */
public class ActivityInfo {

    /**
     * activityId and liveNum have setters but no getters in this class.
     */
    private String activityId;
    private int liveNum;
    private int enableLeHttpDns;
    /**
     * Holds the caller's list reference as given; it is null until set.
     */
    private List<Lives> livesList;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setLiveNum(int liveNum) {
        this.liveNum = liveNum;
    }

    public int getEnableLeHttpDns() {
        return enableLeHttpDns;
    }

    public void setEnableLeHttpDns(int enableLeHttpDns) {
        this.enableLeHttpDns = enableLeHttpDns;
    }

    public List<Lives> getLivesList() {
        return livesList;
    }

    public void setLivesList(List<Lives> livesList) {
        this.livesList = livesList;
    }
}
