/*
 * Read-only holder for one play page url string, with a getter only.
 */
package com.selviria.leautocamera.domain.respone;

public class PlayUrlInfo {

	private String playPageUrl;

	public String getPlayPageUrl() {
		return playPageUrl;
	}

}
