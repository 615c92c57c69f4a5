package com.ixdeto.sdk.ui.bean;

/**
 * Double live status.
 */
public class DoubleLiveStatusBean {
    public int liveStatus;
}
