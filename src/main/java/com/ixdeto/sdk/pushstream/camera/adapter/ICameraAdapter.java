/*
 * The capture-layer contract. It supplies the preview View, starts and stops preview, relays
 * camera controls, and takes the processing list and the IPushStreamLive that receives frames. It
 * also reports the cropped video size.
 */
package com.ixdeto.sdk.pushstream.camera.adapter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.live.IPushStreamLive;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;

import java.util.List;

/**
 * 采集层：摄像头、预览视图与帧处理
 */
public interface ICameraAdapter {
	View getView();
	void stopCameraPreview(boolean isClearTexture);
	int switchCamera();
	void setCameraOriention(int direction);
	void autoFocus();
	void meteringOnTouch(Rect rect);
	void focusOnTouch(Rect rect);
	void startCameraPreview(boolean startImmediate);
	boolean isSupportedFlashMode();
	boolean isFrontCamera();
	void setCameraFlashMode(boolean open);
	float getScaleRatio();
	int[] getPreviewSize();
	Bitmap getScreenShot();
	boolean hasCameraPermission();
	int getPreviewFrameRate();
	void destroyView();
	void setCameraId(int cameraId);
	void setDataProcessingList(List<IDataProcessing> dataProcessingList);
	/**
	 * In LeHaiCameraAdapter this builds the view and the camera, so setCameraId must come first,
	 * and getView returns null until it runs.
	 */
	void initCameraAdapter();
	void setPushStreamLive(IPushStreamLive pushStreamLive);
	void setOnPushStreamCallbackListener(OnPushStreamCallbackListener listener);
	int getCropVideoWidth();
	int getCropVideoHeight();
}
