/*
 * The push-stream side's public contract. It lets a caller attach a callback, choose a camera, and
 * set the push URL and timeout. It also starts and stops preview and pushing, controls focus,
 * flash and bit rate, and supplies frame processing.
 */
package com.ixdeto.sdk.pushstream;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;

import java.util.List;

/**
 * 推流代理：绑定采集（Camera）、声音（Audio）与推流层
 */
public interface IPushStreamProxy {
	void setOnPushStreamCallbackListener(OnPushStreamCallbackListener onPushStreamCallbackListener);
	void setCameraId(int cameraId);
	void initComponents();
	void setPushUrl(String pushUrl);
	void setPushStreamTimeout(int timeOut);
	View getView();
	void switchCamera();
	void autoFocus();
	void meteringOnTouch(Rect rect);
	void focusOnTouch(Rect rect);
	void startCameraPreview(boolean startImmediate);
	int isSupportedSwitchCamera();
	boolean isSupportedFlashMode();
	boolean isFrontCamera();
	void setCameraFlashMode(boolean open);
	float getScaleRatio();
	int[] getPreviewSize();
	void setCurrentAngle(int angle);
	void stopPushStream();
	void startPushStream();
	void destroyComponents();
	void pauseComponents();
	void setFirstPreview(byte[] first_preview);
	void setVideoBitrate(int bitrate);
	Bitmap getScreenShot();
	ReportInfo getReportInfo();
	boolean hasCameraPermission();
	int getPreviewFrameRate();
	/**
	 * Takes the same list type as ICameraAdapter.setDataProcessingList, so it can be passed on to
	 * the capture layer.
	 */
	void setDataProcessingList(List<IDataProcessing> dataProcessingList);
}
