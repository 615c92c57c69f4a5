package com.selviria.leautocamera.domain.respone;

/**
 * One of the app server's video categories: its id (the classifyId of an upload) and its name.
 */
public class TabInfos {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
