/*
 * Public fields with no logic: an app key, plus a token and outkey pair for the image file and for
 * each of its two aspect-ratio variants.
 */
package com.letv.upload.http.bean;

public class TokenBean {
	public String appkey;			// 同base url的sys
	public String file_token;		// 图片文件相对于oss服务器的token
	public String file_outkey;		// 图片文件相对于oss服务器的outkey
	public String fullfile_token;		// 4:3图文件相对于oss服务器的token
	public String fullfile_outkey;	// 4:3图文件相对于oss服务器的outkey
	public String thumbnail_token;	// 16:9图文件相对于oss服务器的token
	public String thumbnail_outkey;	// 16:9图文件相对于oss服务器的outkey
	
	private static final long serialVersionUID = -6975313029119385055L;
}
