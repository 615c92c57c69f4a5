/*
 * Carries the two replay ids of a program detail, uuId and vuId, as strings with plain getters and
 * setters.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Replay part of a program detail.
 */
public class ReplayDetailInfo {
    private String uuId;
    private String vuId;

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getVuId() {
        return vuId;
    }

    public void setVuId(String vuId) {
        this.vuId = vuId;
    }
}
