/*
 * Holds a user's uid, username, photo and gender, all set once by the constructor; only the first
 * three have getters.
 */
package com.selviria.leautocamera.domain.respone;

/**
 * The user of a video or a comment.
 */
public class User {
	private String uid;
	private String username;
	private String photo;
	private int gender;

	public User(String uid, String username, String photo, int gender) {
		this.uid = uid;
		this.username = username;
		this.photo = photo;
		this.gender = gender;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getPhoto() {
		return photo;
	}
}
