package com.selviria.leautocamera.domain.request;

/**
 * Sets the cover picture of an activity; the picture goes in the body, with the signed parameters.
 */
public class UpLoadPicRequest extends BaseUrlRequest {

    public UpLoadPicRequest(String method, String activityId) {
        super(method, activityId);
    }
}
