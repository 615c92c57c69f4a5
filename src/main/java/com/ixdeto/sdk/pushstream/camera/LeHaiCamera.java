/*
 * Drives one device through the legacy android.hardware.Camera API for preview capture, with a
 * parameter helper that picks focus, size, frame rate and other settings. init must run first: it
 * records the camera id and facing and creates the helper. Without the helper, setCameraParameters
 * returns early, mParameters stays null, and the callback, flash, focus, metering and zoom methods
 * do nothing. openCamera opens the device if needed, stops preview, applies the parameters, binds
 * the SurfaceTexture, queues three callback buffers and starts preview. The setters change the
 * shared mParameters and push it back with setParameters, and closeCamera releases the device and
 * nulls mCamera and mParameters.
 */
package com.ixdeto.sdk.pushstream.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LeHaiCamera implements ICameraEngine{
    private static final String	TAG					= "LeHaiCamera";

    /**
     * Installed by setCameraPreviewCallback, so it must be set before openCamera for frames to
     * reach it.
     */
    protected PreviewCallback	mPreviewCallback;

    protected Parameters		mParameters;

    protected Camera			mCamera;
    /**
     * Set by init from the id and toggled by switchCamera; it is never read back from the device.
     */
    private boolean				isFrontCamera;
    protected Context			mContext;

    /**
     * The index passed to Camera.open; a change only takes effect at an open while mCamera is
     * null.
     */
    private int					cameraId			= 0;

    /**
     * Records whether startPreview was issued, so repeated start or stop calls have no effect.
     */
    private boolean				mPreviewing			= false;

    /**
     * Makes a second openCamera call return at once while one is running; the finally block resets
     * it even on failure.
     */
    private boolean				mOpeningCamera		= false;

    /**
     * Records whether setPreviewTexture succeeded; any throwable there counts as no permission.
     */
    private boolean				hasCameraPermission	= false;

    LeHaiCameraParameter lhParameter;

    private int[] previewSize;

    public LeHaiCamera(Context context) {
        mContext = context;
    } // end constructor()

    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    @Override
    public void openCamera( SurfaceTexture surfaceTexture) throws Exception {
        try {
            if (!this.mOpeningCamera) {
                this.mOpeningCamera = true;
                DebugLog.log(TAG, "openCamera()");
                if (mCamera == null) {
                    // An already open device is reused; cameraId is opened only when mCamera is
                    // null.
                    mCamera = Camera.open(cameraId);
                }

                // Preview is stopped first, so the parameters below are applied while the camera
                // is not previewing.
                stopPreview();

                setCameraParameters();

                try {
                    mCamera.setPreviewTexture(surfaceTexture);
                    hasCameraPermission = true;
                } catch (Throwable t) {
                    hasCameraPermission = false;
                }

                this.setCameraPreviewCallback(true);

                this.startCameraPreview();
            }
        } catch (Exception e) {
            // Rethrown after the finally block has cleared the opening flag.
            throw e;
        } finally {
            this.mOpeningCamera = false;
        } // end try...catch finally.
    }

    private void setPreviewSize() {
        // Keeps the size array chosen by the helper for getPreviewSize.
        previewSize = lhParameter.setPreviewSize(mParameters, mContext);
    }

    @Override
    public void setCameraPreviewCallback(boolean isCallback) throws Exception {
        try {
            if (mCamera == null || mParameters == null) {
                return;
            } // end if.

            if (isCallback) {
                // The preview size is recomputed first so that the buffers below match it.
                setPreviewSize();

                Size size = mParameters.getPreviewSize();
                if (size != null) {
                    PixelFormat pixelinfo = new PixelFormat();
                    PixelFormat.getPixelFormatInfo(mParameters.getPreviewFormat(), pixelinfo);
                    // Bytes per frame are width x height x bits per pixel / 8; for 1280 x 720 at
                    // 12 bits that is 1382400.
                    int bufSize = size.width * size.height * pixelinfo.bitsPerPixel / 8;
                    // Three buffers are queued so frames keep arriving while the callback holds
                    // one. With the buffer callback, frames are dropped when no queued buffer is
                    // free.
                    mCamera.addCallbackBuffer(new byte[bufSize]);
                    mCamera.addCallbackBuffer(new byte[bufSize]);
                    mCamera.addCallbackBuffer(new byte[bufSize]);
                    mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                    DebugLog.log("LePushStream", "setPreviewCallback(mPreviewCallback)");
                    Log.d(TAG, "startPreview...setPreviewCallbackWithBuffer...width:" + size.width + " height:" + size.height);
                } else {
                    // When no size is known, it uses the plain callback, which allocates a buffer
                    // for each frame.
                    mCamera.setPreviewCallback(mPreviewCallback);
                } // end if ... else.
            } else {
                DebugLog.log("LePushStream", "setPreviewCallback(null)");
                mCamera.setPreviewCallback(null);
            } // end if ... else.
        } catch (Exception exception) {
            throw exception;
        } // end try...catch.
    }

    @Override
    public synchronized void startCameraPreview() {
        if (mCamera == null) {
            return;
        }

        if (!this.mPreviewing) {
            DebugLog.log(TAG, "startPreview()");
            mCamera.startPreview();
            DebugLog.log(TAG, "startPreview....................");
            this.mPreviewing = true;
        } // end if.
    }

    @Override
    public synchronized void stopPreview() {
        if (mCamera != null) {
            DebugLog.log(TAG, "stopPreview()");
            if (this.mPreviewing) {
                mCamera.stopPreview();
                this.mPreviewing = false;
            }// end if.
        } // end if.
    }

    @Override
    public void closeCamera() throws Exception {
        DebugLog.log(TAG, "closeCamera()");

        if (mCamera != null) {
            if (mCamera != null) {
                // Takes the camera lock back before clearing the callback, stopping preview and
                // releasing.
                mCamera.lock();
                DebugLog.log("LePushStream", "closeCamera:setPreviewCallback(null)");
                mCamera.setPreviewCallback(null);
                stopPreview();
                mCamera.release();
            }

            // Nulling both makes the later setters do nothing and lets the next openCamera open a
            // device again.
            mCamera = null;
            mParameters = null;

            DebugLog.log(TAG, "close camera!");
        }
    } // end closeCamera().

    /**
     * 设置相机参数.
     */
    private void setCameraParameters() throws Exception{
        if (lhParameter == null || mCamera == null) {
            return;
        }

        DebugLog.log(TAG, "setCameraParameters()");
        mParameters = mCamera.getParameters();

        // Assumes mContext is an Activity; any other context throws ClassCastException, which
        // propagates out of openCamera.
        Display display = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay();

        lhParameter.setCameraDisplayOrientation(
                display, cameraId, mCamera);
        lhParameter.setFocusMode(mParameters, mContext);
        setPreviewSize();
        lhParameter.setPreviewFpsRange(mParameters);
        lhParameter.setPreviewFrameRate(mParameters, mContext);
        lhParameter.setWhiteBalance(mParameters);
        lhParameter.setVideoStabilization(mParameters);

        try {
            // These fixed portrait values are set after the helper's settings, and the fixed 90
            // degree display orientation comes after the helper's orientation call.
            mParameters.set("orientation", "portrait");
            mParameters.set("rotation", 90);

            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            // A rejected setParameters is only logged, so mParameters may hold values the device
            // did not accept.
            DebugLog.log("LePushStream", "errorMsg=" + e.getMessage());
        }
    }// end setCameraParameters().

    @Override
    public int[] getPreviewSize() {
        return previewSize;
    }

    @Override
    public void setCameraFlashMode(boolean flashLightOn) {
        if (mCamera == null || mParameters == null) {
            return;
        }
        // The torch is turned on only from an empty or off mode, and turned off only from an empty
        // or torch mode, so other modes such as auto are left as they are.
        if (flashLightOn) {
            try {
                String mode = mParameters.getFlashMode();
                if (TextUtils.isEmpty(mode) || Parameters.FLASH_MODE_OFF.equals(mode)) {
                    mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(mParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String mode = mParameters.getFlashMode();
                if (TextUtils.isEmpty(mode) || Parameters.FLASH_MODE_TORCH.equals(mode)) {
                    mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(mParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void focusOnTouch(Rect focusRect) {
        if (mParameters == null) {
            return;
        }
        if (lhParameter == null) {
            return;
        }
        DebugLog.log(TAG, "--->>mParameters.getMaxNumFocusAreas():" + mParameters.getMaxNumFocusAreas());
        // Touch focus needs at least one focus area and the helper's approval. The rect goes to
        // the camera unchanged, and the camera reads it in driver coordinates from -1000 to 1000;
        // 1000 is the largest area weight.
        if (mParameters.getMaxNumFocusAreas() > 0) {
            if (lhParameter.isSupportedTouchFocus(mParameters, mContext)) {
                lhParameter.setFocusMode(mParameters, mContext);
                List<Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Area(focusRect, 1000));
                mParameters.setFocusAreas(focusAreas);
                try {
                    mCamera.setParameters(mParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//end if.
        }//end if.
    }

    @Override
    public void meteringOnTouch(Rect focusRect) {
        if (mParameters == null) {
            return;
        }
        DebugLog.log(TAG, "--->>mParameters.getMaxNumMeteringAreas():" + mParameters.getMaxNumMeteringAreas());
        // Uses the same unchanged rect and weight as focusOnTouch, but needs no approval from the
        // helper.
        if (mParameters.getMaxNumMeteringAreas() > 0) {
            List<Area> meteringAreas = new ArrayList<Area>();
            meteringAreas.add(new Area(focusRect, 1000));
            mParameters.setMeteringAreas(meteringAreas);
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void autoFocus() {
        if (mParameters == null) {
            return;
        }
        if (lhParameter == null) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        // On success the helper's focus mode is applied again; on failure the focus run is
        // cancelled.
        mCamera.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                DebugLog.log(TAG, "--->>onAutoFocus:" + success);
                if (success) {
                    lhParameter.setFocusMode(mParameters, mContext);
                    camera.setParameters(mParameters);
                } else {
                    camera.cancelAutoFocus();
                }
            }
        });
    }

    @Override
    public int switchCamera() {
        DebugLog.log(TAG, "switchCamera()");

        // Only picks a new id and does not reopen the device. Facing 1 matches CAMERA_FACING_FRONT
        // and 0 matches CAMERA_FACING_BACK, and the id defaults to that value. The loop keeps the
        // last index with the wanted facing: with cameras 0 back, 1 front and 2 front, switching
        // to front gives 2.
        this.isFrontCamera = !this.isFrontCamera;
        int facing = (isFrontCamera ? 1 : 0);
        cameraId = facing;
        int numCamera = Camera.getNumberOfCameras();
        CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < numCamera; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        } // end for.

        return cameraId;
    }

    @Override
    public void zoomOnTouch(float scaleValue) {
        if (mParameters == null) {
            return;
        }
        if (mParameters.isZoomSupported()) {
            DebugLog.log(TAG, "--->>isSmoothZoomSupported:"
                    + mParameters.isSmoothZoomSupported() + " isZoomSupported():"
                    + mParameters.isZoomSupported() + " mParameters.getZoom():"
                    + mParameters.getZoom());
            // Adds the scale to the current zoom index and truncates the result: zoom 10 plus 2.7
            // gives 12. Results above getMaxZoom or below 0 are dropped.
            int zoom = (int) (mParameters.getZoom() + scaleValue);
            if (zoom > mParameters.getMaxZoom() || zoom < 0) {
                return;
            }
            mParameters.setZoom(zoom);
            mCamera.setParameters(mParameters);
        } else {
            DebugLog.log(TAG, "--->>isSmoothZoomSupported:"
                    + mParameters.isSmoothZoomSupported() + " isZoomSupported():"
                    + mParameters.isZoomSupported() + " mParameters.getZoom():"
                    + mParameters.getZoom());

            try {
                // For devices that do not report zoom support, it edits the raw zoom string; only
                // the lower bound of 0 is checked.
                String zoomString = mParameters.get("zoom");
                if (zoomString == null || "".equals(zoomString)) {
                    return;
                }
                float zoom = Float.parseFloat(zoomString);
                zoom = zoom + scaleValue;
                if (zoom >= 0) {
                    mParameters.set("zoom", String.valueOf(zoom));
                    mCamera.setParameters(mParameters);
                }
            } catch (Exception e) {
                DebugLog.log(TAG, "--->>zoom fault");
            }
        }
    }

    @Override
    public boolean isFrontCamera() {
        return this.isFrontCamera;
    }

    @Override
    public boolean isSupportedFlashMode() {
        if (lhParameter == null) {
            return false;
        }
        return lhParameter.isSupportedFlashMode(mParameters);
    }

    @Override
    public void init(int cameraId_) {
        this.cameraId = cameraId_;
        // Id 0 counts as the back camera and any other id as front, whatever the device's real
        // facing.
        if (cameraId_ == 0) {
            this.isFrontCamera = false;
        } else {
            this.isFrontCamera = true;
        }//end if.

        lhParameter = new LeHaiCameraParameter();
    }

    @Override
    public boolean isPreviewing() {
        return this.mPreviewing;
    }

    @Override
    public boolean isOpeningCamera() {
        return this.mOpeningCamera;
    }

    @Override
    public boolean hasCameraPermission() {
        return hasCameraPermission;
    }

    @Override
    public int getPreviewFrameRate() {
        if (mParameters != null) {
            return mParameters.getPreviewFrameRate();
        }
        // 15 is the fallback when parameters have not been read yet or have been cleared by
        // closeCamera.
        return 15;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

}
