/*
 * Manages a push stream by wiring one live-push layer, one camera adapter and one audio recorder
 * together and forwarding the public API to them. initComponents must run first; it builds the
 * live layer, then hands it to the camera adapter and audio so both feed the same stream.
 * Listener, camera id and data-processing list are read during that init, so they must be set
 * before it. Start and stop each run on a new background thread, share the global state in
 * Constants, and report back through a main-looper Handler that turns message codes into listener
 * callbacks with numeric error codes.
 */
package com.ixdeto.sdk.pushstream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.pushstream.audio.IAudioBuffer;
import com.ixdeto.sdk.pushstream.audio.LeHaiAudio;
import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.camera.adapter.ICameraAdapter;
import com.ixdeto.sdk.pushstream.camera.adapter.LeHaiCameraAdapter;
import com.ixdeto.sdk.pushstream.live.IPushStreamLive;
import com.ixdeto.sdk.pushstream.live.LeHaiLive;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.DebugLog;
import com.ixdeto.sdk.pushstream.util.Util;

import java.util.List;

/**
 * @包名 com.ixdeto.sdk.pushstream
 * @功能 推流管理类，用于绑定Camera及Audio
 */

public class LeHaiPushStreamProxy implements IPushStreamProxy {
	private static final String TAG = "LeHaiPushStreamProxy";

	protected Context mContext;
	
	protected IAudioBuffer baseAudio;
	protected ICameraAdapter baseCameraAdapter;
	protected IPushStreamLive pushStreamLive;
	protected OnPushStreamCallbackListener onPushStreamCallbackListener;
	protected List<IDataProcessing> dataProcessingList;
	/**
	 * Always 0 or 1, and read by initCameraAdapter; switchCamera overwrites it with the id the
	 * adapter reports.
	 */
	protected int cameraId = 0;
	
	public LeHaiPushStreamProxy(Context context) {
		mContext = context;
	}
	
	@Override
	public void setOnPushStreamCallbackListener(OnPushStreamCallbackListener onPushStreamCallbackListener) {
		this.onPushStreamCallbackListener = onPushStreamCallbackListener;
	}

	@Override
	public void setCameraId(int cameraId) {
		// Any value other than 1 becomes 0, e.g. setCameraId(5) stores 0.
		if (cameraId == 1) {
			this.cameraId = cameraId;
		} else {
			this.cameraId = 0;
		}
	}

	@Override
	public void initComponents() {
		// initLive must come first because initCameraAdapter and initAudio both hand the new
		// pushStreamLive to their components; in the other order they would receive null.
		initLive();
		initCameraAdapter();
		initAudio();
	}

	@Override
	public void setPushUrl(String pushUrl) {
		// Before initComponents pushStreamLive is null, so the URL is silently dropped; the same
		// holds for the timeout, angle and bitrate setters.
		if (pushStreamLive != null) {
			pushStreamLive.setPushUrl(pushUrl);
		}
	}

	@Override
	public void setPushStreamTimeout(int timeOut) {
		if (pushStreamLive != null) {
			pushStreamLive.setPushStreamTimeout(timeOut);
		}
	}

	@Override
	public View getView() {
		if (baseCameraAdapter != null) {
			return baseCameraAdapter.getView();
		}
		return null;
	}

