/*
 * Plain container for the parameters of a start-live request; every field is a string, including
 * the times, cost and privacy flag.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 开播请求参数
 */
public class LiveParamsInfo {
	public String sid;
	public String liveName;
	public String location;
	public String startTime;
	public String endTime;
	public String programId;
	public String actId;
	public String province;
	public String city;
	public String desc;
	public String timeCost;
	public String isPrivacy;
	public String uploadPic;
	public String source;
}
