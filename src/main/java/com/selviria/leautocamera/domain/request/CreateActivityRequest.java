/*
 * Builds the parameters of an activity-creation call on top of BaseUrlRequest, which adds the
 * method, version and account, then stamps and signs them. The null activity id means no
 * activityId parameter is sent. Each setter writes one parameter into the shared map, and calling
 * it again replaces the value. Call the setters before getUrl, which builds the URL and signature
 * from the map as it stands.
 */
package com.selviria.leautocamera.domain.request;

/**
 * Creates a live activity; the setters fill its parameters under their own names.
 */
public class CreateActivityRequest extends BaseUrlRequest {

    public CreateActivityRequest(String method) {
        super(method, null);
    }

    /**
     * A null value is stored as is and makes getUrl's URL encoding throw NullPointerException.
     */
    public void setActivityName(String activityName) {
        getParams().put("activityName", activityName);
    }

    public void setStartTime(String startTime) {
        getParams().put("startTime", startTime);
    }

    public void setEndTime(String endTime) {
        getParams().put("endTime", endTime);
    }

    public void setLiveNum(String liveNum) {
        getParams().put("liveNum", liveNum);
    }

    public void setCodeRateTypes(String codeRateTypes) {
        getParams().put("codeRateTypes", codeRateTypes);
    }

    public void setNeedRecord(String needRecord) {
        getParams().put("needRecord", needRecord);
    }

    public void setNeedFullView(String needFullView) {
        getParams().put("needFullView", needFullView);
    }

    public void setNeedTimeShift(String needTimeShift) {
        getParams().put("needTimeShift", needTimeShift);
    }

    public void setActivityCategory(String activityCategory) {
        getParams().put("activityCategory", activityCategory);
    }

    public void setPlayMode(String playMode) {
        getParams().put("playMode", playMode);
    }
}
