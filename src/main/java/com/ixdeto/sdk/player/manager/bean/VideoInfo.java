/*
 * A bean for one on-demand stream: a primary URL, three backup URLs, and type and code-rate
 * values.
 */
package com.ixdeto.sdk.player.manager.bean;

/**
 * 点播流：地址、备用地址与码率
 */
public class VideoInfo {

    private String streamId;
    private String streamUrl;
    /**
     * The backup URLs have setters only, so they are stored here but cannot be read back through
     * this class.
     */
    private String backupStreamUrl1;
    private String backupStreamUrl2;
    private String backupStreamUrl3;
    /**
     * streamType and codeRate are also set-only ints; they stay 0 until assigned.
     */
    private int streamType;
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

    public void setBackupStreamUrl1(String backupStreamUrl1) {
        this.backupStreamUrl1 = backupStreamUrl1;
    }

    public void setBackupStreamUrl2(String backupStreamUrl2) {
        this.backupStreamUrl2 = backupStreamUrl2;
    }

    public void setBackupStreamUrl3(String backupStreamUrl3) {
        this.backupStreamUrl3 = backupStreamUrl3;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }
}
