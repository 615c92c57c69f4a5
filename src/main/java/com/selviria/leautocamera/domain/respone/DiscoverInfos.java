/*
 * A holder for one discover-list entry as the server sends it. Only the up, comment and browse
 * counts can change after the object is built, so those tallies can be updated in place. Every
 * other field, including isUp, is read-only.
 */
package com.selviria.leautocamera.domain.respone;

/**
 * A video or a live of the discover lists. type 2 is a live (liveStatus 1 living, 3 replay); any
 * other type is an uploaded video.
 */
public class DiscoverInfos {
	private int id;
	private int type;
	private int liveStatus;
	private String programId;
	private String title;
	private String location;
	private String thumbnail;
	private String imageurlDetail;
	private long uploadDate;
	private int upCount;
	private int commentCount;
	private int browseCount;
	/**
	 * Read-only. Changing upCount leaves this flag as it was.
	 */
	private boolean isUp;
	private User user;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public String getProgramId() {
		return programId;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getImageurlDetail() {
		return imageurlDetail;
	}

	public long getUploadDate() {
		return uploadDate;
	}

	public int getUpCount() {
		return upCount;
	}

	/**
	 * Stores the given count as is; nothing else in the entry changes with it.
	 */
	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(int browseCount) {
		this.browseCount = browseCount;
	}

	public boolean isUp() {
		return isUp;
	}

	public User getUser() {
		return user;
	}
}