    @Override
    public void switchCamera() {
        if (baseCameraAdapter != null) {
            // The preview is stopped with the texture cleared before the switch and restarted at
            // once afterwards. The orientation code depends on the new camera: 3 for the front
            // camera and 2 otherwise.
            baseCameraAdapter.stopCameraPreview(true);
            cameraId = baseCameraAdapter.switchCamera();
            startCameraPreview(true);
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	baseCameraAdapter.setCameraOriention(3);
            } else {
            	baseCameraAdapter.setCameraOriention(2);
            }
        }
    }

    @Override
    public void autoFocus() {
        if (baseCameraAdapter != null)
            baseCameraAdapter.autoFocus();
    }

    @Override
    public void meteringOnTouch(Rect rect) {
        if (baseCameraAdapter != null)
            baseCameraAdapter.meteringOnTouch(rect);
    }

    @Override
    public void focusOnTouch(Rect rect) {
        if (baseCameraAdapter != null)
            baseCameraAdapter.focusOnTouch(rect);
    }

    @Override
    public void startCameraPreview(boolean startImmediate) {
        if (baseCameraAdapter != null)
            baseCameraAdapter.startCameraPreview(startImmediate);
    }

    @Override
    public int isSupportedSwitchCamera() {
    	DebugLog.log("dev", "switchCamera()");
        // 400: not supported, 200: supported
        if (Camera.getNumberOfCameras() <= 1) {
            return 400;
        }
        return 200;
    }

    @Override
    public boolean isSupportedFlashMode() {
    	if (baseCameraAdapter != null) {
            return baseCameraAdapter.isSupportedFlashMode();
        }
    	return false;
    }

    @Override
    public boolean isFrontCamera() {
        if (baseCameraAdapter != null) {
            return baseCameraAdapter.isFrontCamera();
        }
        return false;
    }

    @Override
    public void setCameraFlashMode(boolean open) {
        if (baseCameraAdapter != null)
            baseCameraAdapter.setCameraFlashMode(open);
    }

    @Override
    public float getScaleRatio() {
        if (baseCameraAdapter != null)
            return baseCameraAdapter.getScaleRatio();

        return 0f;
    }

    @Override
    public int[] getPreviewSize() {
        if (baseCameraAdapter != null) {
            return baseCameraAdapter.getPreviewSize();
        }
        return null;
    }

    @Override
    public void setCurrentAngle(int angle) {
        if (pushStreamLive != null) {
            pushStreamLive.setAngle(angle);
        }
    }

    private void closeSurface(boolean isClearTexture) {
        //关闭摄像头
        if (baseCameraAdapter != null) {
            baseCameraAdapter.stopCameraPreview(isClearTexture);
        }
    }

	@Override
	public void stopPushStream() {
		// Returns at once; the outcome comes later as a STOP_SUCCESS or STOP_FAILED message on
		// mHandler.
		new Thread(stopRunnable).start();
	}

	@Override
	public void startPushStream() {
		new Thread(startRunnable).start();
	}
	
	@Override
	public void destroyComponents() {
		// The texture is cleared and the view destroyed on the calling thread, while the stream
		// stop runs afterwards on its own thread.
		closeSurface(true);
		destroyView();
		stopPushStream();

	}

	@Override
	public void pauseComponents() {
		// Unlike destroyComponents, the texture is kept and the view is not destroyed, so
		// initComponents is not needed to resume.
		closeSurface(false);
		stopPushStream();
	}

	@Override
	public void setFirstPreview(byte[] first_preview) {
		
	}

	@Override
	public void setVideoBitrate(int bitrate) {
		if (pushStreamLive != null) {
			pushStreamLive.setVideoBitrate(bitrate);
		}
	}

	@Override
	public Bitmap getScreenShot() {
		if (baseCameraAdapter != null) {
			return baseCameraAdapter.getScreenShot();
		}
		return null;
	}

	@Override
	public ReportInfo getReportInfo() {
		if (pushStreamLive != null) {
			return pushStreamLive.getReportInfo();
		}
		return null;
	}

	@Override
	public boolean hasCameraPermission() {
		if (baseCameraAdapter != null) {
			return baseCameraAdapter.hasCameraPermission();
		}
		return false;
	}

	@Override
	public int getPreviewFrameRate() {
		if (baseCameraAdapter != null) {
			return baseCameraAdapter.getPreviewFrameRate();
		}
		// 15 is returned as a default frame rate when no camera adapter exists yet.
		return 15;
	}
	
	@Override
	public void setDataProcessingList(List<IDataProcessing> dataProcessingList) {
		// Only the field is set; an adapter already built by initCameraAdapter does not see a
		// later list.
		this.dataProcessingList = dataProcessingList;
	};
	
    protected void initLive(){
		//初始化推流层
		pushStreamLive = new LeHaiLive(mContext);
        DebugLog.log(TAG, "create Live");
	};

	protected void destroyView() {
		if (baseCameraAdapter != null) {
			baseCameraAdapter.destroyView();
		}
	}

	protected void initCameraAdapter() {
		//初始化采集层
		baseCameraAdapter = new LeHaiCameraAdapter(mContext, mHandler);
		baseCameraAdapter.setCameraId(cameraId);
		baseCameraAdapter.setDataProcessingList(dataProcessingList);
		baseCameraAdapter.initCameraAdapter();
		baseCameraAdapter.setPushStreamLive(pushStreamLive);
		// The adapter and audio keep the listener they get here, so a listener set after
		// initComponents reaches them only through mHandler, which reads the field at dispatch
		// time.
		baseCameraAdapter.setOnPushStreamCallbackListener(onPushStreamCallbackListener);
        DebugLog.log(TAG, "create Camera success");
	};

	protected void initAudio() {
		baseAudio = new LeHaiAudio();
		baseAudio.setRecordListener(onPushStreamCallbackListener);
		baseAudio.setPushStreamLive(pushStreamLive);
        DebugLog.log(TAG, "create Audio success");
	};
	

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whatever thread
     * posted the message. Error codes passed on: 301 preview failed, 302 preview stop failed, 303
     * no camera permission, 304 start or URL open failed, 305 stop failed. The exception handed
     * over is null when msg.obj is not an Exception.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDLER_MSG_PUSH_STREAM_START_SUCCESS:// 推流开始成功
                    if (onPushStreamCallbackListener != null) {
						onPushStreamCallbackListener.onPushStreamStartSuccessEvent();
					}
                    break;
                case Constants.HANDLER_MSG_OPEN_PUSH_URL_FAILED:// 推流开始失败
					if (onPushStreamCallbackListener != null) {
						onPushStreamCallbackListener.onPushStreamErrorEvent(new Exception("Open pushUrl failed"),
								304);
					}
                    break;
                case Constants.HANDLER_MSG_PUSH_STREAM_START_FAILED:// 推流开始错误
					if (onPushStreamCallbackListener != null) {
						Exception exception = null;
						if (msg.obj != null && msg.obj instanceof Exception) {
							exception = (Exception) msg.obj;
						}
						onPushStreamCallbackListener.onPushStreamErrorEvent(exception,
								304);
					}
                    break;
                case Constants.HANDLER_MSG_PUSH_STREAM_STOP_FAILED:// 推流停止错误
					if (onPushStreamCallbackListener != null) {
						Exception exception = null;
						if (msg.obj != null && msg.obj instanceof Exception) {
							exception = (Exception) msg.obj;
						}
						onPushStreamCallbackListener.onPushStreamErrorEvent(exception,
								305);
					}
                    break;
                case Constants.HANDLER_MSG_PUSH_STREAM_STOP_SUCCESS:// 推流停止成功
					if (onPushStreamCallbackListener != null) {
						onPushStreamCallbackListener.onPushStreamStopSuccessEvent();
					}
                    break;
                case Constants.HANDLER_MSG_PUSH_STREAM_PREVIEW_SUCCESS:// 打开摄像头
                	if (onPushStreamCallbackListener != null) {
                		onPushStreamCallbackListener.onCameraPreviewStartSuccessEvent();
                	}
                    break;
                case Constants.HANDLER_MSG_PUSH_STREAM_PREVIEW_FAILED:// 打开摄像头
					if (onPushStreamCallbackListener != null) {
						Exception exception = null;
						if (msg.obj != null && msg.obj instanceof Exception) {
							exception = (Exception) msg.obj;
						}
						onPushStreamCallbackListener.onPushStreamErrorEvent(exception,
								301);
					}
                    break;
                case Constants.HANDLER_MSG_STOP_PREVIEW_SUCCESS:// 关闭摄像头
                	if (onPushStreamCallbackListener != null) {
                		onPushStreamCallbackListener.onCameraPreviewStopSuccessEvent();
                	}
                    break;
                case Constants.HANDLER_MSG_STOP_PREVIEW_FAILED:// 关闭摄像头
					if (onPushStreamCallbackListener != null) {
						Exception exception = null;
						if (msg.obj != null && msg.obj instanceof Exception) {
							exception = (Exception) msg.obj;
						}
						onPushStreamCallbackListener.onPushStreamErrorEvent(exception,
								302);
					}
                    break;
                case Constants.HANDLER_MSG_NO_CAMERA_PERMISSION:
					if (onPushStreamCallbackListener != null) {
						Exception exception = null;
						if (msg.obj != null && msg.obj instanceof Exception) {
							exception = (Exception) msg.obj;
						}
						onPushStreamCallbackListener.onPushStreamErrorEvent(exception,
								303);
					}
                    break;
                // msg.obj must be an int[] with at least two entries: entry 0 goes into the
                // exception text and entry 1 becomes the error code, e.g. {7, 810} gives
                // "child_code:7" with code 810. Any other obj is dropped without a callback.
                case 810:// 摄像头操作错误
                	if (onPushStreamCallbackListener != null) {
                		int[] errorCodes = null;
                		if (msg.obj != null && msg.obj instanceof int[]) {
                			errorCodes = (int[]) msg.obj;
                		}
                		if (errorCodes != null) {
                			onPushStreamCallbackListener.onPushStreamErrorEvent(new Exception("child_code:" + errorCodes[0]), errorCodes[1]);
                		}
					}
                    break;
                case 811:// 摄像头纹理错误
                	if (onPushStreamCallbackListener != null) {
                		int[] errorCodes = null;
                		if (msg.obj != null && msg.obj instanceof int[]) {
                			errorCodes = (int[]) msg.obj;
                		}
                		if (errorCodes != null) {
                			onPushStreamCallbackListener.onPushStreamErrorEvent(new Exception("child_code:" + errorCodes[0]), errorCodes[1]);
                		}
					}
                    break;
                default:
                    break;
            }
        }
    };
    
    // 推流操作命令
    private Runnable startRunnable = new Runnable() {
        public void run() {
            try {
                // If the cancel or stopped flag is set or there is no live layer, the run ends
                // with no message posted, so the listener hears nothing.
                if (!Constants.isCancel() && !Constants.isStoped() && pushStreamLive != null) {
                    DebugLog.log(TAG, "--->>cropWidth:" + baseCameraAdapter.getCropVideoWidth() + ",--->>cropHeight:"
                            + baseCameraAdapter.getCropVideoHeight());

					// The recorder is sized from the adapter's crop dimensions, so the camera must
					// be initialised before a push starts.
					pushStreamLive.initJNIRecorder(baseCameraAdapter.getCropVideoWidth(),
							baseCameraAdapter.getCropVideoHeight(), 0,
							mHandler);

                    boolean pushStremFlag = pushStreamLive.startPushStream();
                    // Audio polling starts only when startPushStream returned true.
                    if (pushStremFlag && null != baseAudio) {
                        baseAudio.startPolling();// 开启录音
                        DebugLog.log(TAG, "--->>native_recorder_open()a, time=" + System.currentTimeMillis());
                    }

                    // Success sets the STARTED state and posts start-success. A false return sets
                    // STOPED and posts the URL-open failure (code 304).
                    if (pushStremFlag) {
                        // 推流开始
                        Constants.setState(Constants.State.STARTED);
                        if (mHandler != null) {
                            mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_START_SUCCESS).sendToTarget();
                        }
                    } else {
                        Constants.setState(Constants.State.STOPED);
                        if (mHandler != null) {
                            mHandler.obtainMessage(Constants.HANDLER_MSG_OPEN_PUSH_URL_FAILED).sendToTarget();
                        }
                    }
                    DebugLog.log(TAG, "startRecord()");
                }
            } catch (Exception exception) {
                if (mHandler != null) {
                    // An exception anywhere in the start sequence is posted with the exception as
                    // START_FAILED (code 304); no state change is made here.
                    mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_START_FAILED, exception).sendToTarget();
                }
            }
        }
    };
    /**
     * Uses two try blocks so audio polling stops even when stopping the live layer throws; in that
     * case 305 is reported and then the stop-success message is still posted.
     */
    private Runnable stopRunnable = new Runnable() {
        // 停止推流
        public void run() {
            try {
                if (pushStreamLive != null && baseCameraAdapter != null) {
                    // 关键方法
                    pushStreamLive.stopPushStream();
                    // When the "recorder-special" property passes Util.isContaninSpecial, the
                    // preview is restarted with startImmediate false after the stream stops.
                    String specialVal = Util.getProperties(mContext, "recorder-special");

                    if (Util.isContaninSpecial(specialVal)) {
                        startCameraPreview(false);
                    }
                }
            } catch (Exception exception) {
                if (mHandler != null) {
                    mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_STOP_FAILED, exception).sendToTarget();
                }
            }
            try {
                if (null != baseAudio) {
                    baseAudio.stopPolling();// 结束录音
                }

                if (mHandler != null) {
                    mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_STOP_SUCCESS).sendToTarget();
                }
                DebugLog.log(TAG, "stopRecord()");
            } catch (Exception exception) {
                if (mHandler != null) {
                    mHandler.obtainMessage(Constants.HANDLER_MSG_PUSH_STREAM_STOP_FAILED, exception).sendToTarget();
                }
            } finally {
                // STOPED is set whatever happened above, so a later startRunnable is not blocked
                // by a leftover STARTED state.
                Constants.setState(Constants.State.STOPED);
            }
        }
    };
}
