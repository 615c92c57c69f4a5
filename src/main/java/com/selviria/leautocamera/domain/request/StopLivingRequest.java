/*
 * Sends the given method with the activity's id; BaseUrlRequest adds the account, version,
 * timestamp and signature.
 */
package com.selviria.leautocamera.domain.request;

/**
 * Ends an activity.
 */
public class StopLivingRequest extends BaseUrlRequest {

    public StopLivingRequest(String method, String activityId) {
        super(method, activityId);
    }
}
