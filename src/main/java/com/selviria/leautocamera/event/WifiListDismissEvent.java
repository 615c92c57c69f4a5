package com.selviria.leautocamera.event;

/**
 * The camera list closed: with the picked access point's SSID and true, or with "" and false.
 */
public class WifiListDismissEvent {

    private final String mSsid;
    private final boolean mSelected;

    public WifiListDismissEvent(String ssid, boolean selected) {
        mSsid = ssid;
        mSelected = selected;
    }

    public String getSsid() {
        return mSsid;
    }

    public boolean isSelected() {
        return mSelected;
    }
}
