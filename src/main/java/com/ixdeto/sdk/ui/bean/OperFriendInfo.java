package com.ixdeto.sdk.ui.bean;

/**
 * Follow state after a follow action.
 */
public class OperFriendInfo {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
