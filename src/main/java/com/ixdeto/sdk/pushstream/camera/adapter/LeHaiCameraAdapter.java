/*
 * Drives one camera for live pushing. initCameraAdapter creates the surface view and the camera
 * engine. startCameraPreview opens the camera onto the view's SurfaceTexture, and unless told to
 * start now it waits until the surface exists. Each preview frame goes through a frame handler
 * that is built lazily, and any non-null output is passed to pushStreamLive; the frame's buffer is
 * then given back to the camera. Open and close results go to mHandler as messages. The frame
 * handler is shared state, created and released under synchronization, and rebuilt after each
 * stop.
 */
package com.ixdeto.sdk.pushstream.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.camera.ICameraEngine;
import com.ixdeto.sdk.pushstream.camera.LeHaiCamera;
import com.ixdeto.sdk.pushstream.camera.view.LeHaiSurfaceView;
import com.ixdeto.sdk.pushstream.live.IPushStreamLive;
import com.ixdeto.sdk.pushstream.live.handler.IHandleFrame;
import com.ixdeto.sdk.pushstream.live.handler.LeHaiHandleFrame;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.util.List;

/**
 * 乐嗨采集层：LeHaiCamera 预览到离屏纹理，每帧经 LeHaiHandleFrame 裁切旋转后交给推流层，
 * 处理后的画面显示在 LeHaiSurfaceView 上。结果以 805-809 消息发给 mHandler。
 */
public class LeHaiCameraAdapter implements ICameraAdapter, Camera.PreviewCallback, LeHaiSurfaceView.OnSurfaceListener {
	private static final String TAG = "LeHaiCameraAdapter";

	private Context mContext;
	/**
	 * Receives every preview and stop status message; it must be non-null before starting or
	 * stopping.
	 */
	private Handler mHandler;
	/**
	 * Null until initCameraAdapter runs; the methods that delegate to it throw
	 * NullPointerException before that.
	 */
	private ICameraEngine camera;
	private LeHaiSurfaceView surfaceView;
	/**
	 * Built by handleFrame() and cleared by releaseHandleFrame(); both are synchronized because
	 * the preview callback and other callers reach it.
	 */
	private IHandleFrame handleFrame;
	private IPushStreamLive pushStreamLive;
	private OnPushStreamCallbackListener onPushStreamCallbackListener;
	private List<IDataProcessing> dataProcessingList;
	/**
	 * Read only by initCameraAdapter, so a change takes effect only when the adapter is
	 * initialized again.
	 */
	private int cameraId = 0;
	/** 2: 后置摄像头（旋转90度），3: 前置摄像头（旋转270度） */
	private int cameraOriention = 2;
	private boolean surfaceCreated = false;
	/**
	 * Set when a deferred start arrives before the surface exists; onSurfaceCreate uses it once.
	 */
	private boolean previewPending = false;

	public LeHaiCameraAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void initCameraAdapter() {
		surfaceView = new LeHaiSurfaceView(mContext);
		surfaceView.setOnSurfaceListener(this);
		camera = new LeHaiCamera(mContext);
		camera.init(cameraId);
		// Replaces the field's starting value of 2 according to the engine's facing after init.
		cameraOriention = camera.isFrontCamera() ? 3 : 2;
	}

	@Override
	public View getView() {
		return surfaceView;
	}

