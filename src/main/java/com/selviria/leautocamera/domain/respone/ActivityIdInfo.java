/*
 * Read-only holder for one activity id string; the class has no setter.
 */
package com.selviria.leautocamera.domain.respone;

public class ActivityIdInfo {
	private String activityId;

	public String getActivityId() {
		return activityId;
	}
	
}
