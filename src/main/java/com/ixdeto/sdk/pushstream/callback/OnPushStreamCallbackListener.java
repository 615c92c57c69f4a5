/*
 * Push-stream events: an error hook with an exception and code, start and stop hooks for push and
 * preview, and a text print hook.
 */
package com.ixdeto.sdk.pushstream.callback;

/**
 * 推流事件回调
 */
public interface OnPushStreamCallbackListener {
	void onPushStreamErrorEvent(Exception exception, int code);
	void onPushStreamStartSuccessEvent();
	void onPushStreamStopSuccessEvent();
	void onCameraPreviewStartSuccessEvent();
	void onCameraPreviewStopSuccessEvent();
	void onPushStreamPrintEvent(String type, String content);
}
