package com.selviria.leautocamera.event;

/**
 * Posted on the EventBus when an RTSP live closes: the uploaded live's id and its counts, and
 * whether it closed on an error.
 */
public class LiveCloseEvent {

    public final int id;
    public final int commentCount;
    public final int watchCount;
    public final int likeCount;
    public final boolean isError;

    public LiveCloseEvent(int id, int commentCount, int watchCount, int likeCount, boolean isError) {
        this.id = id;
        this.commentCount = commentCount;
        this.watchCount = watchCount;
        this.likeCount = likeCount;
        this.isError = isError;
    }
}
