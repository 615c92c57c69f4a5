package com.ixdeto.sdk.ui.bean;

/**
 * Viewer of a live program.
 */
public class LiveLookerInfo {
    public String uid;
    public String nickname;
    public String portrait;
    public int status;
}
