package com.selviria.leautocamera.domain.respone;

/**
 * The recorded video of a LeCloud activity: data.video_list.video_1.main_url, its address in Base64.
 */
public class ListVideoUrlInfo {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private VideoList video_list;

		public VideoList getVideo_list() {
			return video_list;
		}
	}

	public static class VideoList {
		private Video video_1;

		public Video getVideo_1() {
			return video_1;
		}
	}

	public static class Video {
		private String main_url;

		public String getMain_url() {
			return main_url;
		}
	}
}
