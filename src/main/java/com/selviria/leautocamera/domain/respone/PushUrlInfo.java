package com.selviria.leautocamera.domain.respone;

import java.util.List;

/**
 * The push addresses of a LeCloud activity, one per live of it.
 */
public class PushUrlInfo {

	private List<Live> lives;

	public List<Live> getLives() {
		return lives;
	}

	public static class Live {
		private String pushUrl;

		public String getPushUrl() {
			return pushUrl;
		}
	}
}
