/*
 * Declares the push layer that passes audio samples and video frames to a recorder, which is first
 * set up with frame size, angle and a message handler.
 */
package com.ixdeto.sdk.pushstream.live;

import android.os.Handler;

import com.letv.whatslive.jni.ReportInfo;

/**
 * 推流层：把音视频数据交给录制器
 */
public interface IPushStreamLive {
	void initJNIRecorder(int mVideoWidth, int mVideoHeight, int currentAngle, Handler messageHandler);
	void setPushUrl(String pushUrl);
	void setPushStreamTimeout(int pushStreamTimeout);
	/**
	 * Reports success as a boolean and may also throw.
	 */
	boolean startPushStream() throws Exception;
	void stopPushStream() throws Exception;
	void dealeAudio(byte[] sample, int size) throws Exception;
	void dealFrameData(byte[] data) throws Exception;
	void setAngle(int angle);
	void setVideoBitrate(int bitrate);
	void setFirstPreview(byte[] data);
	ReportInfo getReportInfo();
}
