/*
 * A bean for one camera position: its live ID, its machine label, and its streams at each bit
 * rate, as held in ActivityInfo's livesList.
 */
package com.ixdeto.sdk.player.manager.bean;

import java.util.List;

/**
 * 一个机位的直播及其各码率的流
 */
public class Lives {

    private String liveId;
    private String machine;
    /**
     * Keeps the caller's list reference as given; it is null until set.
     */
    private List<Streams> streamList;

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public List<Streams> getStreamList() {
        return streamList;
    }

    public void setStreamList(List<Streams> streamList) {
        this.streamList = streamList;
    }
}
