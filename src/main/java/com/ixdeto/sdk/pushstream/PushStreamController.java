/*
 * Provides one process-wide controller for camera preview and live push streaming, and passes
 * almost every call on to a proxy built in init. Lifecycle state is not kept in this object but in
 * the global Constants holder, so setState, getState and the is* queries read and write state
 * shared with any code that uses Constants. The setters for the callback listener and the data
 * processing list only store their values, and init hands them to the proxy, so both must be set
 * before init to take effect. Before init, most forwarding methods find a null proxy and return a
 * fallback (false, null, 0f or 15) or do nothing.
 */
package com.ixdeto.sdk.pushstream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.parameter.PushStreamParameterIn;
import com.ixdeto.sdk.pushstream.parameter.PushStreamParameterOut;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.Constants.State;
import com.ixdeto.sdk.pushstream.util.DebugLog;
import com.ixdeto.sdk.pushstream.util.Util;

import java.util.List;

public class PushStreamController {

    private static final String TAG = PushStreamController.class.getSimpleName();

    /**
     * Created in init and null until then, so every null-guarded method below does nothing or
     * returns its fallback.
     */
    private IPushStreamProxy proxy;

    /**
     * The singleton instance, built lazily by create.
     */
    private static PushStreamController controller;

    /**
     * Static, so the context from the most recent init is kept for the life of the class.
     */
    private static Context mContext;

    private OnPushStreamCallbackListener onPushStreamCallbackListener;

    private List<IDataProcessing> dataProcessingList;

    /**
     * startPushStream accepts only START and PREVIEW, and stopPushStream accepts only the other
     * three; any other value makes either method throw.
     */
    public static enum PushStreamPattern {
        PUSH_STREAM_START, PUSH_STREAM_PREVIEW, PUSH_STREAM_DESTROY_ALL, PUSH_STREAM_STOP_PUSHSTREAM_ONLY, PUSH_STREAM_CAMERA_ALIVE
    }

