package com.selviria.leautocamera.event;

/**
 * The screen turned on (true) or off (false).
 */
public class ScreenStateEvent {

    private final boolean mScreenOn;

    public ScreenStateEvent(boolean screenOn) {
        mScreenOn = screenOn;
    }

    public boolean isScreenOn() {
        return mScreenOn;
    }
}
