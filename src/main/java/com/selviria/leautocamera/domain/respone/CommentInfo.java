/*
 * A holder for one comment. Its id can only be read, while its text, vtime string and user can
 * also be set after the object is built.
 */
package com.selviria.leautocamera.domain.respone;

/**
 * One comment of a video.
 */
public class CommentInfo {
	private String _id;
	private String content;
	private String vtime;
	private User user;

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVtime() {
		return vtime;
	}

	public void setVtime(String vtime) {
		this.vtime = vtime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
