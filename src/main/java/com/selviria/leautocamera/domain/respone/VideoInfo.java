package com.selviria.leautocamera.domain.respone;

/**
 * The detail of an uploaded video: the video (obj) and where it plays from (playInfo).
 */
public class VideoInfo extends DetaiVideoInfo {
	private PlayInfo playInfo;

	public PlayInfo getPlayInfo() {
		return playInfo;
	}

	public static class PlayInfo {
		private String playUrl;

		public String getPlayUrl() {
			return playUrl;
		}
	}
}
