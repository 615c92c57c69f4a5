/*
 * Holds a live room's public data from the program detail response: title, description, owner,
 * avatar, picture and a report flag.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 直播间信息（programDetail）
 */
public class LiveInfo extends LetvBaseBean {
	private static final long serialVersionUID = 1L;

	public String liveId;
	public String avatarName;
	public String avatarUrl;
	public String liveDes;
	public String liveTitle;
	public String userId;
	public int isReport;
	public String picture;
}
