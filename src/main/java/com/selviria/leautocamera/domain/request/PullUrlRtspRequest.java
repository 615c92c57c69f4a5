package com.selviria.leautocamera.domain.request;

/**
 * Asks for the push addresses of an activity (its pull addresses follow from them).
 */
public class PullUrlRtspRequest extends BaseUrlRequest {

    public PullUrlRtspRequest(String method, String activityId) {
        super(method, activityId);
    }
}
