package com.selviria.leautocamera.event;

import com.selviria.leautocamera.domain.respone.DiscoverInfos;

/**
 * Posted when a video's counts changed on its screen, so the lists showing it update.
 */
public class NeedUpdateDiscoverListEvent {
    private final DiscoverInfos discoverInfos;

    public NeedUpdateDiscoverListEvent(DiscoverInfos discoverInfos) {
        this.discoverInfos = discoverInfos;
    }

    public DiscoverInfos getDiscoverInfos() {
        return discoverInfos;
    }
}
