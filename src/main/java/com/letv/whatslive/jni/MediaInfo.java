/*
 * Plain public fields with no checks; the caller fills them before handing the object over.
 */
package com.letv.whatslive.jni;

/**
 * 硬编码时交给 LetvRecorderJNI.setup2 的视频参数
 */
public class MediaInfo {
	public int mode;
	public int crop_height;
	public int crop_width;
	public int rocate_angle;
}
