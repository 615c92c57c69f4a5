/*
 * Applies capture settings to a Camera.Parameters object: the preview size with the area nearest
 * the default, focus, FPS range, frame rate, white balance and stabilization, plus two support
 * checks. Display orientation is the exception: it is set on the Camera itself. The other settings
 * change only the Parameters object passed in, so the caller still has to apply it to the camera.
 */
package com.ixdeto.sdk.pushstream.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Display;
import android.view.Surface;

import com.ixdeto.sdk.pushstream.util.Constants;

import java.util.List;

/**
 * 摄像头参数设置：预览尺寸取最接近默认采集尺寸的一个，帧率在 MIN_FRAME_RATE 与 MAX_FRAME_RATE 之间
 */
public class LeHaiCameraParameter {

	/**
	 * @return {宽, 高}
	 */
	public int[] setPreviewSize(Parameters parameters, Context context) {
		// Starts from the default size, which is kept if the device lists no sizes.
		int width = Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH;
		int height = Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT;
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Size best = sizes.get(0);
			for (Size size : sizes) {
				// Compares pixel area, not aspect ratio. For a 640x480 target (307200 px), 720x480
				// differs by 38400 and 640x360 by 76800, so 720x480 is chosen. On a tie the
				// earlier size is kept, because only a strictly smaller difference replaces best.
				if (Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
					best = size;
				}
			}
			width = best.width;
			height = best.height;
		}
		parameters.setPreviewSize(width, height);
		return new int[] {width, height};
	}

	public void setCameraDisplayOrientation(Display display, int cameraId, Camera camera) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		// ROTATION_0 and any other value count as 0 degrees.
		switch (display.getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		int result;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// The front preview is mirrored, so the sum is taken and then inverted. For example,
			// sensor 270 at display rotation 90 gives (270+90)%360=0, then (360-0)%360=0. For a
			// back sensor at 90 with rotation 0, the else branch gives (90-0+360)%360=90.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Continuous video focus is preferred and plain auto is the fallback; if neither is listed,
	 * the mode is left unchanged.
	 */
	public void setFocusMode(Parameters parameters, Context context) {
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes == null) {
			return;
		}
		if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
	}

	/**
	 * Picks the first listed range that covers the whole min-max span. Values are frames per
	 * second times 1000, so a minimum of 15 needs a range starting at or below 15000. If no range
	 * fits, nothing changes.
	 */
	public void setPreviewFpsRange(Parameters parameters) {
		List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
		if (ranges == null) {
			return;
		}
		for (int[] range : ranges) {
			if (range[Parameters.PREVIEW_FPS_MIN_INDEX] <= Constants.MIN_FRAME_RATE * 1000
					&& range[Parameters.PREVIEW_FPS_MAX_INDEX] >= Constants.MAX_FRAME_RATE * 1000) {
				parameters.setPreviewFpsRange(range[Parameters.PREVIEW_FPS_MIN_INDEX], range[Parameters.PREVIEW_FPS_MAX_INDEX]);
				return;
			}
		}
	}

	public void setPreviewFrameRate(Parameters parameters, Context context) {
		List<Integer> rates = parameters.getSupportedPreviewFrameRates();
		if (rates == null) {
			return;
		}
		// Picks the highest supported rate inside the min-max window; -1 means none was found, and
		// then the rate is left unchanged. For example, with a window of 15 to 30 and rates {15,
		// 24, 30, 60}, 60 is skipped and 30 is chosen.
		int chosen = -1;
		for (Integer rate : rates) {
			if (rate >= Constants.MIN_FRAME_RATE && rate <= Constants.MAX_FRAME_RATE && rate > chosen) {
				chosen = rate;
			}
		}
		if (chosen > 0) {
			parameters.setPreviewFrameRate(chosen);
		}
	}

	public void setWhiteBalance(Parameters parameters) {
		List<String> balances = parameters.getSupportedWhiteBalance();
		// Auto white balance is set only if the device lists it.
		if (balances != null && balances.contains(Parameters.WHITE_BALANCE_AUTO)) {
			parameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
		}
	}

	public void setVideoStabilization(Parameters parameters) {
		if (parameters.isVideoStabilizationSupported()) {
			parameters.setVideoStabilization(true);
		}
	}

	/**
	 * Touch focus counts as supported when plain auto focus is listed, even if setFocusMode chose
	 * continuous video.
	 */
	public boolean isSupportedTouchFocus(Parameters parameters, Context context) {
		List<String> modes = parameters.getSupportedFocusModes();
		return modes != null && modes.contains(Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * Flash support means torch mode specifically; null parameters report false.
	 */
	public boolean isSupportedFlashMode(Parameters parameters) {
		if (parameters == null) {
			return false;
		}
		List<String> modes = parameters.getSupportedFlashModes();
		return modes != null && modes.contains(Parameters.FLASH_MODE_TORCH);
	}
}
