/*
 * Callbacks through which the live manager reports errors with a code, start and stop of pushing
 * and of camera preview, start-live and push URL responses, and status changes.
 */
package com.ixdeto.sdk.pushstream.manager.callback;

import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;

/**
 * 直播管理回调
 */
public interface OnLiveManagerCallbackListener {
	void onLiveErrorEvent(Exception e, int errorCode);
	void onPushStreamStartSuccessEvent();
	void onPushStreamStopSuccessEvent();
	void onCameraPreviewStartSuccessEvent();
	void onCameraPreviewStopSuccessEvent();
	void onStartLiveInfoResponseEvent(String responseContent, LiveParamsInfo paramsInfo, boolean isSchedule);
	void onRequestPushUrlSuccessEvent(StartLiveInfo liveInfo);
	void onLiveStatusChangedEvent(String statusMsg);
}