    /**
     * Replaces the proxy without changing state, and the next init overwrites it with a freshly
     * built proxy.
     */
    protected void setPushStreamProxy(IPushStreamProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Each construction resets the shared global state to UNINIT.
     */
    protected PushStreamController() {
        setState(State.UNINIT);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the null check in
     * getInstance skips the lock once the instance exists.
     */
    private static synchronized void create() {
        if (controller == null) {
            controller = new PushStreamController();
        }
    }

    public static PushStreamController getInstance() {
        if (controller == null) {
            create();
        }
        return controller;
    }

    /**
     * 设置预览的分辨率
     *
     * @param width  预览的宽
     * @param height 预览的高
     */
    public void setVideoSize(int width, int height) {
        // Stored in the shared Constants holder, not on the proxy.
        Constants.setVideoSize(width, height);
    }

    /**
     * @param context
     * @param cameraId 　Camera.CameraInfo.CAMERA_FACING_BACK<br>
     *                 Camera.CameraInfo.CAMERA_FACING_FRONT<br>
     * @param type     Constants.EncodeType.AAC<br>
     *                 Constants.EncodeType.MP3<br>
     */
    public void init(final Context context, final int cameraId,
                     final Constants.EncodeType type) {
        // Order matters: the parameter objects and the encode type are stored before the proxy is
        // built, and the proxy gets the camera id, processing list and listener before
        // initComponents runs.
        mContext = context;
        PushStreamParameterOut po = new PushStreamParameterOut();
        Util.setPushStreamContext(context, po);
        PushStreamParameterIn pi = new PushStreamParameterIn();
        Util.setPushStreamParameterIn(context, pi);
        Constants.type = type;

        // Replaces any earlier proxy; this method does not stop the earlier one.
        proxy = new LeHaiPushStreamProxy(context);
        proxy.setCameraId(cameraId);
        proxy.setDataProcessingList(dataProcessingList);
        proxy.setOnPushStreamCallbackListener(onPushStreamCallbackListener);
        proxy.initComponents();

        setState(State.INIT);
    }

    public PushStreamParameterOut getPushStreamParameterOut(final Context context) {
        return Util.getPushStreamContext(context);
    }

    public void setPushStreamParameterIn(final Context context, PushStreamParameterIn pi) {
        // A null pi is ignored, so the input parameters stored earlier stay in place.
        if (pi != null) {
            Util.setPushStreamParameterIn(context, pi);
        }
    }

    public void setState(State state) {
        Constants.setState(state);
    }

    public State getState() {
        return Constants.getState();
    }

    public void startPushStream(PushStreamPattern pattern) {
        switch (pattern) {
            case PUSH_STREAM_START:
                // Starts only from a state that is not preparing, started or cancelled; a repeated
                // START while preparing is ignored.
                if (!(Constants.isPreparing()
                        || Constants.isStarted() || Constants.isCancel())) {

                    // State is set before the proxy call, so it reads PREPAREING even when proxy
                    // is null or the stopped check skips the call.
                    setState(State.PREPAREING);
                    if (!Constants.isCancel()) {
                        if (!Constants.isStoped()) {
                            if (proxy != null) {
                                proxy.startPushStream();
                            }
                        }
                    }
                }
                break;
            // Starts only the camera preview and leaves the state unchanged.
            case PUSH_STREAM_PREVIEW:
                if (proxy != null) {
                    proxy.startCameraPreview(true);
                }
                break;
            default:
                throw new RuntimeException("PushStreamPattern param is wrong.");
        }
    }

    /**
     * Does nothing while preparing, after a cancel, or before init. Otherwise it first sets the
     * state to CANCEL, then the pattern picks full teardown, stopping only the stream, or pausing
     * while the camera stays alive.
     */
    public void stopPushStream(PushStreamPattern pattern) {
        if (!Constants.isPreparing()) {
            if (!Constants.isCancel()) {
                if (proxy != null) {
                    setState(State.CANCEL);

                    switch (pattern) {
                        case PUSH_STREAM_DESTROY_ALL:
                            proxy.destroyComponents();
                            break;
                        case PUSH_STREAM_STOP_PUSHSTREAM_ONLY:
                            proxy.stopPushStream();
                            break;
                        case PUSH_STREAM_CAMERA_ALIVE:
                            proxy.pauseComponents();
                            break;
                        default:
                            // By the time this throws for START or PREVIEW, the state has already
                            // been set to CANCEL.
                            throw new RuntimeException(
                                    "PushStreamPattern param is wrong.");
                    }
                }
            }
        }
    }


    /**
     * Not null-guarded, so call it only after init.
     */
    public View getView() {
        return proxy.getView();
    }

    /**
     * Only stored here; it reaches the proxy at the next init.
     */
    public void setOnPushStreamCallbackListener(OnPushStreamCallbackListener listener) {
        this.onPushStreamCallbackListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void switchCamera() {
        if (proxy != null) {
            proxy.switchCamera();
        }
    }

    public void autoFocus() {
        if (proxy != null) {
            proxy.autoFocus();
        }
    }

    public void meteringOnTouch(Rect focusRect) {
        if (proxy != null) {
            proxy.meteringOnTouch(focusRect);
        }
    }

    public void focusOnTouch(Rect focusRect) {
        if (proxy != null) {
            proxy.focusOnTouch(focusRect);
        }
    }

    /**
     * Asks the device directly rather than the proxy, so it works before init; it returns 400 for
     * zero or one camera and 200 otherwise.
     */
    @SuppressLint("NewApi")
    public int isSupportedSwitchCamera() {
        DebugLog.log("chenyg", "switchCamera()");
        if (Camera.getNumberOfCameras() <= 1) {
            // 该设备只有一个摄像头
            return 400;
        }
        return 200;
    }

    @SuppressWarnings("deprecation")
    public boolean isSupportedFlashMode() {
        if (proxy != null) {
            return proxy.isSupportedFlashMode();
        }
        return false;
    }

    public boolean isFrontCamera() {
        if (proxy != null) {
            return proxy.isFrontCamera();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public void setCameraFlashMode(boolean flashLightOn) {
        if (proxy != null) {
            proxy.setCameraFlashMode(flashLightOn);
        }
    }

    public boolean isInit() {
        return Constants.isInit();
    }

    public boolean isPreparing() {
        return Constants.isPreparing();
    }

    public boolean isStarted() {
        return Constants.isStarted();
    }

    public boolean isCancel() {
        return Constants.isCancel();
    }

    public boolean isStoped() {
        return Constants.isStoped();
    }

    public float getScaleRatio() {
        if (proxy != null) {
            return proxy.getScaleRatio();
        }
        // 0f is the fallback when no proxy exists yet.
        return 0f;
    }

    public int[] getPreviewSize() {
        if (proxy != null) {
            return proxy.getPreviewSize();
        }
        return null;
    }

    public void setCurrentAngle(int currentAngle) {
        if (proxy != null) {
            proxy.setCurrentAngle(currentAngle);
        }
    }

    public void setPushUrl(String pushUrl) {
        if (proxy != null) {
            proxy.setPushUrl(pushUrl);
        }
    }

    /**
     * 压后台
     */
    public void pauseComponents() {
        if (proxy != null) {
            proxy.pauseComponents();
        }
    }


    /**
     * Not null-guarded, so call it only after init.
     */
    public void setFirstPreview(byte[] data) {
        proxy.setFirstPreview(data);
    }


    public void setVideoBitrate(int bitrate) {
        if (proxy != null) {
            proxy.setVideoBitrate(bitrate);
        }
    }

    public Bitmap getScreenShot() {
        if (proxy != null) {
            return proxy.getScreenShot();
        }
        return null;
    }


    public ReportInfo getReportInfo() {
        if (proxy != null) {
            return proxy.getReportInfo();
        }
        return null;
    }

    public boolean hasCameraPermission() {
        if (proxy != null) {
            return proxy.hasCameraPermission();
        }
        return false;
    }

    public int getPreviewFrameRate() {
        if (proxy != null) {
            return proxy.getPreviewFrameRate();
        }
        // Without a proxy it returns 15, the same value the camera engine returns when it has no
        // parameters.
        return 15;
    }

    /**
     * Only stored here; it reaches the proxy at the next init.
     */
    public void setDataProcessingList(List<IDataProcessing> dataProcessingList) {
        this.dataProcessingList = dataProcessingList;
    }
} // end class