	@Override
	public void startCameraPreview(boolean startImmediate) {
		// Without startImmediate the preview waits for the view's surface.
		if (!startImmediate && !surfaceCreated) {
			// Only a flag is stored, so several early calls still lead to a single start when the
			// surface arrives.
			previewPending = true;
			return;
		}
		try {
			camera.setPreviewCallback(this);
			camera.openCamera(surfaceView.getSurfaceTexture());
			// Opening without an exception is not enough: if hasCameraPermission is false, the
			// no-permission message is sent instead of preview success.
			mHandler.obtainMessage(camera.hasCameraPermission() ? Constants.HANDLER_MSG_PUSH_STREAM_PREVIEW_SUCCESS : Constants.HANDLER_MSG_NO_CAMERA_PERMISSION).sendToTarget();
		} catch (Exception e) {
			DebugLog.log(TAG, "openCamera failed:" + e.getMessage());
			// The failure message carries the exception as its obj.
			mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_PREVIEW_FAILED, e).sendToTarget();
		}
	}

	@Override
	public void stopCameraPreview(boolean isClearTexture) {
		try {
			// If closeCamera throws, the handler is not released and the failure message is sent
			// instead.
			camera.closeCamera();
			// The next preview builds a new handler from whatever preview size the camera has
			// then, for example after a switch.
			releaseHandleFrame();
			if (isClearTexture && surfaceView != null) {
				surfaceView.setBackgroundDrawable(null);
			}
			mHandler.obtainMessage(Constants.HANDLER_MSG_STOP_PREVIEW_SUCCESS).sendToTarget();
		} catch (Exception e) {
			mHandler.obtainMessage(Constants.HANDLER_MSG_STOP_PREVIEW_FAILED, e).sendToTarget();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// May build the handler now; it returns null while the camera reports no preview size, and
		// then the frame is only recycled.
		IHandleFrame frameHandler = handleFrame();
		if (frameHandler != null) {
			byte[] frame = frameHandler.dealVideoFrame(data);
			// Frames the handler drops (null) are not pushed, and push errors are only logged, so
			// one bad frame does not stop the preview loop.
			if (frame != null && pushStreamLive != null) {
				try {
					pushStreamLive.dealFrameData(frame);
				} catch (Exception e) {
					DebugLog.log(TAG, "dealFrameData:" + e.getMessage());
				}
			}
		}
		// Gives the buffer back to the camera's callback-buffer queue on every path, so the camera
		// can reuse it for a later frame.
		c.addCallbackBuffer(data);
	}

	/** Made from the camera's preview size once the camera is open. */
	private synchronized IHandleFrame handleFrame() {
		// The size is asked for on every call, but the handler is built only once, on the first
		// call that gets a size, and keeps that size until it is released.
		int[] size = camera.getPreviewSize();
		if (handleFrame == null && size != null) {
			// The processing list, rotation and front flag are copied in at creation; a later
			// setDataProcessingList does not reach a handler that already exists.
			handleFrame = new LeHaiHandleFrame(mContext, size[0], size[1], surfaceView);
			handleFrame.setDataProcessingList(dataProcessingList);
			handleFrame.setRotateDirection(cameraOriention);
			handleFrame.setCameraDirectionFront(camera.isFrontCamera());
		}
		return handleFrame;
	}

	private synchronized void releaseHandleFrame() {
		if (handleFrame != null) {
			handleFrame.destory();
			// Cleared so that the next handleFrame() call builds a fresh handler.
			handleFrame = null;
		}
	}

	/**
	 * Passes on the engine's int result unchanged and does not update cameraOriention;
	 * setCameraOriention updates it.
	 */
	@Override
	public int switchCamera() {
		// The caller stops the preview before and starts it again after.
		return camera.switchCamera();
	}

	@Override
	public void setCameraOriention(int direction) {
		// Stored for handlers built later, and applied at once to a live handler together with a
		// fresh front flag.
		cameraOriention = direction;
		if (handleFrame != null) {
			handleFrame.setRotateDirection(direction);
			handleFrame.setCameraDirectionFront(camera.isFrontCamera());
		}
	}

	@Override
	public void autoFocus() {
		camera.autoFocus();
	}

	@Override
	public void meteringOnTouch(Rect rect) {
		camera.meteringOnTouch(rect);
	}

	@Override
	public void focusOnTouch(Rect rect) {
		camera.focusOnTouch(rect);
	}

	@Override
	public boolean isSupportedFlashMode() {
		return camera.isSupportedFlashMode();
	}

	@Override
	public boolean isFrontCamera() {
		return camera.isFrontCamera();
	}

	@Override
	public void setCameraFlashMode(boolean open) {
		camera.setCameraFlashMode(open);
	}

	@Override
	public float getScaleRatio() {
		// Preview width over height, for example 1280x720 gives about 1.778; 0 while no size is
		// known.
		int[] size = camera.getPreviewSize();
		return size != null ? (float) size[0] / size[1] : 0f;
	}

	@Override
	public int[] getPreviewSize() {
		return camera.getPreviewSize();
	}

	@Override
	public Bitmap getScreenShot() {
		// Reads the field directly, so no handler is built just for a screenshot; null before the
		// first frame and after a release.
		return handleFrame != null ? handleFrame.getScreenShot() : null;
	}

	@Override
	public boolean hasCameraPermission() {
		return camera.hasCameraPermission();
	}

	@Override
	public int getPreviewFrameRate() {
		return camera.getPreviewFrameRate();
	}

	@Override
	public void destroyView() {
		// Releases only the frame handler; the camera itself is closed by stopCameraPreview.
		releaseHandleFrame();
	}

	@Override
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	@Override
	public void setDataProcessingList(List<IDataProcessing> dataProcessingList) {
		this.dataProcessingList = dataProcessingList;
	}

	@Override
	public void setPushStreamLive(IPushStreamLive pushStreamLive) {
		this.pushStreamLive = pushStreamLive;
	}

	@Override
	public void setOnPushStreamCallbackListener(OnPushStreamCallbackListener listener) {
		this.onPushStreamCallbackListener = listener;
	}

	@Override
	public int getCropVideoWidth() {
		// Unlike getScreenShot, this can create the handler once a preview size is known; it
		// returns 0 before that.
		IHandleFrame frameHandler = handleFrame();
		return frameHandler != null ? frameHandler.getCroppedVideoWidth() : 0;
	}

	@Override
	public int getCropVideoHeight() {
		IHandleFrame frameHandler = handleFrame();
		return frameHandler != null ? frameHandler.getCroppedVideoHeight() : 0;
	}

	@Override
	public void onSurfaceCreate() {
		// A pending start runs now with startImmediate true, so it cannot defer itself again.
		surfaceCreated = true;
		if (previewPending) {
			previewPending = false;
			startCameraPreview(true);
		}
	}

	@Override
	public void onSurfaceChanged() {
	}

	@Override
	public void onSurfaceDestroyed() {
		// Later deferred starts wait for the next onSurfaceCreate; a pending start is kept.
		surfaceCreated = false;
	}
}
