package com.selviria.leautocamera.domain.request;

/**
 * Asks for the page that plays an activity.
 */
public class PlayUrlRequest extends BaseUrlRequest {

    public PlayUrlRequest(String method, String activityId) {
        super(method, activityId);
    }
}
