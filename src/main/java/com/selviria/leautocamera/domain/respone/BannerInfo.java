/*
 * Read-only banner entry with a mobile picture, a target url and a title, offering getters only.
 */
package com.selviria.leautocamera.domain.respone;

public class BannerInfo {
	private String mobilePic;
	private String url;
	private String title;
	
	
	public String getMobilePic() {
		return mobilePic;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}


	
}
