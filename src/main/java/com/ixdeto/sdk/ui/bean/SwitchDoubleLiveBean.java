package com.ixdeto.sdk.ui.bean;

/**
 * Double live screen switch result.
 */
public class SwitchDoubleLiveBean {
    public int mainScreenStreamId;
}
