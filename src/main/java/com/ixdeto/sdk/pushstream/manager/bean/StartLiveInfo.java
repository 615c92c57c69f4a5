/*
 * Response of the start-live calls: result and error text, push URL, room and chat server,
 * activity, like icon, stream ids and user ids.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 开播接口（createProgram / startPlanProgram）返回信息
 */
public class StartLiveInfo extends LetvBaseBean {
	private static final long serialVersionUID = 1L;

	public String result;
	public String error;
	public String pushurl;
	/** -1: 没有房间 */
	public int roomId = -1;
	public String chatServer;
	public String activityId;
	public String likeIconUrl;
	public String likeIconMd5;
	public String streamId1;
	public String streamId2;
	public String sid;
	public String uid;
	public int sourceType;
}
