/*
 * Carries a live activity's status string from the status response.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 直播状态（getActivityStatus）
 */
public class LiveStatusInfo extends LetvBaseBean {
	private static final long serialVersionUID = 1L;

	public String status;
}
