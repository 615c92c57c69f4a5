/*
 * An engine contract over android.hardware.Camera: open onto a SurfaceTexture, preview with a
 * frame callback, and control focus, metering, zoom, flash and switching.
 */
package com.ixdeto.sdk.pushstream.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * 摄像头操作
 */
public interface ICameraEngine {
	void setPreviewCallback(Camera.PreviewCallback previewCallback);
	/**
	 * LeHaiCameraAdapter calls setPreviewCallback before openCamera, and reads getPreviewSize
	 * afterwards to size its frame handler.
	 */
	void openCamera(SurfaceTexture surfaceTexture) throws Exception;
	void setCameraPreviewCallback(boolean isCallback) throws Exception;
	void startCameraPreview();
	void stopPreview();
	void closeCamera() throws Exception;
	int[] getPreviewSize();
	void setCameraFlashMode(boolean flashLightOn);
	void focusOnTouch(Rect focusRect);
	void meteringOnTouch(Rect focusRect);
	void autoFocus();
	int switchCamera();
	void zoomOnTouch(float scaleValue);
	boolean isFrontCamera();
	boolean isSupportedFlashMode();
	void init(int cameraId);
	boolean isPreviewing();
	boolean isOpeningCamera();
	boolean hasCameraPermission();
	int getPreviewFrameRate();
	Camera getCamera();
}
