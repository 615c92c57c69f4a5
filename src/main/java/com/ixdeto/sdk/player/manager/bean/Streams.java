/*
 * A bean for one live stream entry inside Lives: id, URL, type and code rate.
 */
package com.ixdeto.sdk.player.manager.bean;

/**
 * 直播流：地址与码率（0为原画）
 */
public class Streams {

    private String streamId;
    private String streamUrl;
    /**
     * streamType can be set but cannot be read back through this class.
     */
    private int streamType;
    /**
     * Int fields start at 0, so a codeRate that was never set reads the same as the 0 the class
     * note gives for the original stream.
     */
    private int codeRate;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }
}
