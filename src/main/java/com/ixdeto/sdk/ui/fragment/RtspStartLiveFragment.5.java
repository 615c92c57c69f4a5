package com.ixdeto.sdk.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.CoverUtil;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.MRelativelayout;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import java.util.Timer;
import java.util.TimerTask;

// RTSP live-streaming fragment: player and push event handling, error and network dialogs,
// and the double-live and flash controls.
public class RtspStartLiveFragment extends LiveFragment
implements View.OnClickListener,UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener, DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener{

	LiveViewSub mLiveViewSub;
	private View rootView;
	private CarLiveView mCameraRecordLayout2;
	private MRelativelayout mRootRel;
	private ImageView mSwitchCameraIV, mFlashIV, mUnshieldIV;
	private ChatView mChatView;
	private TextView mLookInfo;
	private int roomId = -1;
	PushStreamExpandController recorderController;
	private boolean mFlashLight;
	private String mPushUrl = "";
	private RelativeLayout live_loading;
	private TextView closeView;
	private CarLiveView.OnCoverBitmapCallback onCoverBitmapCallback;
	private LeVideoView.OnPushEventListener onPushEventListener;

	private Timer uploadCoverTimer;

	private OutErrorListener outErrorListener;

	private TitleBarCenterView mLoverPersView;
	public boolean chatClosing = false;
	private boolean isOpenCompleted = false;

	private Handler errorHandler;
	private String mRTSPUrl;
	Handler handler;
	private boolean immediateFinish;
	private String closeActivity;
	private int endStreamCause;
	private boolean closeself;

	private boolean isShowingDialog;
	private boolean isDestroyed;
	private ShareDialog dialog;


	/**
	 * Wires player and push callbacks, then hands the play and push URLs to the live view.
	 */
	private void initMediaContorl() {
        mCameraRecordLayout2.setOutCompletionListener(new LeVideoView.OnCompletionListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "CompletionListener");
			}
		});
        
        mCameraRecordLayout2.setOutErrorListener(new LeVideoView.OnErrorListener() {
            @Override
            public void callBack(String errMsg, int errCode) {
                DebugLog.log("LePlayer", "errMsg:"+ errMsg +"----errCode:" +errCode);
                switch (errCode) {
                // 201 and 203 both post message 300 with no delay. This is the same message the
                // prepared listener sends.
                case 201:
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(300,0);
                    }
                    break;
                case 15:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_stream_error_miss_audio");
                    break;
				case 16:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_read_stream_timeout");
                    break;
				case 203:
					if (handler != null) {
						handler.sendEmptyMessageDelayed(300,0);
					}
					break;
                case 204:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_error_recorderopen");
                    break;
                }
                // Every error code reaches errorHandler after the switch, including 201 and 203,
                // which have already posted message 300 to handler.
                errorHandler.sendEmptyMessage(errCode);
			}
		});
		mCameraRecordLayout2.setOutFirstPicListener(new LeVideoView.OnFirstPicListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer","LiveView:OnFirstPicListener sdk version=whatsLiveSDK_Version:201612061531_1.0.0   lecPlayersoVersion: "+CarLiveView.soVersion);
				if (live_loading != null) {
					live_loading.setVisibility(View.GONE);
				}
				if (closeView != null) {
					closeView.setVisibility(View.GONE);
				}
				
				// The first picture ends loading: the loading and close views hide, the chat
				// appears and the chrono starts.
				mChatView.setVisibility(View.VISIBLE);
				mLoverPersView.startChrono();
			}
		});
		mCameraRecordLayout2.setOnCoverBitmapCallback(new CarLiveView.OnCoverBitmapCallback() {
			@Override
			public void bitmapCallback(final Bitmap bitmap) {
				if (bitmap!=null) {
					if (onCoverBitmapCallback != null) {
						onCoverBitmapCallback.bitmapCallback(bitmap);
					}
					DebugLog.log("uploadCoverTimer", "start "+System.currentTimeMillis());
					// Each non-null cover bitmap starts a fresh timer, and the field keeps only
					// the latest one. The upload runs on the timer's thread 5000 ms later and
					// reads roomId at that moment.
					uploadCoverTimer = new Timer();
					uploadCoverTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							CoverUtil.uploadCoverBitmap(getActivity(), bitmap, 1, 1, roomId);
						}
					}, 5000);
				}
			}
		});
		mCameraRecordLayout2.setOnPushEventListener(new LeVideoView.OnPushEventListener() {
			@Override
			public void callback(int arg0, Object arg1) {
				// The outer listener sees every push event before the local switch handles it.
				if (onPushEventListener != null) {
					onPushEventListener.callback(arg0, arg1);
				}
                DebugLog.log("LePlayer", "setOnPushEventListener:" + arg0);
                switch (arg0) {
                    case 18:
                        DebugLog.log("LePlayer", "OnPushEventListener：底层处理事件:" + arg0);
                        break;
                    // push stream errors: ask the user to close the live
                    case 25:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 110:
                    case 111:
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                        // Push errors are ignored once the fragment is destroyed or the activity
                        // is finishing. The dialog is shown only while the fragment is attached.
                        if (!(isDestroyed || getActivity().isFinishing())) {
                            if (isAdded()) {
                                showErrorNetworkDialog();
                            }
                            DebugLog.log("LePlayer", "setOnPushEventListener:" + arg0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
		mCameraRecordLayout2.setOnRecorderOpenCallback(new CarLiveView.OnRecorderOpenCallback() {
			@Override
			public void recorderOpenCallback(boolean isComplete) {
				isOpenCompleted = isComplete;
			}
		});
		mCameraRecordLayout2.setOutPreparedListener(new CarLiveView.OutPreparedListener() {
			@Override
			public void callBack() {
				if (handler !=null) {
					// An uptime of 0 is already in the past, so message 300 is delivered as soon
					// as the queue allows, like a zero delay.
					handler.sendEmptyMessageAtTime(300, 0);
				}
                DebugLog.log("LePlayer", "setOutPreparedListener");
			}
		});
        // The parameters are passed after every listener above is registered.
        Bundle bundle = new Bundle();
        DebugLog.log("LePlayer", "mRTSPUrl:" + mRTSPUrl);
        DebugLog.log("LePlayer", "UIConstants.IS_TEST:" + UIConstants.IS_TEST);
        bundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE);
        bundle.putString("playUrl", mRTSPUrl);
        bundle.putString("pushUrl", mPushUrl);
		mCameraRecordLayout2.setVideoParameter(bundle, com.ixdeto.sdk.player.manager.util.Constants.VideoType.Live);
		// isOpenCompleted is set only by the recorder-open callback. The close button is enabled
		// here only if that callback has already reported success.
		if (isOpenCompleted) {
			setCloseLiveButtonClickable(true);
		}
	}

    /**
     * Each call builds a new builder. While another dialog is showing, nothing is shown.
     */
    public void showNetworkFinishedDialog(final int errCode) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        showNetworkFinishedDialog(builder, "与记录仪直接连接出现异常，即将关闭直播", getString(R.string.confirm), false, true, errCode);
    }

	public void showErrorNetworkDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		showErrorNetworkDialog(builder, "上行网络太慢，关闭直播", getString(R.string.confirm), false, true);
	}

	private void showErrorNetworkDialog(final CustomDialog.Builder builder, String title,String middleBtn,
										boolean outside, boolean isShow) {
		// Both dialogs share this flag, so only one is shown at a time. The flag is cleared only
		// in the middle-button handler.
		if (!isShowingDialog) {
			isShowingDialog = true;

			builder.setTitle(title)
					.setMiddleButton(middleBtn,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							DebugLog.log("LePlayer", "showErrorNetworkDialog:setMiddleButton");
							builder.setButtonsBg("middle", true);
							immediateFinish = true;
							closeActivity = "100";
							endStreamCause = 0;
							closeself = true;

						    // The player is released first. The recorder is paused only when a
						    // close listener exists, and that happens before doBeforeCloseLive.
						    releasePlayer();
							if (onCloseLiveListener!=null) {
                                if (mCameraRecordLayout2!=null) {
                                    mCameraRecordLayout2.setActivityPause();
                                }
								onCloseLiveListener.doBeforeCloseLive();
							}

							isShowingDialog = false;
							// Here dialog is the clicked DialogInterface parameter, not the
							// ShareDialog field.
							dialog.dismiss();
						}
					});

			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			// The show call is wrapped because the window may already be gone. A failure is only
			// logged.
			try {
				if (!isDestroyed) {
					// The dialog is not cancelable, so only the middle button closes it.
					dialog.setCancelable(false);
					dialog.show();
				}
			}catch (Exception e){
				DebugLog.log("PushStream","activity has been destroyed");
			}

		}
	}

	private void showNetworkFinishedDialog(final CustomDialog.Builder builder, String title, String middleBtn,
										   boolean outside, boolean isShow, final int errCode) {
		if (!isShowingDialog) {
			isShowingDialog = true;
			builder.setTitle(title).setCanceledOnTouchOutside(outside)
					.setMiddleButton(middleBtn,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DebugLog.log("LePlayer", "showErrorNetworkDialog:setMiddleButton");
							builder.setButtonsBg("middle", true);
							immediateFinish = true;
							closeActivity = "100";
							// The error code is handed out before the flags are finished and the
							// dialog is dismissed.
							outErrorListener.onErrorCallback(errCode);
							endStreamCause = 0;
							closeself = true;
							isShowingDialog = false;
							dialog.dismiss();
						}
					});

			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			try{
			    if (!isDestroyed) {
			        dialog.show();
                }
            }catch (Exception e){
                DebugLog.log("PushStream","activity has been destroyed");
			}
		}
	}

	private void initLiveView() {
		mLiveViewSub = (LiveViewSub) rootView.findViewById(R.id.double_live_view);
		mLiveViewSub.setUIFlag("startLive");
		mLiveViewSub.setOnLiveViewSubCallback(this);
		setDoubleLiveVisibility();
		
	}
	
	private void setDoubleLiveVisibility(){
		if (mLiveViewSub != null) {
			if(isDoubleLive()){
				mLiveViewSub.setVisibility(View.VISIBLE);
			}else{
				mLiveViewSub.setVisibility(View.GONE);
			}
		}
	}
	
	private void setListeners() {
		mChatView.setShareOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFragmentInfoCallback!=null) {
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});
		mUnshieldIV.setOnClickListener(this);
		mFlashIV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (mFlashLight)
							mFlashIV.setImageResource(R.drawable.icon_flashlight_pre);
						else
							mFlashIV.setImageResource(R.drawable.icon_noflashlight_pre);
						// The flash state flips on ACTION_DOWN. UP and CANCEL then show the
						// resting icon for the new state.
						mFlashLight = !mFlashLight;
						recorderController.setCameraFlashMode(mFlashLight);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (mFlashLight)
							mFlashIV.setImageResource(R.drawable.bolt_background);
						else
							mFlashIV.setImageResource(R.drawable.unbolt_background);
						break;
				}
				// Returning true consumes the gesture, so the UP and CANCEL events still arrive
				// here.
				return true;
			}
		});
		mSwitchCameraIV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Switching camera first turns an active flash off and hides the flash
						// button.
						if (mFlashLight) {
							mFlashIV.setVisibility(View.GONE);

							mFlashLight = !mFlashLight;
							recorderController.setCameraFlashMode(mFlashLight);
						}
						// Any pending 4009 is dropped and sent again 500 ms later, so rapid taps
						// yield one message 500 ms after the last press.
						if (handler.hasMessages(4009)) {
							handler.removeMessages(4009);
						}
						handler.sendEmptyMessageDelayed(4009, 500);
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return true;
			}
		});
		mRootRel.setMOnClickListener(new MRelativelayout.MOnClickListener() {
			@Override
			public void mClick() {
				mChatView.hideInputWindow();
			}
		});

	}
	

	@Override
	public boolean isShowLookInfo() {
		return mLookInfo.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setShowLookInfo(boolean isShow) {
		// Look info shows only when asked, when the chat adapter allows it, and while the chat is
		// not closing.
		if (isShow && mChatView.getAdapter().getShouldDisplay() && !chatClosing) {
			mLookInfo.setVisibility(View.VISIBLE);
		} else {
			mLookInfo.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void hideLookInfo() {
		mLookInfo.setVisibility(View.GONE);
	}


	/**
	 * The master sees share and adds to the person count. Others see invite instead.
	 */
	@Override
	public boolean isShowShare() {
		return isMaster();
	}
	@Override
	public boolean isShowInvite() {
		return !isMaster();
	}
	@Override
	public boolean isAddPersonNum() {
		return isMaster();
	}

	
	private boolean isSupportSwitchCamera(){
		boolean flag = true;
		int ret = recorderController.isSupportedSwitchCamera();
		// Only a return of 400 means unsupported; any other value counts as supported.
		if (ret == 400) {
			flag =false;
			ToastUtil.showMessage(getActivity()
					.getApplicationContext(),
					R.string.no_support_camera);
		}
		return flag;
	}
	
	private void initRecordController() {
		DebugLog.log("LePushStream", "initRecordController");
		// Initialising only releases any existing controller.
		releaseRecorderController();
	}

	
}
