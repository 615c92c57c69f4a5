package com.ixdeto.sdk.ui.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.PushStreamController;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LiveInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.LiveInfoRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.LoadingView;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class RtspStartLiveFragment extends LiveFragment implements
        View.OnClickListener, UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1,
        OnLiveManagerCallbackListener, DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback,
        ChatView.OnChatViewListener {

	private ImageView mFlashIV;
	private boolean mFlashLight;
	PushStreamExpandController recorderController;
	private LoadingView mLoadingView;
	private CarLiveView mCameraRecordLayout2;
	LiveViewSub mLiveViewSub;

	private TitleBarCenterView mLoverPersView;
	private ChatView mChatView;
	private ImageView mWaterMark;
	private LiveInfo mLiveInfo;
	private OrientationEventListener orientationEventListener;

	private boolean isFirst = true;
	private static boolean openPushEndActivityWhenPushEnd = true;

	private int roomId=-1;
	private boolean hasPaused  = false;
	private String mIp;
	private DoubleLiveInviteResultInfo mDoubleLiveInfo;
	Handler handler;

	private boolean immediateFinish;
	private boolean isDestroyed;
	private boolean hasReleasePlayer;
	private int endStreamCause;
	private Timer uploadCoverTimer;
	private String closeActivity;
	private boolean isPushStreamWindowSmall= false;

	@Override
	public void onPause() {
		super.onPause();
		hasPaused =  true;
		DebugLog.log("LeCarRtspFragment", "onPause");
		// A cancelled Timer cannot be scheduled again, so the field is cleared as well.
		if (uploadCoverTimer != null) {
			uploadCoverTimer.cancel();
		}
		uploadCoverTimer = null;

		// Drops any pending 4009 message so it cannot fire after the pause.
		if(handler.hasMessages(4009)){
			handler.removeMessages(4009);
		}

		closeFlashLight();
		if (TextUtils.isEmpty(mIp)) {
		}
		String time = mLoverPersView.getDurationTime()+"";
		LiveManager.getInstance().reportPushEndLog(getActivity().getApplicationContext(), time, closeActivity);
		closeDoubleLive(false);
		DebugLog.log("LePushStream", "onPause");
		// This leaves recorderController null, so the restart in onResume does nothing until a
		// controller is set again.
		releaseRecorderController();
		mLoverPersView.stopChrono();
		// Only the master closes the room on the server.
		if(isMaster()){
			requestCloseLive(roomId);
		}

		mChatView.pause();
		mChatView.stop();
		disconnectFromServer();


		int delay=0;
		// The first pause waits 1000 ms before the release step below; because the flag is then
		// set, any later pause runs it with no delay.
		if(!immediateFinish){
			delay = 1000;
			immediateFinish = true;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openPushEndActivityWhenPushEnd = true;

				// Skipped once onDestroy has run or the activity is finishing, so the player and
				// close callback are not touched on a torn-down screen. The two field resets after
				// this check still always run.
				if(!isDestroyed && !getActivity().isFinishing()){
					releasePlayer();
					if (onCloseLiveListener != null) {
	                    if (mCameraRecordLayout2 != null) {
	                        mCameraRecordLayout2.setActivityPause();
	                    }
						onCloseLiveListener.doBeforeCloseLive();
					}
				}

				endStreamCause =0;
			}
		}, delay);

	}
	/**
	 * Returns VISIBLE when there is no controller. Returns GONE for the front camera or when flash
	 * is unsupported, and then also swaps in the disabled icon.
	 */
	private int isShowSwitchFlashImg() {
		int result = View.VISIBLE;
		if (recorderController != null) {
			boolean isFrontCamera = recorderController.isFrontCamera();
			if (isFrontCamera) {
				result = View.GONE;
			} else {
				boolean isFlashSupported = recorderController.isSupportedFlashMode();
				if (!isFlashSupported) {
					result = View.GONE;
				}
			}
			if (result == View.GONE) {
				mFlashIV.setImageResource(R.drawable.unbolt_background);
			}
		}

		return result;
	}
	private void closeFlashLight() {
		if (mFlashLight) {
			mFlashIV.setImageResource(R.drawable.icon_flashlight_nm);
			mFlashLight = !mFlashLight;
			// recorderController is not null-checked here, so this call has to stay ahead of
			// releaseRecorderController in onPause.
			recorderController.setCameraFlashMode(mFlashLight);
		}
	}
	private void requestLiveInfo(final int id) {

		// Taken before the request so both the success and error paths can store the elapsed time
		// under "programDetail".
		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("id", id + "");
		CmdBody body = new CmdBody();
		body.cmd = "programDetail";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(getActivity().getApplicationContext(), "programDetail"));
		CmdData cmdData = new CmdData(commands,cmdHeader);
		final LiveInfoRequest request = new LiveInfoRequest();
		request.execute(cmdData, null,
				new LetvCallback.OnLetvSuccessListener() {
					@Override
					public void onSuccess(Object object) {
						// The fragment may be detached by the time the response arrives.
						if (getActivity() == null) {
							return;
						}
						long endTime = System.currentTimeMillis();
						SPManager.setTimeCost(getActivity(), "programDetail", startTime, endTime);
						mLiveInfo = (LiveInfo)request.parser(object);
						if (mLiveInfo != null) {
							//聊天模块的信息
							if (!isMaster()) {
								// Any exception in this block is swallowed, so the like-icon
								// download below still runs for non-masters.
								try {
									FixedProgramInfo mInfos = (FixedProgramInfo)request.parser(object);
									if (mInfos != null) {
										ChatEvent recentSystemComment = mInfos.getRecentSystemComment();
										if(recentSystemComment != null){
											mChatView.setCmsTipsSwitch(true);
											mChatView.setCmsTipsData(recentSystemComment);
										}

										ArrayList<ChatEvent> recentComment = mInfos.getRecentComment();
										if(recentComment != null && recentComment.size() > 0){
											for(int i =0;i<recentComment.size();i++){
												mChatView.addMessage(recentComment.get(i));
											}
											mChatView.addMessageFinish();
										}

										mChatView.setmInfo(mInfos);
										setInitData(mInfos.getIsCarousel(), mInfos);
									}

								} catch (Exception e) {}
								String likeIconUrl = mLiveInfo.getLikeIconUrl();
								String likeIconMd5 = mLiveInfo.getLikeIconMd5();
								downLoadIcons(likeIconUrl,likeIconMd5);//下载点赞动画中的图标
							}

							if (!TextUtils.isEmpty(mLiveInfo.getLogo())) {
								ModifyWaterMarkLoaction(getResources().getConfiguration());
								ImageLoader.getInstance().displayImage(mLiveInfo.getLogo(), mWaterMark);
							}
						}
					}
				},

				new LetvCallback.OnLetvErrorListener() {
					@Override
					public void onError(HttpException error) {
						if (getActivity() == null) {
							return;
						}
						long endTime = System.currentTimeMillis();
						SPManager.setTimeCost(getActivity(), "programDetail", startTime, endTime);
						// Codes 1001, 1002 and 1004–1008 share one toast and 1003 has its own. Any
						// other code is ignored without a message.
						switch (error.getErrorCode()) {
							case 1001:
							case 1004:
							case 1005:
							case 1006:
							case 1007:
							case 1008:
								DebugLog.log("StartLiveFragment", "222");
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.error_toast_message_net_connect);
								break;

							case 1002:
								DebugLog.log("StartLiveFragment", "111");
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.error_toast_message_net_connect);
								break;

							case 1003:
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.nonetwork);
								break;

							default:
								break;
						}
					}
				});
	}

	private void setInitData(int isCarousel,FixedProgramInfo mInfos){
		if(mInfos!=null){
			if(mInfos.getPlayTime()!=null){
				long startduring = 0;
				try{
					// An unparsable play time leaves the start duration at 0.
					startduring = Long.parseLong(mInfos.getPlayTime());
				}catch(Exception e){

				}
				mLoverPersView.setStartDuring(startduring,isCarousel);
			}

			if(mInfos.getUser()!=null&&mInfos.getUser().getNickName()!=null){
				mLoverPersView.setLiverName(mInfos.getUser().getNickName());
			}
			if(mInfos.getUser()!=null&&mInfos.getUser().getUserIcon()!=null){
				mLoverPersView.setLiverIcon(mInfos.getUser().getUserIcon());
			}

			mChatView.setPersonsNum(mInfos.getWatchNum());
			mChatView.setViewersTotal(mInfos.getWatchCount());
			mChatView.setLoversNum(mInfos.getLikeNum()) ;
			//开始计时
			mLoverPersView.startChrono();
			mChatView.initViewerData(String.valueOf(mInfos.getId()));

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.log("LeCarRtspFragment", "onResume");
		isDestroyed = false;
		// The first resume only clears the flag. Later resumes restart the preview stream if a
		// controller is present.
		if (!isFirst) {
			if (recorderController != null) {
				recorderController.startPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_PREVIEW);
			}
		} else {
			isFirst = false;
		}
		boolean isNetwork = Utils.isNetworkConnected(getActivity());
		if (!isNetwork) {
			showLoading();
		} else {
			hideLoading();
		}
		mChatView.resume();

		if(isDoubleLive()){
			// The sizes are opposite: a small push window makes the sub view MATCH, otherwise it
			// is SMALL.
			if(isPushStreamWindowSmall){
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.MATCH);
			}else{
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.SMALL);
			}
		}

		if(!isMaster() && mDoubleLiveInfo != null ){
			mLiveViewSub.showLoading("连接中，请稍后...",0);


			// mDoubleLiveInfo is read when the 500 ms delay ends, not when the task is posted.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					playVideoByStreamId(mDoubleLiveInfo.streamId);
				}
			},500);
		}
	}
	/**
	 * Unlike releaseRecorderController, this keeps the controller reference.
	 */
	private void stopRecorder() {
		if (recorderController != null) {
			recorderController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_DESTROY_ALL);
		}
	}
	private void releaseRecorderController() {
		if (recorderController != null) {
			recorderController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_DESTROY_ALL);
			recorderController = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugLog.log("LeFragment", "StartLiveFragment onDestroy");
		// Set before releasePlayer so a delayed task from onPause that is still pending skips its
		// own release.
		isDestroyed = true;
		disableOrientation();
		releasePlayer();
	}

	public void releasePlayer() {
		// The flag makes this run at most once, although both the delayed task in onPause and
		// onDestroy call it.
		if(mCameraRecordLayout2!=null && !hasReleasePlayer) {
			hasReleasePlayer = true;
			mCameraRecordLayout2.destroyVideo();
		}
	}

	public void disableOrientation() {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
	}

	public void showLoading() {
		// Acts only on a state change, so repeated calls while already shown are no-ops.
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			mLoadingView.show(false, true);
		}
	}

	public void hideLoading() {
		// Hides only when shown, so repeated calls are harmless.
		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}

}
