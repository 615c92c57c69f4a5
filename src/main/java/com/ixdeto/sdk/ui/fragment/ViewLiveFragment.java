/*
 * Runs a viewer screen for a live program. It plays the main stream in a LiveView, loads the
 * program detail, joins the chat socket and can show a second, smaller stream. onCreateView reads
 * the arguments and calls initPlayer. The player's callbacks (live info, first frame, completion,
 * error) pass program-detail JSON to dealSuccessResponse, which parses it into mInfos, builds the
 * ChatView, connects the socket and fills the title bar. Socket events reach dealMessage, which
 * sends them to the chat list, to liveOver, or to the double-live handlers that create, swap and
 * remove mLiveViewSub. mInfos, currentId, sourceData and the dialog flags are shared by these
 * paths; onStop clears mInfos and disconnects the socket, and onResume can request the detail
 * again.
 */
package com.ixdeto.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.Interface.OnLiveInfoListener;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.player.manager.bean.ActivityInfo;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.bean.Lives;
import com.ixdeto.sdk.player.manager.bean.Streams;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.RecyclerViewAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LiveLookerInfo;
import com.ixdeto.sdk.ui.bean.LiveLookerListInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.OrderRemindInfo;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.bean.User;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.FixedProgramRequest;
import com.ixdeto.sdk.ui.request.LiveInfoRequest;
import com.ixdeto.sdk.ui.request.ReportRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.FavorIconUtils;
import com.ixdeto.sdk.ui.util.HomeJsonFileUtil;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.MRelativelayout;
import com.ixdeto.sdk.ui.view.NoWifiSlideToastHelper;
import com.ixdeto.sdk.ui.view.SlideToastCallback;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.TopActionView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import com.ixdeto.sdk.ui.window.StreamEndDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewLiveFragment extends LiveFragment implements
        ChatView.OnChatViewListener, MRelativelayout.OnMRelativeLayoutCallback,
        LiveView.OnLiveViewCallback { 
	
	/**
	 * Log tag passed to DebugLog and to the error logging in the request callbacks.
	 */
	private final String TAG = "ViewLiveActivity";
	
	/**
	 * Anchor user from the last parsed program detail. liveOver needs both this and mInfos to
	 * request the anchor's account; without them it falls back to the blocking error dialog.
	 */
	private User mLiverUserInfo = null;
	/**
	 * Last parsed program detail. prepareDealData and dealSuccessResponse set it and onStop clears
	 * it. The report, share, like, sub-stream and liveOver paths all read it, and several of them
	 * check it for null first.
	 */
	FixedProgramInfo mInfos = null;
	
	private LiveView mLiveView;

	boolean mIsFinish = false;
	/**
	 * Set to true once setInitData has filled the title bar, counters and report icon from mInfos.
	 */
	boolean mFinishGetData = false;
	/**
	 * Created by the no-argument requestUserInfo when the account loads; onConfigurationChanged
	 * forwards rotations to it while it is showing.
	 */
	private FollowDialog mFollowDialog = null;

	private TopActionView mTopActionView;
	private MRelativelayout mMainLayout;
	private RelativeLayout mLiveViewLayout;
	private long duration = 500;
	private ChatView mChatView;
	private TitleBarCenterView mCenterView;
	/**
	 * 关闭按钮
	 */
	private ImageView mCloseImageView;
	private RelativeLayout mTitleLayout;
	private TranslateAnimation mTranslateAnimation;
	private TextView mLookInfo;
	private ImageView mReportIV;
	private View mView;
	/**
	 * Key in the "ViewLive" preferences file that isFirstOpen reads and then sets to false.
	 */
	public static final String OPEN_FRIST = "VIEWLIVE_FIRST";
	/**
	 * Frame animation taken from loadingIV's background in initView. It is started there and again
	 * when CHECK_LIVE_STATUS fires. It is stopped on the first frame, and on completion or error
	 * for source types 2 and 4.
	 */
	AnimationDrawable loading;
	ImageView loadingIV;
	/**
	 * picUrl starts from the "picUrl" argument and is replaced in updateProgramDetail by the big
	 * picture when one exists. copyWriter, when not empty, is put in front of some share texts.
	 */
	private String picUrl, copyWriter;
	/**
	 * 直播流播放地址
	 */
	private String playVideoPath;
	/**
	 * Stays -1 when the arguments carry no "businessType"; it is then passed to mLiveView
	 * unchanged.
	 */
	private int businessType = -1;
	private int position;
	/**
	 * Start time of the current programDetail request. requestNoIdData resets it just before
	 * executing, and dealSuccessResponse and dealFailedResponse hand it to SPManager.setTimeCost
	 * together with the end time.
	 */
	long startTime;
	/**
	 * Host callbacks set through the two setters below. The completion callback is forwarded after
	 * every completion; the error callback only in the branch marked inside the error listener.
	 */
	private LeVideoView.OnCompletionListener onCompletionListener;
	private LeVideoView.OnErrorListener onErrorListener;
	private ImageView mWaterMark;
	/**
	 * 当前节目ID
	 */
	public String currentId = "";
	private StreamEndDialog mStreamEndDialog;
	/**
	 * Lets showStreamEndedDialog open only one dialog. It is reset by each successful detail, by
	 * chat action 7 and by the stay button.
	 */
	private boolean hasShowStreamEndDialog = false;
	private ShareDialog dialog;
	private Context mContext;
	/**
	 * True from closeChat until showChat. While it is true, setShowLookInfo and the adapter
	 * callback keep mLookInfo hidden.
	 */
	public boolean chatClosing = false;
	private String shareUrl;
	private CustomDialog.Builder builder;
	private CustomDialog customDialog;
	/**
	 * One guard shared by the playback error dialog and the close-watch dialog, so at most one of
	 * them opens at a time. The live-info callback clears it after dismissing customDialog.
	 */
	private boolean isShowingDialog = false;
	/**
	 * Only the first live-info callback keeps its program-detail JSON. Once it has run, onResume
	 * requests the detail itself.
	 */
	private boolean isFirstLoad = true;
	
	private View rootView;
	/**
	 * Returned by getSlipDistance. The field is static, so changing it affects every instance.
	 */
	public static int slip_distance = 150;
	
	private boolean isDestroyed = false;
	
	OrderRemindInfo mOrderRemindInfo;
	
	/**
	 * Stores the listener in the field inherited from LiveFragment. The close button path and the
	 * close button of the close-watch dialog call it right before finishing.
	 */
	public void setOnCloseLiveListener(CloseLiveListener lis) {
		onCloseLiveListener = lis;
	}
    
	/**
	 * Registered in onResume and unregistered in onPause, so each registration is paired with one
	 * pause.
	 */
	private BroadcastReceiver orderRemindReceiver = new BroadcastReceiver() { 
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents whose action equals the filter action pass this check.
			if(null != intent){
				if(intent.getAction().equals("com.letv.whatslive.orderremind")){//订阅推送广播接收 
				}
			}
		}
	};

	/**
	 * 检查频道状态
	 */
    private static final int CHECK_LIVE_STATUS = 1000;
	
	/**
	 * Uses the Looper of the thread that creates the fragment. On CHECK_LIVE_STATUS it puts the
	 * player back into loading and calls initPlayer(true), which sets the player up again for the
	 * same currentId.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_LIVE_STATUS:
				mLiveView.showLoading(false, false, false);
				loading.start();
				loadingIV.setVisibility(View.VISIBLE);
				initPlayer(true);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window flags follow the current orientation: landscape gets full screen with no layout
		// limits, portrait clears both. onConfigurationChanged repeats this after each rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_viewlive, container, false);
		// getArguments() must not be null. Each key is optional; a missing key leaves the field
		// default (businessType -1, position 0, currentId empty).
		Bundle arguments = getArguments();
		if (arguments.containsKey("playUrl")) {
			playVideoPath = arguments.getString("playUrl");
		}
		if (arguments.containsKey("businessType")) {
			// The default 0 applies only when the key holds a value that is not an int; when the
			// key is absent, businessType keeps -1.
			businessType = arguments.getInt("businessType", 0);
		}
		if (arguments.containsKey("position")) {
			position = arguments.getInt("position", 0);
		}
		if (arguments.containsKey("programId")) {
			currentId = arguments.getString("programId");
		}
		if (arguments.containsKey("copyWriter")) { 
			copyWriter = arguments.getString("copyWriter");
		}
		if (arguments.containsKey("picUrl")) {
			picUrl = arguments.getString("picUrl");
		}
		mMainLayout = (MRelativelayout) rootView.findViewById(R.id.viewlive_ll);
		mLiveViewLayout = (RelativeLayout) rootView.findViewById(R.id.viewlive_liveview_layout);
		// A second onCreateView reuses the same LiveView. It is removed from its old parent before
		// being added to the new layout, because a view can have only one parent.
		if (mLiveView == null) {
			mLiveView = new LiveView(getActivity().getApplicationContext());
			mLiveView.setUIFlag("live");
			mLiveView.setBusinessType(businessType);
			mLiveView.setPosition(position);
			if (playVideoPath != null) {
				mLiveView.setPlayVideoPath(playVideoPath);
				DebugLog.log("LePlayer", "RTMPPlay playVideoPath=" + playVideoPath);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mLiveViewLayout.addView(mLiveView, lp);
		} else {
			ViewParent oldParent = mLiveView.getParent();
			if (oldParent != mLiveViewLayout) {
				if (oldParent != null) {
					((ViewGroup) oldParent).removeView(mLiveView);
				}
				mLiveViewLayout.addView(mLiveView, getMatchParams(0));
			}
		}
		Log.i("LePlayer", "ViewLiveActivity new mLiveView end:"+System.currentTimeMillis());
		startTime = System.currentTimeMillis();
		// initPlayer(false) registers the player callbacks and starts loading currentId. The
		// loading cover from picUrl is applied afterwards.
		initPlayer(false);
		if(!TextUtils.isEmpty(picUrl)){
			mLiveView.setLoadingBg(picUrl, currentId, picUrl);
		}
		hideNavigation();
		// initView runs last because it looks up views in rootView and configures mLiveView, both
		// of which exist only from this point.
		initView();
		return rootView;
	}
	
	/**
	 * Removes any earlier slide toast first, so repeated onResume calls leave at most one. The
	 * notice is shown only when Wi-Fi is not active.
	 */
	private void showNoWifiToast() {
		hideNoWifiToast();
		if (!Utils.isWiFiActive(getActivity()
				.getApplicationContext())) {
			NoWifiSlideToastHelper.getToastHelper(
					getActivity(),
					getString(R.string.notwifi), new SlideToastCallback() {
						
						@Override
						public void onShow() {

						}
						
						@Override
						public void onDismiss() {

						}
					}).show();

		}

	}
	
	/**
	 * Exceptions from removeView are ignored, so this can be called when no toast is showing, as
	 * showNoWifiToast and onPause do.
	 */
	private void hideNoWifiToast() {

		try {
			NoWifiSlideToastHelper.removeView();
		} catch (Exception e1) {
			
		}
	}
	

	/**
	 * Looks up the title, report, watermark and loading views and wires their listeners. It also
	 * sets mContext, which reportRequest and initDialog use later.
	 */
	void initView() {
		mContext = getActivity().getApplicationContext();
		mTopActionView = new TopActionView(getActivity());
		mTopActionView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mReportIV = (ImageView) rootView.findViewById(R.id.viewlive_report_iv);
		mWaterMark = (ImageView) rootView.findViewById(R.id.viewlive_water_mark);
		mCenterView = (TitleBarCenterView) rootView
				.findViewById(R.id.viewlive_titlebar_left);
		mCenterView.setUIFlag("videoLive");
		mCloseImageView = (ImageView) rootView.findViewById(R.id.viewlive_close);
		mTitleLayout = (RelativeLayout) rootView
				.findViewById(R.id.viewlive_title_layout);
		mLookInfo = (TextView) rootView.findViewById(R.id.viewlive_lookinfo);
		mMainLayout.setHeadScale(1);
		mMainLayout.setmCanScrollH(true);
		mMainLayout.setCanScroll(false);
		mLiveView.setUseDefaultAnim(false);
		loadingIV = (ImageView) rootView.findViewById(R.id.viewlive_loading_iv);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loading = (AnimationDrawable) loadingIV.getBackground();
		loading.start();
		// The TopActionView becomes the layout's head view and also receives its vertical scroll
		// callbacks.
		mMainLayout.setHeadView(mTopActionView);
		mMainLayout.setOnScrollVerticalListener(mTopActionView);

		mReportIV.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A report is sent only while isReport is not 1. reportRequest sets it to 1 after
				// an "ok" reply, so later clicks do nothing.
				if (mInfos != null && mInfos.getIsReport() != 1){
					reportRequest(String.valueOf(mInfos.getId()));
				}
			}
		});

		mMainLayout.setOnScrollHorizontalListener(new MRelativelayout.OnScrollHorizontalListener() {
			public void scrollDistance(float disX) {

			}
		});

		mMainLayout.setOnkbdStateListener(new MRelativelayout.onKybdsChangeListener() {
			
			public void onKeyBoardStateChange(int state, int keyboardHeight) {
				DebugLog.log(TAG,
						"Keyboard state=" + state + ",keyboardHeight=" + keyboardHeight);
				// State -2 resets the chat view. For every state, keyboardHeight is added to the
				// bottom margin of the main player, and of the sub player when it is full size.
				// The value is added, not assigned: a margin of 0 with a height of 600 becomes
				// 600, and it returns to 0 only if a later call passes -600.
				if (state == -2 && mChatView != null) {
					mChatView.resetChatView();

				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLiveView
						.getLayoutParams();
				lp.bottomMargin += keyboardHeight;
				mLiveView.setLayoutParams(lp);
				if (mLiveViewSub != null
						&& mLiveViewSub.getSizeModel() == LiveViewSub.SizeModel.MATCH) {
					RelativeLayout.LayoutParams lpsub = (RelativeLayout.LayoutParams) mLiveViewSub
							.getLayoutParams();
					lpsub.bottomMargin += keyboardHeight;
					mLiveViewSub.setLayoutParams(lpsub);
				}
			}
		});
		mLookInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clicking the unread hint scrolls the chat to its newest item and hides the hint.
				if (mChatView != null) {
					mChatView.goRecyclerViewBottom();
				}
				mLookInfo.setVisibility(View.GONE);
			}
		});
		
		mMainLayout.setMOnClickListener(new MRelativelayout.MOnClickListener() {
			
			// A tap on the empty screen area sends a like through frameOnAddFavor and closes the
			// chat input.
			public void mClick() {
				frameOnAddFavor();
				if (mChatView != null) {
					mChatView.hideInputWindow();
				}
			}
		});
		mCenterView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

			}
		});
		mCloseImageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Closes the sub stream, notifies the close listener and finishes the activity.
				closeDoubleLive();
			}
		});
		mTopActionView.setOnScheduleBroadcastListener(new TopActionView.OnScheduleBroadcastListener() { 
			
			public void onSchedule() {
			}
			
			public void onBroadcast() {
				LoginUserInfo loginedUser = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext());
				if (loginedUser != null) {
					String message;
					if (!TextUtils.isEmpty(loginedUser.getNickName())) {
						message = loginedUser.getNickName() + getString(R.string.live_title_broadcasting);
					} else {
						message = loginedUser.getUserName() + getString(R.string.live_title_broadcasting);
					}
				}
			}

			@Override
			public void onGoPro() {
			}
		});
		
		mTopActionView.setOnScrollToEndListener(new TopActionView.OnScrollToEndListener() {
			
			public void scrollToEndListener() {

			}
		});
		
	}

	public void setPlayerOutCompletionListener(
			LeVideoView.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setPlayerOnErrorListener(LeVideoView.OnErrorListener l) {
		onErrorListener = l;
	}

	/**
	 * Registers every player callback again on each call, then configures the player for currentId
	 * in program-id mode. isReplay is true only when called from the CHECK_LIVE_STATUS retry.
	 */
	private void initPlayer(boolean isReplay) {
		Log.i("LePlayer", "ViewLiveActivity initPlayer:"+System.currentTimeMillis());
		mLiveView.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
			
			public void callBack() {
			}
		});
		mLiveView.setOutCompletionListener(new LeVideoView.OnCompletionListener() {
					
					public void callBack() {
						DebugLog.log("LePlayer", "mLiveView.setOutCompletionListener");
						// For source types 2 and 4, completion does not end the program. The cover
						// is restored, any saved detail JSON is applied, the chat and timer come
						// back, and a retry is queued. Any other type calls liveOver(7).
						if(mInfos!= null && (mInfos.getSourceType() == 2 || mInfos.getSourceType() == 4)){
							if(!TextUtils.isEmpty(picUrl)){
								mLiveView.setLoadingBg(picUrl, currentId, picUrl);
							}
							loading.stop();
							loadingIV.setVisibility(View.GONE);
							mLiveView.hideLoading();
							mLiveView.showLoading(false, false, true);
							// sourceData holds the JSON kept by the live-info callback. It is
							// applied once and then emptied, so a later callback does not process
							// it again.
							if (!TextUtils.isEmpty(sourceData)){
								Log.i("LePlayer", "ViewLiveActivity new mChatView1:"+System.currentTimeMillis());
								dealSuccessResponse(sourceData,"programDetail");
								sourceData = "";
							}
							mChatView.setVisibility(View.VISIBLE);
							mCenterView.reStartChrono();
							// Removing before posting keeps a single retry: two completions within
							// a minute still give one check, 60 s after the second.
							if(mHandler.hasMessages(CHECK_LIVE_STATUS)){
								mHandler.removeMessages(CHECK_LIVE_STATUS);
							}
							// 60 * 1000 = 60000 ms before CHECK_LIVE_STATUS runs.
							mHandler.sendEmptyMessageDelayed(CHECK_LIVE_STATUS, 60*1000);
						}else{
							liveOver(7);
						}
						if (onCompletionListener != null) {
							onCompletionListener.callBack();
						}
					}
				});
		// Uses the same recovery as completion for source types 2 and 4. For other types, error
		// codes 700, 201 and 203 refetch program detail. Any other code shows the blocking error
		// dialog and is passed on to the host's listener.
		mLiveView.setOutErrorListener(new LeVideoView.OnErrorListener() {
					
					public void callBack(String errMsg, int errCode) {
						DebugLog.log("LePlayer", "mLiveView.setOutErrorListener errMsg:"+errMsg+" errCode:"+errCode);
						if(mInfos!= null && (mInfos.getSourceType() == 2 || mInfos.getSourceType() == 4)){
							if(!TextUtils.isEmpty(picUrl)){
								mLiveView.setLoadingBg(picUrl, currentId, picUrl);
							}
							loading.stop();
							loadingIV.setVisibility(View.GONE);
							mLiveView.hideLoading();
							mLiveView.showLoading(false, false, true);
							if (!TextUtils.isEmpty(sourceData)){
								Log.i("LePlayer", "ViewLiveActivity new mChatView1:"+System.currentTimeMillis());
								dealSuccessResponse(sourceData,"programDetail");
								sourceData = "";
							}
							mChatView.setVisibility(View.VISIBLE);
							mCenterView.reStartChrono();
							if(mHandler.hasMessages(CHECK_LIVE_STATUS)){
								mHandler.removeMessages(CHECK_LIVE_STATUS);
							}
							mHandler.sendEmptyMessageDelayed(CHECK_LIVE_STATUS, 60*1000);
						}else{
							 // If the new request fails, dealFailedResponse shows a no-network
							 // toast instead of this dialog. A success goes through
							 // dealSuccessResponse as usual.
							 if(errCode == 700){
								requestNoIdData(currentId);
							}else if(errCode == 201){
								requestNoIdData(currentId);
							}else if(errCode == 203){
								requestNoIdData(currentId);
							}else{
								showErrorDialog();
								// Only an error that the fragment gives up on reaches the host.
								if (onErrorListener != null) {
									onErrorListener.callBack(errMsg, errCode);
								}
							}
						}
					}
		});
		mLiveView.setOutFirstPicListener(new LeVideoView.OnFirstPicListener() {
			
			// On the first decoded frame, the detail saved by the live-info callback is applied,
			// so the chat and title appear together with the picture, and the loading animation
			// stops.
			public void callBack() {
				if (!TextUtils.isEmpty(sourceData)){
					Log.i("LePlayer", "ViewLiveActivity new mChatView1:"+System.currentTimeMillis());
					dealSuccessResponse(sourceData,"programDetail");
					sourceData = "";
				}
				loading.stop();
				loadingIV.setVisibility(View.GONE);
				if (mChatView != null) {
					mChatView.setVisibility(View.VISIBLE);
				}
			}
		});
		mLiveView.setOutLiveInfoListener(new OnLiveInfoListener() {
							@Override
							public void callback(LiveInfo liveInfo,String sd) { 
								// New live info dismisses any open playback error dialog and
								// clears the guard, so a later error can open a new one.
								if(isShowingDialog){
									if(customDialog!= null){
										try {
											customDialog.dismiss();
											customDialog = null; 
										} catch (Exception e) {
											
										}
									}
									isShowingDialog = false;
								}
								// Only on the first callback is the JSON parsed, twice: in
								// prepareDealData, which may end the live, and as the ui LiveInfo
								// for the cover and watermark. The full processing waits for the
								// first frame, completion or error.
								if(isFirstLoad){
									isFirstLoad = false;
									if(!TextUtils.isEmpty(sd)){
										sourceData = sd;
										prepareDealData(sourceData);
										com.ixdeto.sdk.ui.bean.LiveInfo detailInfo = (com.ixdeto.sdk.ui.bean.LiveInfo)new LiveInfoRequest().parser(sourceData);
										if(detailInfo == null){
											return;
										}
										updateProgramDetail(detailInfo);
										if(!TextUtils.isEmpty(detailInfo.getLogo())){
											ModifyWaterMarkLoaction(getResources().getConfiguration());
											ImageLoader.getInstance().displayImage(detailInfo.getLogo(), mWaterMark);
										}
									}
								}
								// Runs on every callback. For example, a machine count of 2 starts
								// the small window; showSubLive reuses a sub view that already
								// exists.
								if (liveInfo != null && liveInfo.getMachineCount() > 1) {
									startSubLiveWithBegin(liveInfo);
								}
							}
		});
		Bundle mBundle = new Bundle();
		// PLAY_PROGRAMID makes the player resolve the stream from the "programId" entry in this
		// bundle.
		mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID);
		mBundle.putString("programId", String.valueOf(currentId));
		mLiveView.setVideoParameter(mBundle, Constants.VideoType.Live, isReplay);
	}
	
	/**
	 * Creates the ChatView once, 345 dp tall at the bottom of the main layout, and anchors
	 * mLookInfo above it through its id. setId must come before the ABOVE rule that refers to it.
	 * The mode and listeners are set again on every call, which happens on each successful detail
	 * response.
	 */
	private void initChatView() {
		DebugLog.log("LePlayer", "try to init ChatView");
		if (mChatView == null) {
			DebugLog.log("LePlayer", "begin init ChatView");
			mChatView = new ChatView(getActivity());
			mChatView.setUIFlag("videoLive");
			mChatView.setId(R.id.my_chatview);
			mChatView.setOnChatViewListener(this);
			mChatView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(getActivity(), 345));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMainLayout.addView(mChatView, lp);
			RelativeLayout.LayoutParams lookInfoLayoutParams = (RelativeLayout.LayoutParams) mLookInfo
					.getLayoutParams();
			lookInfoLayoutParams.addRule(RelativeLayout.ABOVE, R.id.my_chatview);
			mLookInfo.setLayoutParams(lookInfoLayoutParams);
			DebugLog.log("LePlayer", "finish init ChatView");
		}
		mChatView.onConfigurationChange(getResources().getConfiguration());
		mChatView.setLiveMode(ChatView.LiveMode.VIEWER);
		mChatView.setOnAddFavorCallBack(new ChatView.OnAddFavorCallBack() {
			
			public void favorCallBack() {
			}
		});
		mChatView.setLookInfo(new RecyclerViewAdapter.ShowLookInfoCallBack() {
			
			public void isShow(boolean isShowLookInfo) {
				// Same condition as setShowLookInfo: the hint needs a request, a visible chat view
				// and chatClosing false.
				if (isShowLookInfo
						&& mChatView.getVisibility() == View.VISIBLE && !chatClosing) {
					mLookInfo.setVisibility(View.VISIBLE);
				} else {
					mLookInfo.setVisibility(View.GONE);
				}
			}
		});
		mChatView.setShareOnClickListener(new View.OnClickListener() {//分享事件代理
			
			public void onClick(View v) {
				// The share click goes to the host through the inherited onFragmentInfoCallback;
				// nothing happens when it is null.
				if(onFragmentInfoCallback != null){
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});
		Log.i("LePlayer", "ViewLiveActivity new mChatView2:"+System.currentTimeMillis()); 
	}
	
	
	
	/**
	 * Parses the detail only to check early whether the live is already over: error code E005 or
	 * pType 3 calls liveOver(7). mLiverUserInfo is set before that call because liveOver needs it
	 * to request the account instead of showing the error dialog.
	 */
	private void prepareDealData(String source) {
		mInfos =   (FixedProgramInfo) new FixedProgramRequest().parser(source);
		if (mInfos != null && mInfos.getUser() != null){
			mLiverUserInfo = mInfos.getUser();
			if(!TextUtils.isEmpty(mInfos.getErrorCode()) && mInfos.getErrorCode().equals("E005")){
				liveOver(7);
			}else if(mInfos.getpType() == 3){
				liveOver(7);
			}
		}
	}
	
	/**
	 * Loads the anchor's account with the userAccount command and shows FollowDialog on success.
	 * Needs mInfos with a user. The elapsed time is stored per command through SPManager, and the
	 * stored cost goes into the header of the next request.
	 */
	private void requestUserInfo() {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userId", String.valueOf(mInfos.getUser().getUserId()));
		CmdBody body = new CmdBody();
		body.cmd = "userAccount";
		body.data = dataMap;
		
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(getActivity().getApplicationContext(), "userAccount"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final UserInfoRequest request = new UserInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
			
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "userAccount", startTime, endTime);
				UserInfo userInfo = (UserInfo) request.parser(object);
				if(userInfo != null && mInfos != null){
					mFollowDialog = new FollowDialog(getActivity(), userInfo, String.valueOf(mInfos.getUser().getUserId()));
					mFollowDialog.show();
					mFollowDialog.onConfigurationChange(getResources().getConfiguration());
				}else{
					ToastUtil.showMessage(getActivity(), R.string.error_toast_message_net_connect);
				}
			}
		}, new LetvCallback.OnLetvErrorListener() {
			
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity().getApplicationContext(), "userAccount", startTime, endTime);
				com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, error.getMessage());
				// Codes 1001, 1002 and 1004 to 1008 show the connection-error toast, 1003 shows
				// the no-network toast, and any other code shows nothing.
				switch (error.getErrorCode()) {
				case 1001:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
					ToastUtil.showMessage(getActivity(), R.string.error_toast_message_net_connect);
					break;
				case 1002:
					ToastUtil.showMessage(getActivity(), R.string.error_toast_message_net_connect);
					break;
				case 1003:
					ToastUtil.showMessage(getActivity(), R.string.nonetwork);
					break;
				default:
					break;
				}
			}
		});
	}
	
	public TitleBarCenterView getTitleBar(){
		return mCenterView;
	}
	/**
	 * True between onAttach and onDetach. showErrorDialog returns without a dialog when it is
	 * false, since it needs the activity.
	 */
	private boolean mIsRunning = false;
    @SuppressWarnings("deprecation")
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mIsRunning = true;
    }
    @SuppressWarnings("deprecation")
	@Override
    public void onDetach() {
    	super.onDetach();
    	mIsRunning = false;
    }
	
	/**
	 * Opens a blocking dialog: touches outside it, back and search are all consumed, so its single
	 * button, which finishes the activity, is the only way out. isShowingDialog stops repeated
	 * errors from stacking dialogs.
	 */
	private void showErrorDialog() {
		if(!mIsRunning){
			return;
		}
		if(isShowingDialog){
			return;
		}
		isShowingDialog = true;
		builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(R.string.play_video_error_title))
				.setContent(
						getResources().getString(
								R.string.play_video_error_content),
						Color.BLACK, 16, false)
				.setCanceledOnTouchOutside(false)
				.setLeftButton(getActivity().getResources().getString(R.string.play_video_error_ok), new android.content.DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								builder.setButtonsBg("right", true);
								isShowingDialog = false;
								dialog.dismiss();
								customDialog = null;
								finishCurrentActivity();
							}
				});
		customDialog = builder.create();
		customDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false; 
			}
		});
		customDialog.show();
	};
	
	/**
	 * Callbacks can arrive after the fragment is detached, when getActivity() returns null; in
	 * that case nothing is finished.
	 */
	private void finishCurrentActivity() {
		if(getActivity() != null){
			getActivity().finish();
		}
	}
	
	
	public TextView getLookInfo() {
		return mLookInfo;
	}

	/**
	 * Queries from the chat view about the unread hint. setShowLookInfo uses the same three
	 * conditions as the adapter callback in initChatView.
	 */
	@Override
	public boolean isShowLookInfo() {
		if (mLookInfo.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	@Override
	public void setShowLookInfo(boolean isShow) {
		if (isShow && mChatView != null
				&& mChatView.getVisibility() == View.VISIBLE && !chatClosing) {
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
	 * Fixed answers to the chat view: share is on, invite and add-person-num are off.
	 */
	@Override
	public boolean isShowShare() {
		return true;
	}

	@Override
	public boolean isShowInvite() {
		return false;
	}

	@Override
	public boolean isAddPersonNum() {
		return false;
	}

	
	/**
	 * Program-detail JSON handed over by the player's live-info callback. It is kept until the
	 * first frame, a completion or an error applies it, and is emptied after use.
	 */
	private String sourceData;
	
	/**
	 * Requests programDetail for id and logs the request JSON to the LeBusinessLog file on a
	 * separate thread. The response goes to dealSuccessResponse or dealFailedResponse along with
	 * the command name, so the timing is stored under "programDetail".
	 */
	void requestNoIdData(String id) {
		Map<String, String> dataMap = new HashMap<String, String>();
		String cmd = "programDetail";
		dataMap.put("id", id);
		final String command = cmd;
		CmdBody body = new CmdBody();
		body.cmd = command;
		body.data = dataMap;

		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);

		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(
				getActivity().getApplicationContext(), command));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		DebugLog.log("lhq", "ViewLiveActivity requestNoIdData request data "+new Gson().toJson(cmdData));
		final String logContent = new Gson().toJson(cmdData);
			new Thread(new Runnable() {
				@Override
				public void run() {
					HomeJsonFileUtil.getInstance().writePropertiesByFileName(
							getActivity(),
							"LeBusinessLog","requestLog", logContent,false);
				}
			}).start();
		FixedProgramRequest request = new FixedProgramRequest();
		// startTime is set right before execute, so the stored cost covers only this request.
		startTime = System.currentTimeMillis();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
			public void onSuccess(Object object) {
				dealSuccessResponse(object, command);
			}
		}, new LetvCallback.OnLetvErrorListener() {
			public void onError(HttpException error) {
				dealFailedResponse(error.getMessage(), error.getErrorCode(), command);
			}
		});
	}
	
	
	/**
	 * Always returns false, so in onResume the request depends only on isFirstLoad and
	 * playVideoPath.
	 */
	private boolean isPreLoading() {

		return false;
	}
	
	/**
	 * Does nothing once detached. Otherwise it stores the elapsed time, shows the no-network toast
	 * and calls showLoading on the player with all three flags false.
	 */
	private void dealFailedResponse(String errMsg, int errCode, String command) {
		if(getActivity() != null){
			long endTime = System.currentTimeMillis();
			SPManager.setTimeCost(getActivity(), command, startTime, endTime);
			com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, errMsg);
			ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.nonetwork);
			mLiveView.showLoading(false, false);
		}
	}
	
	/**
	 * Handles every program-detail JSON, whether from requestNoIdData or from the player callbacks
	 * through sourceData. The steps depend on each other: mInfos is parsed and the end conditions
	 * checked before any UI is built, the chat view exists before the socket is handed to it, and
	 * currentId is replaced only after the comparison that closes the stream-end dialog.
	 */
	private void dealSuccessResponse(Object object, String command) {
		DebugLog.log("FixedProgramRequest", "response is "+object);
		if(getActivity() != null){
			long endTime = System.currentTimeMillis();
			SPManager.setTimeCost(getActivity(), command, startTime, endTime);
			// The response is cast to String, so callers must pass the raw JSON text; anything
			// else throws here.
			final String logContent = (String)object;
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					HomeJsonFileUtil.getInstance().writePropertiesByFileName(
							getActivity(),
							"LeBusinessLog","responseLog",logContent,false);
				}
			}).start();
			// A null or empty response stops after the timing and logging.
			if (object != null && !"".equals(object)) {
				if (mLiveView == null) {
					return;
				}
				mInfos = (FixedProgramInfo) new FixedProgramRequest().parser(object);
				if(mInfos == null){
					ToastUtil.showMessage(getActivity().getApplicationContext(),
							R.string.nonetwork);
					return;
				}
				
				// A detail without a user is dropped. With error code E005 or pType 3 the live is
				// treated as over and nothing is built.
				if(mInfos.getUser() != null){
					mLiverUserInfo = mInfos.getUser();
					if(!TextUtils.isEmpty(mInfos.getErrorCode()) && mInfos.getErrorCode().equals("E005")){
						liveOver(7);
						return;
					}else if(mInfos.getpType() == 3){
						liveOver(7);
						return;
					}
				}else{
					return;
				}
				DebugLog.log("lhq", "请求数据返回:"+new Gson().toJson(mInfos));
				initChatView();
				
				// Like icon: when the folder for its md5 is missing, the icon is downloaded;
				// otherwise the local path stored in preferences under the md5 is used. With no
				// URL, or when the download fails, setFavorIcon gets an empty path.
				if (!TextUtils.isEmpty(mInfos.getLikeIconUrl())){
					
					if(!FavorIconUtils.isExistFavorFolder(mInfos.getLikeIconMd5(), getActivity())){
						
						FavorIconUtils.downloadFavorIcon(mInfos.getLikeIconUrl(), mInfos.getLikeIconMd5(), getActivity(), new FavorIconUtils.FavorCallBack() {
							
							public void FavorDownloadComplete(String localFavorPath) {
								if(mChatView != null){
									FavorIconUtils.setFavorIcon(mChatView, localFavorPath,getActivity());
								}
							}

							@Override
							public void FavorDownloadError() {
								if(mChatView != null){
									FavorIconUtils.setFavorIcon(mChatView, "",getActivity());;
								}
							}
						});
					}else{
						String userIco = PreferenceUtil.getString(mInfos.getLikeIconMd5(), "", getActivity());
						if(mChatView != null){
							FavorIconUtils.setFavorIcon(mChatView, userIco,getActivity());
						}
					}
				}else{
					if(mChatView != null){
						FavorIconUtils.setFavorIcon(mChatView, "",getActivity());;
					}
				}
				String userIco = "";
				String userNickName = "";
				String userId = "";
				// A viewer who is not logged in joins the socket with an empty id, icon and
				// nickname.
				if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()) != null) {
					userIco = LoginUtil.getLoginUserInfo(
							getActivity().getApplicationContext()).getPicture();
					userNickName = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getNickName();
					userId = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid();
				}
				com.ixdeto.sdk.core.util.DebugLog.log("SocketConnect", "ViewLive");
				connectToServer(userId, mInfos.getId(), userIco,userNickName, "0");
				if (mChatView != null) {
					// The inherited mSocket is passed to the chat view right after
					// connectToServer, so the view sends and receives on the new connection.
					mChatView.initSocket(mSocket);
					mChatView.setmInfo(mInfos);
					ChatEvent cmsTipsData = mInfos.getRecentSystemComment();
					if (cmsTipsData != null) {
						mChatView.setCmsTipsSwitch(true);
						mChatView.setCmsTipsData(cmsTipsData);
					}
					// Recent comments are added one at a time, and addMessageFinish is called once
					// after the last.
					ArrayList<ChatEvent> commentDataList = mInfos.getRecentComment(); 
					if (commentDataList != null && commentDataList.size() > 0) {
						for (int i = 0; i < commentDataList.size(); i++) {
							mChatView.addMessage(commentDataList.get(i));
						}
						mChatView.addMessageFinish();
					}
					setInitData(mInfos.getIsCarousel());
				}
				// When the detail is for the program already shown, any open stream-end dialog is
				// closed.
				if (String.valueOf(mInfos.getId()).equals(currentId)) {
					if (mStreamEndDialog != null && mStreamEndDialog.isShowing()) {
						mStreamEndDialog.dismiss();
					}
				}

				setPlayVideoValues();
				hasShowStreamEndDialog = false;
				currentId = String.valueOf(mInfos.getId());
				shareUrl = mInfos.getShareUrl();
				// The same JSON is parsed two more ways: as the ui LiveInfo for the cover and
				// logo, and, only when no sub view exists yet, as the player's LiveInfo, which
				// starts the second stream when machineCount is above 1.
				com.ixdeto.sdk.ui.bean.LiveInfo tempLiveInfo = (com.ixdeto.sdk.ui.bean.LiveInfo) new LiveInfoRequest().parser(object);
				if (tempLiveInfo == null) {
					ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
				} else {
					if (mLiveViewSub == null) {
						com.ixdeto.sdk.player.manager.bean.LiveInfo streamInfo = (com.ixdeto.sdk.player.manager.bean.LiveInfo) new com.ixdeto.sdk.player.manager.request.LiveInfoRequest().parser(object);
						if (streamInfo != null && streamInfo.getMachineCount() > 1) {
							startSubLiveWithBegin(streamInfo);
						}
					}
					updateProgramDetail(tempLiveInfo);
					if(!TextUtils.isEmpty(tempLiveInfo.getLogo())){
						ImageLoader.getInstance().displayImage(tempLiveInfo.getLogo(), mWaterMark);
					}
					
				}
			}
		}
	}
	
	// 设置播放视频数据
	private void setPlayVideoValues() {
		// 记录节目类型为点播或直播
		if (!TextUtils.isEmpty(mInfos.getStreamId())) {
			// The "progremID" preference holds live_<currentId>_<streamId>, or
			// roll_mp4_<currentId>_<liveId> when there is no stream id; for example, id 12 with
			// stream abc gives live_12_abc. The switch button of the stream-end dialog copies it
			// into its log map.
			PreferenceUtil.putString("progremID", "live_" + currentId + "_" + mInfos.getStreamId(), getActivity());
		} else if (mInfos.getLiveInfo() != null) {
			PreferenceUtil.putString("progremID", "roll_mp4_" + currentId + "_" + mInfos.getLiveInfo().getLiveId(), getActivity());
			Log.e("lhq", "ViewLiveActivity playVideo PLAYER_LIVE");
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		isDestroyed = true;
		DebugLog.log("LePlayer", "-------------------->onResume");
		// Registered on every resume; onPause unregisters it.
		IntentFilter mFilter = new IntentFilter("com.letv.whatslive.orderremind");
		getActivity().registerReceiver(orderRemindReceiver, mFilter);
		showNoWifiToast();
		DebugLog.log("LePlayer", "ViewLive onResume:pool contained key:" + isPreLoading() + ",currentId=" + currentId);

		// The detail is requested on every resume after the first live-info callback, and always
		// when a play URL was passed. On the first load the fragment waits for the live-info
		// callback instead.
		if (!isFirstLoad || isPreLoading() || !TextUtils.isEmpty(playVideoPath)){
			requestNoIdData(currentId);
		}
		if (mChatView != null) {
			mChatView.resume();
		}
		if (mLiveViewSub != null) {
			mLiveViewSub.onResume();
		}
		if (mLiveView != null) {
			DebugLog.log("LePlayer", "ViewLive onResume:start Video");
			// The business pause flag set in onPause is cleared before startVideo.
			mLiveView.setBusinessPaused(false);
			mLiveView.startVideo();
		}
		getFocus();
	}
	
	/**
	 * Makes the root view focusable, including in touch mode, so it can take focus and key events.
	 */
	private void getFocus() {
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DebugLog.log("LePlayer", "ViewLive onPause");
		// Cancels a queued retry so initPlayer is not run while the fragment is paused.
		if(mHandler.hasMessages(CHECK_LIVE_STATUS)){
			mHandler.removeMessages(CHECK_LIVE_STATUS);
		}
		if (mCenterView != null) {
			mCenterView.stopChrono();
		}
		
		if (mChatView != null) {
			mChatView.pause();
		}
		if (mLiveViewSub != null) {
			new Thread(new Runnable() {
				
				public void run() {
					try {
						mLiveViewSub.onPause();
					} catch (Exception e) {
					}
				}
			}).run();
		}
		if (mLiveView != null) {
			// The player is flagged as paused by the host before pauseVideo and pause run;
			// onResume clears the flag before restarting.
			mLiveView.setBusinessPaused(true);
			new Thread(new Runnable() {
				
				public void run() {
					try {
						mLiveView.pauseVideo();
					} catch (Exception e) {
					}
				}
			}).run();
			mLiveView.pause();
		}
		hideNoWifiToast();
		// Balances the registerReceiver in onResume.
		getActivity().unregisterReceiver(orderRemindReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCenterView != null) {
			mCenterView.stopChrono();
		}
		if (mChatView != null) {
			mChatView.stop();
		}
		// After the socket disconnects, mInfos and mLiverUserInfo are cleared. Until the next
		// successful detail, the like and share-event paths return early and liveOver falls back
		// to the error dialog.
		disconnectFromServer();
		mInfos = null;
		mLiverUserInfo = null;
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		DebugLog.log(TAG, "onDestroy");
		// currentId is cleared and both players are torn down inside the try. Exceptions are
		// swallowed, so super.onDestroy still runs.
		isDestroyed = true;
		try {
			currentId = "";
			mLiveView.setVolume(0f);
			mLiveView.destroyVideo();
			if (mLiveViewSub != null) {
				mLiveViewLayout.removeView(mLiveViewSub);
				mLiveViewSub.onDestroy();
				mLiveViewSub = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Repositions the small window and watermark for the new orientation, updates the window flags
	 * as onCreateView does, and passes the configuration to each child view and dialog that is
	 * present.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dialog != null && dialog.isShowing()) {
			dialog.onConfigurationChange(newConfig);
		}
		ModifySubLiveLoaction(newConfig);
		ModifyWaterMarkLoaction(newConfig);
		mMainLayout.onConfigurationChange(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		if (mLiveView != null) {
			mLiveView.onConfiguration(newConfig);
		}
		if (mLiveViewSub != null) {
			mLiveViewSub.onConfiguration(newConfig);
		}
		if (mChatView != null) {
			mChatView.onConfigurationChange(newConfig);
		}
		if (mFollowDialog != null && mFollowDialog.isShowing()) {
			mFollowDialog.onConfigurationChange(newConfig);
		}
	}

	public void showChat() {
		// Acts only while the chat list is hidden; it also clears chatClosing so the unread hint
		// can show again.
		if (mChatView != null && mChatView.getRecycleView().getVisibility() != View.VISIBLE) {
			mChatView.showChatView();
			mChatView.onConfigurationChange(getResources().getConfiguration());
			chatClosing = false;
		}
	}

	/**
	 * Needs mChatView. Hides the list and the hint, sets chatClosing so the hint stays off, and
	 * calls showDoubleLive so whichever view is in the small window becomes visible again.
	 */
	public void closeChat() {
		if (mChatView.getRecycleView().getVisibility() == View.VISIBLE) {
			mChatView.getAdapter().setShouldDisplay(false);
			mChatView.hideChatView();
			if(mLookInfo.getVisibility() == View.VISIBLE){
				mLookInfo.setVisibility(View.GONE);
			}
		}
		mChatView.setIsPop(false);
		chatClosing = true;
		showDoubleLive();
	}


	/**
	 * The x values are fractions of the parent's width (RELATIVE_TO_PARENT): from 0 to 1 moves the
	 * view one full parent width to the right over duration ms.
	 */
	private void setAnim(View view, long duration, float fromXValue, float toXValue) {
		float fromYValue = 0f, toYValue = 0f;
		mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue, Animation.RELATIVE_TO_PARENT, fromYValue,
				Animation.RELATIVE_TO_PARENT, toYValue);
		mTranslateAnimation.setDuration(duration);
		view.startAnimation(mTranslateAnimation);
	}
	
	@Override
	public void dealMessage(ChatEvent chatEvent) {
		// Actions 1, 2, 4, 5 and 6 go into the list with a second argument of false while the
		// unread hint is visible and true otherwise. Actions 9, 10 and 11 always pass true.
		// Actions 3 and 7 go to liveOver, and 8 goes to the double-live handler. Any other action
		// is ignored.
		if (chatEvent.getAction() == 1 || chatEvent.getAction() == 2 
				|| chatEvent.getAction() == 6) {
			if (mChatView != null) {
				if(mLookInfo.getVisibility() == View.VISIBLE){
					mChatView.addOneMessage(chatEvent,false);
				}else{
					mChatView.addOneMessage(chatEvent,true);
				}
			}
		} else if (chatEvent.getAction() == 4 || chatEvent.getAction() == 5) {
			if (mChatView != null) {
				if(mLookInfo.getVisibility() == View.VISIBLE){
					mChatView.addOneMessage(chatEvent, false);
				}else{
				mChatView.addOneMessage(chatEvent, true);
				}
			}
		} else if (chatEvent.getAction() == 3) {
			liveOver(chatEvent.getAction());
		} else if (chatEvent.getAction() == 7) {
			// Action 7 clears the guard so a new stream-end dialog can open.
			hasShowStreamEndDialog = false;
			liveOver(chatEvent.getAction());
		} else if (chatEvent.getAction() == 8) {
			processDoubleLivePushMsg(chatEvent);
		} else if (chatEvent.getAction() == 9) {
			if(mChatView != null){
				mChatView.addOneMessage(chatEvent, true);
			}
		} else if (chatEvent.getAction() == 10) {
			if(mChatView != null){
				mChatView.addOneMessage(chatEvent, true);
			}
		}else if (chatEvent.getAction() == 11) {
			if (mChatView != null) {
				mChatView.addOneMessage(chatEvent, true);
			}
		}
	}

	/**
	 * Needs a picture; without one, nothing changes. The cover uses the big picture when there is
	 * one, and the small picture is passed as the third argument. For example, picture a.jpg with
	 * bigPicture b.jpg sets picUrl to b.jpg.
	 */
	private void updateProgramDetail(com.ixdeto.sdk.ui.bean.LiveInfo info) {
		if (info == null || TextUtils.isEmpty(info.getPicture())) {
			return;
		}
		String smailUrl =  info.getPicture(); 
		picUrl = info.getPicture();
		if (!TextUtils.isEmpty(info.getBigPicture())) {
			picUrl =  info.getBigPicture();
			
		}
		mLiveView.setLoadingBg(picUrl, info.getLiveId(), smailUrl);
	}
	
	/**
	 * Shows the chat and stops the title timer. With both the anchor and the detail known, it
	 * requests the anchor's account, and a parsed account finishes the activity; otherwise it
	 * shows the blocking error dialog.
	 */
	void liveOver(int action) { 
		if(mChatView != null){
			mChatView.setVisibility(View.VISIBLE);
		}
		if (mCenterView != null)
			mCenterView.stopChrono();
		if (mLiverUserInfo != null && mInfos != null) {
			requestUserInfo(String.valueOf(mLiverUserInfo.getUserId()),action);
		} else {
			showErrorDialog();
		}
	}
	
	private void requestUserInfo(String uid, final int action_t) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userId", uid);
		CmdBody body = new CmdBody();
		body.cmd = "userAccount";
		body.data = dataMap;

		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);

		CmdHeader cmdHeader = new CmdHeader(
				getActivity(),
				SPManager.getTimeCost(
						getActivity(),
						"userAccount"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final UserInfoRequest request = new UserInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			public void onSuccess(Object object) {
				// The response can arrive after detach; without an activity it is ignored.
				if(getActivity() != null){
					long endTime = System.currentTimeMillis();
					SPManager.setTimeCost(getActivity(), "userAccount", startTime, endTime);
					UserInfo userInfo = (UserInfo) request.parser(object);
					if (userInfo == null) {
						ToastUtil.showMessage(
								getActivity(),
								R.string.error_toast_message_net_connect);
					} else {
						finishCurrentActivity();
					}
					
				}
			}
		}, new LetvCallback.OnLetvErrorListener() {
			public void onError(HttpException error) {
				DebugLog.log("LePlayer", "LetvCallback.OnLetvErrorListener:errMsg=" + error.getMessage() + ",errorCode=" + error.getErrorCode());
				if(getActivity() != null){
					long endTime = System.currentTimeMillis();
					SPManager.setTimeCost(getActivity(), "userAccount", startTime, endTime);
					com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, error.getMessage());
					// Same toast mapping as the other account request: 1003 gives no-network, the
					// other listed codes give connection error, and the rest give nothing.
					switch (error.getErrorCode()) {
					case 1001:
					case 1004:
					case 1005:
					case 1006:
					case 1007:
					case 1008:
						ToastUtil.showMessage(getActivity(),
								R.string.error_toast_message_net_connect);
						break;
					case 1002:
						ToastUtil.showMessage(getActivity(),
								R.string.error_toast_message_net_connect);
						break;
					case 1003:
						ToastUtil.showMessage(getActivity(), R.string.nonetwork);
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	
	/**
	 * Activity.isDestroyed needs API 17, hence the lint suppression. The dialog lists just one
	 * entry, built from the anchor's account; a status that is not a number becomes 0. The stay
	 * button is clickable only for action 3.
	 */
	@SuppressLint("NewApi")
	void showStreamEndedDialog(UserInfo userInfo, int action) {
		if(getActivity() != null && userInfo != null){
			if(getActivity().isDestroyed()){
				return;
			}
				
			if(hasShowStreamEndDialog){
				return;
			}
			LiveLookerListInfo lvs = new LiveLookerListInfo();
			LiveLookerInfo lv = new LiveLookerInfo();
			lv.portrait = userInfo.getUserIconUrl();
			lv.nickname = userInfo.getUserName();
			lv.uid = userInfo.getUserId();
			try {
				lv.status = Integer.parseInt(userInfo.getStatus());
			} catch (Exception e) {
				lv.status = 0;
			}
			lvs.add(lv);
			StreamEndDialog.StreamEndData streamEndData = new StreamEndDialog.StreamEndData();
			streamEndData.title = this.getString(R.string.streamenddia_title);
			streamEndData.listInfo = lvs;
			if (mStreamEndDialog != null && mStreamEndDialog.isShowing()) {
				mStreamEndDialog.dismiss();
				mStreamEndDialog = null;
			}
			mStreamEndDialog = new StreamEndDialog(getActivity());
			mStreamEndDialog.show();
			hasShowStreamEndDialog = true;
			mStreamEndDialog.setStayClickable(action == 3);
			mStreamEndDialog.setShowData(streamEndData);
			mStreamEndDialog.setmOnSwitchListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Writes the playback diagnostic preferences to LeBusinessLog and renames the
					// file to LeBusinessLog_bak on a separate thread. It then clears currentId and
					// copyWriter, switches the player to a new video, collapses the sub view and
					// calls onResume directly.
					if (v.getId() == R.id.streamenddialog_left_btn) {// 切台并记录日志
						final HashMap<String, String> map = new HashMap<String, String>();
						map.put("progremID", PreferenceUtil.getString("progremID", "", getActivity()));
						map.put("advice", getActivity().getResources().getString(R.string.advice));
						map.put("lastGetPlayUrlTime", PreferenceUtil.getString("lastGetPlayUrlTime", "", getActivity()));
						map.put("lastPlayTime", PreferenceUtil.getString("lastPlayTime", "", getActivity()));
						map.put("lastTotalPlayTime", PreferenceUtil.getString("lastTotalPlayTime", "", getActivity()));
						map.put("pushStreamError", PreferenceUtil.getString("pushStreamError", "", getActivity()));
						map.put("lastHttpDNSTime", PreferenceUtil.getString("lastHttpDNSTime", "", getActivity()));
						new Thread(new Runnable() {
							@Override
							public void run() {
								HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity(), "LeBusinessLog", map);
								HomeJsonFileUtil.getInstance().renamePropertiesByFileName(getActivity(), "LeBusinessLog", "LeBusinessLog_bak");
							}
						}).start();
						currentId = "";
						copyWriter = "";
						mLiveView.clearLoadImage();
						mLiveView.changeNewVideo();
						processSubLiveWhenSwitch();
						onResume(); 
					} else if (v.getId() == R.id.streamenddialog_right_btn) {
						// Staying only clears the guard, so a later end event can open the dialog
						// again.
						hasShowStreamEndDialog = false;
						// 停留
					}
				}
			});

		}
		
	}
	
	/**
	 * Holds a single Bitmap through a getter and setter.
	 */
	public class UrlToBitMap {
		private Bitmap mBitMap;

		public Bitmap getmBitMap() {
			return mBitMap;
		}

		public void setmBitMap(Bitmap mBitMap) {
			this.mBitMap = mBitMap;
		}
	}

	/**
	 * Removes the sub view only when it is visible; a hidden one is kept. If the main player is in
	 * the small window, it is made full size again, and the chat and title bar are brought back to
	 * the front.
	 */
	private void processSubLiveWhenSwitch() {
		if (mLiveViewSub != null && mLiveViewSub.getVisibility() == View.VISIBLE) {
			mLiveViewLayout.removeView(mLiveViewSub);
			mLiveViewSub = null;
		}
		if (mLiveView.getSizeModel() == LiveView.SizeModel.SMALL) {
			mLiveView.setSizeModel(LiveView.SizeModel.MATCH);
			mLiveView.setLayoutParams(getMatchParams(0));
			mLiveView.switchSize();
			if (mChatView != null) {
				mChatView.bringToFront();
			}
			mTitleLayout.bringToFront();
			DebugLog.log("lhqlhq", "processSubLiveWhenSwitch");
		} 
	}

	/**
	 * Called only after initChatView, because it writes to mChatView. playTime is parsed as a
	 * long, 0 when that fails, and passed with the carousel flag to the title timer. The anchor's
	 * name, icon and role, the viewer and like counts, and the report icon matching isReport are
	 * filled next.
	 */
	private void setInitData(int isCarousel) {
		if (mInfos != null) {
			if (mInfos.getPlayTime() != null) {
				long startduring = 0;
				try {
					startduring = Long.parseLong(mInfos.getPlayTime());
				} catch (Exception e) {

				}

				mCenterView.setStartDuring(startduring,isCarousel);
				
			}
			if (mInfos.getUser() != null) {
				if (mInfos.getUser().getNickName() != null) {
					mCenterView.setLiverName(mInfos.getUser().getNickName());
				}
				if (mInfos.getUser().getUserIcon() != null) {
					mCenterView.setLiverIcon(mInfos.getUser().getUserIcon());
				}
				mCenterView.setAuthIcon(mInfos.getUser().getRole());
			}
			mChatView.setViewersTotal(mInfos.getWatchCount());
			mChatView.setLoversNum(mInfos.getLikeNum());
			mCenterView.startChrono();
			mFinishGetData = true;
			if(null != mInfos){
				mChatView.initViewerData(currentId);
			}
			if(null != mInfos){
				if (mInfos.getIsReport() != 1){
					mReportIV.setImageResource(R.drawable.report_selector);
				}else{
					mReportIV.setImageResource(R.drawable.icon_reported);
				}
			}
		}

	}

	/**
	 * Sends a share notice into the current room as a chat message with action 1, type 1 and
	 * version 101. It returns without sending when the socket is missing or disconnected, the
	 * detail is missing, or no user is logged in.
	 */
	protected void sendShareChatEvent(String string) {
		ChatEvent shareChatEvent = new ChatEvent();
		LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext());
		String userId = loginUserInfo != null ? loginUserInfo.getUid() : null;
		System.out.println("ViewLiveActivity.sendShareChatEvent() userId:" + userId);
		if (mSocket == null || !mSocket.connected() ||  mInfos == null || LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()) == null //用户登陆状态ok
				|| userId == null) {
			return;
		} else {
			shareChatEvent.setAction(1);
			shareChatEvent.setPicture(LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getPicture());
			shareChatEvent.setContent(string);
			shareChatEvent.setDate(System.currentTimeMillis());
			shareChatEvent.setRoomId(String.valueOf(mInfos.getId()));
			shareChatEvent.setUid(userId);
			shareChatEvent.setNickName(LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getNickName());
			shareChatEvent.setType(1);
			shareChatEvent.setVersion(101);
			mSocket.sendMessage("message", new Gson().toJson(shareChatEvent));
		}
	}
	
	/**
	 * Sends a report with sid set to the current time in milliseconds. An "ok" reply sets isReport
	 * to 1, which blocks further report clicks, and switches the icon to the reported one.
	 */
	private void reportRequest(final String liveId) {
	      final long startTime = System.currentTimeMillis();
	      
	      HashMap<String, String> dataMap = new HashMap<String, String>();
	      String sid = String.valueOf(System.currentTimeMillis());
	      dataMap.put("sid", sid);
	      dataMap.put("programId", liveId);
	      CmdBody body = new CmdBody();
	      body.cmd = "report";
	      body.data = dataMap;
	      
	      List<CmdBody> commands = new ArrayList<CmdBody>();
	      commands.add(body);
	      
	      CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "report"));
	      CmdData cmdData = new CmdData(commands, cmdHeader);
	      final ReportRequest request = new ReportRequest();
	      request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
	         
	         public void onSuccess(Object object) {
	            long endTime = System.currentTimeMillis();
	            SPManager.setTimeCost(mContext, "report", startTime, endTime);
	            ReportInfo info = (ReportInfo) request.parser(object);
	            if (info == null) {
	            	
	            }  else if (info.getIsReport().equals("ok")) {
	               mInfos.setIsReport(1);
	               mReportIV.setImageResource(R.drawable.icon_reported);
	            }
	         }
	      }, new LetvCallback.OnLetvErrorListener() {
	         
	         public void onError(HttpException error) {
	            long endTime = System.currentTimeMillis();
	            SPManager.setTimeCost(mContext, "report", startTime, endTime);
	            com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, error.getMessage());
	            error.getErrorCode();
	         }
	      });
	   }
	@Override
	public void onCloseChatEvent() {
		closeChat();
	}
	
	
	@Override
	public void onShowChatEvent() {
		showChat();
	}
	
	
	@Override
	public void onShowLookInfoEvent() {
	}
	
	@Override
	public int getTitleBarTop(){
		// Returns the screen y of the title bar's bottom edge: a top at 48 px with a height of 120
		// px gives 168.
		int[] location = new int[2];
		getTitleBar().getLocationOnScreen(location);
		return location[1] + getTitleBar().getHeight();
	}
	@Override
	public int getSlipDistance(){
		return slip_distance;
	}
	
   @Override
   public int getStatusHeight() {
      return Utils.getStatusHeight(getActivity());
   }
   
   @Override
   public int getNavigationBarHeight() {
      return Utils.getNavigationBarHeight(getActivity());
   }
	
	/**
	 * Replaces any share dialog that is showing with a new one that offers only the non-overseas
	 * options. onStop dismisses it and onConfigurationChanged passes rotations to it. The handlers
	 * read mInfos and its user, so both must be set when a button is pressed.
	 */
	private void initDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		mView = mLayoutInflater.inflate(R.layout.viewer_share_dialog, null);
		ImageView weiboShare = (ImageView) mView.findViewById(R.id.share_id_weibo_ico);
		ImageView weixinShare = (ImageView) mView.findViewById(R.id.share_id_weixin_ico);
		ImageView friendShare = (ImageView) mView.findViewById(R.id.share_id_friend_ico);
		ImageView qqShare = (ImageView) mView.findViewById(R.id.share_id_qq_ico);
		TextView cancel = (TextView) mView.findViewById(R.id.share_cancel);
		LinearLayout mOverseasShare = (LinearLayout) mView.findViewById(R.id.share_foreign);
		LinearLayout mNoOverseasShare = (LinearLayout) mView.findViewById(R.id.share_content);
		mNoOverseasShare.setVisibility(View.VISIBLE);
		mOverseasShare.setVisibility(View.GONE);
		
		weiboShare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(getActivity().getResources().getString(R.string.viewer_share_weibo) != null){
					sendShareChatEvent(getActivity().getResources().getString(R.string.viewer_share_weibo));
				}
				BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
				if(mLiveView.mLoadingView.getShareBitmap() != null){
					Bitmap re = mLiveView.mLoadingView.getShareBitmap();
				}
				dialog.dismiss();
				StringBuffer shareContent = new StringBuffer();
				if(!TextUtils.isEmpty(copyWriter)){
					shareContent.append(copyWriter);
				}
				shareContent.append("👀"+getActivity().getResources().getString(R.string.dear)+mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.in_lhlive)+mInfos.getpName()+getActivity().getResources().getString(R.string.come_i_lonely));
				
			}
		});
		weixinShare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher); 
				if(getActivity().getResources().getString(R.string.viewer_share_wxqone) != null){
					sendShareChatEvent(getActivity().getResources().getString(R.string.viewer_share_wxqone));
				}
				if(mLiveView.mLoadingView.getShareBitmap() != null){
					mLiveView.mLoadingView.getShareBitmap();
				}
				String title = getActivity().getResources().getString(R.string.dear_i_watch) + mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.of_lhlive) +'\"'+ mInfos.getpName()+'\"' +getActivity().getResources().getString(R.string.come_ornot);
				StringBuffer shareContent = new StringBuffer();
				if(!TextUtils.isEmpty(copyWriter)){
					String str = "“"+copyWriter+"”";
				}
				shareContent.append("👀"+mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.in_lhzhibo)+" \"" + mInfos.getpName() + "\""+getActivity().getResources().getString(R.string.come_or_ilonely));
				dialog.dismiss();
				
			}
		});
		friendShare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher); 
				if(getActivity().getResources().getString(R.string.viewer_share_wxfriend) != null){
					sendShareChatEvent(getActivity().getResources().getString(R.string.viewer_share_wxfriend));
				}
				if(mLiveView.mLoadingView.getShareBitmap() != null){
					mLiveView.mLoadingView.getShareBitmap();
				}
				dialog.dismiss();
				StringBuffer shareContent = new StringBuffer();
				if(!TextUtils.isEmpty(copyWriter)){
					shareContent.append(copyWriter);
				}
				shareContent.append("👀"+getActivity().getResources().getString(R.string.dear)+mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.in_lhzhibo)+"\"" + mInfos.getpName() + "\""+getActivity().getResources().getString(R.string.come_or_ilonely)+ mInfos.getShareUrl());
			}
		});
		qqShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if(getResources().getString(R.string.viewer_share_qqfriend) != null){
					sendShareChatEvent(getResources().getString(R.string.viewer_share_qqfriend));
				}
				String quoteContent = mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.in_lhzhibo_)+mInfos.getpName()+'"'+getActivity().getResources().getString(R.string.come_i_lonely);
				String msg = getActivity().getResources().getString(R.string.jingcai_lhzb);
				if(!TextUtils.isEmpty(copyWriter)){
					String str = "“"+copyWriter+"”";
					msg = mInfos.getUser().getNickName()+getActivity().getResources().getString(R.string.in_lhzhibo_)+mInfos.getpName()+'"'+getActivity().getResources().getString(R.string.come_i_lonely);
				}
				DebugLog.log("msg", msg);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog = new ShareDialog.Builder(getActivity()).setContentView(mView)
				.create();
		dialog.show();
		
		
		
	}

	/**
	 * Sets the title and outside-touch behaviour, and adds a cancel button that only dismisses the
	 * dialog.
	 */
	private void showDialogBase(CustomDialog.Builder builder,String title,boolean outside,boolean isShow) {
		builder.setTitle(title)
                .setCanceledOnTouchOutside(outside)
                .setCancelButton(isShow,  new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
}
	
	
	/**
	 * Needs the socket and program detail. A like is sent as action 2 only while the chat list is
	 * visible, and the local animation plays only while the chat view itself is visible. Nothing
	 * is done without a logged-in user.
	 */
	private void frameOnAddFavor() {
		LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext());
		if (mSocket == null || mInfos == null || loginUserInfo == null){
			return;
		}
		if (mChatView.getRecycleView().getVisibility() == View.VISIBLE){
			ChatEvent chatEvent = new ChatEvent();
			chatEvent.setContent("");
			chatEvent.setRoomId(String.valueOf(mInfos.getId()));
			chatEvent.setUid(loginUserInfo.getUid());
			chatEvent.setNickName(loginUserInfo.getNickName());
			chatEvent.setDate(System.currentTimeMillis());
			chatEvent.setAction(2);
			mSocket.sendMessage("message", new Gson().toJson(chatEvent));
			if (mChatView.getVisibility() == View.VISIBLE) { 
				mChatView.addFavor();
				mChatView.AddFavorText();
			}
		}
	}
	/**
	 * Returns true only the first time it is called for this app, because it stores false right
	 * after reading. commit writes synchronously.
	 */
	protected boolean isFirstOpen() {
		SharedPreferences preferences = getActivity().getSharedPreferences("ViewLive", Context.MODE_PRIVATE);
		boolean result = preferences.getBoolean(OPEN_FRIST, true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(OPEN_FRIST, false);
		editor.commit();
		return result;
	}
	
	/**
	 * Hides the navigation bar now, and again after every system UI visibility change, through the
	 * listener registered just before. sHandler is created here, so startSubLiveWithBegin, which
	 * also posts to it, needs this to have run first.
	 */
	public void hideNavigation() {
		onSystemUiVisibilityChangeListener();
		sHandler = new Handler();
		sHandler.post(mHideRunnable);
	}
	
	private static Handler sHandler;
	
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// API 19 and later add immersive mode to hiding the navigation bar; earlier versions
			// only hide it.
			int flag = (Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			if(getActivity() != null){
				getActivity().getWindow().getDecorView().setSystemUiVisibility(flag);
			}
		}
	};
	
	private void onSystemUiVisibilityChangeListener() {
		if(getActivity() != null){
			getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							sHandler.post(mHideRunnable);
						}
					});
		}
	}
	
	

	/**
	 * The second player used for double live; null when there is none. showSubLive creates it. The
	 * close handlers, processSubLiveWhenSwitch and onDestroy remove it and set it to null.
	 */
	LiveViewSub mLiveViewSub = null;
	
	private void processDoubleLivePushMsg(ChatEvent chatEvent) {
		DebugLog.log("lhq", "processDoubleLivePushMsg"+new Gson().toJson(chatEvent));
		// The event type picks the step: 2 shows the small window with a joining message, 5 starts
		// the second stream, 6 swaps the two views, 7 and 8 close the sub view. Other types are
		// ignored. The nickname length is passed with the joining text, so a four-character name
		// passes 4.
		switch (chatEvent.getType()) {
		case 2:
			startSubLiveView();
			if (mLiveViewSub != null && chatEvent != null) {
				mLiveViewSub.showLoading(chatEvent.getNickName()+getActivity().getResources().getString(R.string.joined_connecting), chatEvent.getNickName().length());
			}
			break;
		case 5:
			startSubPlay(chatEvent);
			if(mLiveViewSub != null){
				mLiveViewSub.showLoading(getActivity().getResources().getString(R.string.connecting), 0);
			}
			break;
		case 6:
			switchVideo();
			break;
		case 7:
			closeSubLiveSelf(chatEvent);
			break;
		case 8:
			closeSubLiveMain(chatEvent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reuses an existing sub view. It is detached from any parent first, because addView throws
	 * when the child already has one, and then added at the small-window position with an empty
	 * tip.
	 */
	private void showSubLive() {
		if (mLiveViewSub == null) {
			mLiveViewSub = new LiveViewSub(getActivity());
		}
		mLiveViewSub.setUIFlag("videoLive");
		final ViewParent vp = mLiveViewSub.getParent();
		if (vp != null)
			((RelativeLayout) vp).removeView(mLiveViewSub);
        mLiveViewLayout.addView(mLiveViewSub, getSmallParams());
        mLiveViewSub.setTipText("");
	}
	
	private void startSubLiveView() {
		showSubLive();
	}
	
	/**
	 * Plays the second stream in stream-id mode, using the program id and streamId2 from mInfos.
	 * Does nothing when no sub view exists.
	 */
	private void startSubPlay(ChatEvent info) {
		DebugLog.log("lhq", "Viewliveactivity startSubPlay");
		if (mLiveViewSub != null) {
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_STREAMID);
			mBundle.putString("programId", String.valueOf(mInfos.getId()));
			mBundle.putString("streamId", String.valueOf(mInfos.getStreamId2()));
			mLiveViewSub.setVideoPath(mBundle);
		}
	}
	
	/**
	 * The first block decides which of the two views is visible; the second swaps their sizes. The
	 * visibilities from the first block are saved and reapplied after the swap. The full-size
	 * view's bottom margin goes with the full-size role: a margin of 600 on the main player moves
	 * to the sub view when that view becomes full size.
	 */
	private void switchVideo() {
		// 两个视频切换显示
		if (mLiveViewSub != null) {
			if (mLiveViewSub.getSizeModel() == LiveViewSub.SizeModel.SMALL) {
				if (mLiveViewSub.getVisibility() == View.GONE) {
					mLiveViewSub.setVisibility(View.VISIBLE);
					mLiveView.setVisibility(View.GONE);
				} else {
					mLiveViewSub.setVisibility(View.VISIBLE);
					mLiveView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mLiveView.getVisibility() == View.GONE) {
					mLiveViewSub.setVisibility(View.GONE);
					mLiveView.setVisibility(View.VISIBLE);
				} else {
					mLiveViewSub.setVisibility(View.VISIBLE);
					mLiveView.setVisibility(View.VISIBLE);
				}
			}
		}
		// 两个视频大小切换
		if (mLiveViewSub != null) {
			int liveViewVis = mLiveView.getVisibility();
			int liveViewSubvis = mLiveViewSub.getVisibility();
			if (mLiveView.getSizeModel() == LiveView.SizeModel.MATCH) {
				int bottomMargin = ((RelativeLayout.LayoutParams) mLiveView.getLayoutParams()).bottomMargin;
				mLiveView.setSizeModel(LiveView.SizeModel.SMALL);
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.MATCH);
				mLiveView.setLayoutParams(getSmallParams());
				mLiveViewSub.setLayoutParams(getMatchParams(bottomMargin));
			} else {
				int bottomMargin = ((RelativeLayout.LayoutParams) mLiveViewSub.getLayoutParams()).bottomMargin;
				mLiveView.setSizeModel(LiveView.SizeModel.MATCH);
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.SMALL);
				mLiveView.setLayoutParams(getMatchParams(bottomMargin));
				mLiveViewSub.setLayoutParams(getSmallParams());
			}
			// The small view is brought to the front, above the full-size one, and then the chat
			// and title bar above both.
			if (mLiveView.getSizeModel() == LiveView.SizeModel.MATCH) {
				mLiveViewSub.bringToFront();
			} else {
				mLiveView.bringToFront();
			}
			mLiveView.switchSize();
			mLiveViewSub.switchSize();
			if (mChatView != null) {
				mChatView.bringToFront();
			}
			mTitleLayout.bringToFront();
			mLiveView.setVisibility(liveViewVis);
			mLiveViewSub.setVisibility(liveViewSubvis);
		}
	}
	
	private RelativeLayout.LayoutParams getMatchParams(int bottomMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = bottomMargin;
		return params;
	}
	
	/**
	 * Width and height come from dimension resources and are swapped in landscape. There the
	 * window is aligned right; in portrait it is aligned left. In both orientations it sits below
	 * viewlive_title_layout_2 with the same top margin.
	 */
	private RelativeLayout.LayoutParams getSmallParams() {
		float scale = getResources().getDisplayMetrics().densityDpi / 120;
		scale = (scale < 1) ? 1 : scale;
		DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
		int scaledWidth = (int) (99 * scale); //视频宽度
		int scaledHeight = (int) (150 * scale); // 视频高度
		int width = getResources().getDimensionPixelSize(R.dimen.subliveview_window_width); //视频宽度
		int heigth = getResources().getDimensionPixelSize(R.dimen.subliveview_window_heigh);// 视频高度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,1);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = heigth;
			params.height = width;
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right);
			params.leftMargin = 0;
			params.addRule(RelativeLayout.BELOW,R.id.viewlive_title_layout_2);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			params.width = width;
			params.height = heigth;
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left);
			params.rightMargin = 0;
			params.addRule(RelativeLayout.BELOW,R.id.viewlive_title_layout_2);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		}
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_view_margin_top);
		return params;
	}
	
	/**
	 * First restores the full-size layout, then destroys and removes the sub view if it is still
	 * referenced.
	 */
	private void closeSubLiveSelf(ChatEvent info) {
		processSubLiveWhenSwitch();
		if (mMainLayout != null && mLiveViewSub != null) {
			mLiveViewSub.onDestroy();
			mLiveViewLayout.removeView(mLiveViewSub);
			mLiveViewSub = null;
		}
	}
	
	/**
	 * Same as closeSubLiveSelf, except the view is removed from the layout before it is destroyed.
	 */
	private void closeSubLiveMain(ChatEvent info) {
		processSubLiveWhenSwitch();
		if (mMainLayout != null && mLiveViewSub != null) {
			mLiveViewLayout.removeView(mLiveViewSub);
			mLiveViewSub.onDestroy();
			mLiveViewSub = null;
		}
	}
	
	/**
	 * Shows the small window in the loading state. For each entry with machine "2", it plays the
	 * URL of the first stream whose code rate is 0, directly (PLAY_URL_NO_CDE). The break only
	 * ends the inner loop, so a later machine-2 entry sets the path again. A non-null activity
	 * info must have a non-null lives list.
	 */
	private void startSubLiveWithBegin(LiveInfo liveInfo) {
		if (liveInfo != null) {
			showSubLive();
			mLiveViewSub.showLoading(getActivity().getResources().getString(R.string.connecting), 0);
			Bundle mBundle;
			ActivityInfo activityInfo = liveInfo.getActivityInfo();
			if (activityInfo != null) {
				List<Lives> livesList = activityInfo.getLivesList();
				for (int i = 0; i < livesList.size(); i++) {
					Lives lives = livesList.get(i);
					if (lives != null && "2".equals(lives.getMachine())) {
						List<Streams> streamsList = lives.getStreamList();
						if (streamsList != null) {
							for (int j = 0; j < streamsList.size(); j++) {
								Streams streams = streamsList.get(j);
								if (streams != null && streams.getCodeRate() == 0) {
									mBundle = new Bundle();
									mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE);
									mBundle.putString("playUrl", streams.getStreamUrl());
									mLiveViewSub.setVideoPath(mBundle);
									break;
								}
							}
						}
					}
				}
			}
			// When the main screen stream equals stream 2, the views are swapped 500 ms later
			// through sHandler.
			if (liveInfo.getMainScreenStreamId() != null && liveInfo.getStreamId2() != null
					&& liveInfo.getMainScreenStreamId().equals(liveInfo.getStreamId2())) {
				sHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchVideo();
					}
				}, 500);
			}
		}
	}
	
	
	@Override
	public void processPushSuccessMsg(String pushMsg) {
		// Parses the push message and logs its action; nothing else is done with it.
		DoubleLivePush pushInfo = new Gson().fromJson(pushMsg,DoubleLivePush.class);
		com.ixdeto.sdk.core.util.DebugLog.log("DoubleLiveMessage", "processPushSuccessMsg-action:"+ pushInfo.getAction());
		pushInfo.getAction();
	}
	
	/**
	 * Builds the small-window placement for the new orientation, as getSmallParams does, and
	 * applies it to whichever view is small: the sub view while the main player is full size,
	 * otherwise the main player.
	 */
	private void ModifySubLiveLoaction(Configuration newConfig) {
		if (mLiveViewSub != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int width = params.width;
				int height = params.height;
				params.width = getResources().getDimensionPixelSize(R.dimen.subliveview_window_heigh);
				params.height = getResources().getDimensionPixelSize(R.dimen.subliveview_window_width);
				params.rightMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right);
				params.leftMargin = 0;
				params.addRule(RelativeLayout.BELOW,R.id.viewlive_title_layout_2);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				int width = params.width;
				int height = params.height;
				params.width = getResources().getDimensionPixelSize(R.dimen.subliveview_window_width);
				params.height = getResources().getDimensionPixelSize(R.dimen.subliveview_window_heigh);
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left);
				params.rightMargin = 0;
				params.addRule(RelativeLayout.BELOW,R.id.viewlive_title_layout_2);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.double_live_small_window_view_margin_top);
			if (mLiveView.getSizeModel() == LiveView.SizeModel.MATCH) {
				mLiveViewSub.setLayoutParams(params);
			} else {
				mLiveView.setLayoutParams(params);
			}
		}
	}
	/**
	 * Hides only the view in the small window; the full-size view stays visible. showDoubleLive
	 * below reverses this.
	 */
	@Override
	public void hideDoubleLive() {
		if (mLiveView != null) {
			if (mLiveView.getSizeModel() == LiveView.SizeModel.MATCH) {
				if (mLiveViewSub != null) {
					mLiveViewSub.setVisibility(View.GONE);
				}
			} else {
				if (mLiveView != null) {
					mLiveView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void showDoubleLive() {
		if (mLiveView != null) {
			if (mLiveView.getSizeModel() == LiveView.SizeModel.MATCH) {
				if (mLiveViewSub != null) {
					mLiveViewSub.setVisibility(View.VISIBLE);
				}
			} else {
				if (mLiveView != null) {
					mLiveView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Tears down the sub stream, notifies the close listener and finishes. The finish is delayed
	 * by 300 ms only when a sub view is still referenced after closeSubLiveSelf.
	 */
	private void closeDoubleLive() {
		closeSubLiveSelf(null);
		if(mLiveViewSub != null){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (onCloseLiveListener != null) {
						onCloseLiveListener.doBeforeCloseLive();
					}
					finishCurrentActivity();
				}
			}, 300);
		}else{
		    if (onCloseLiveListener != null) {
				onCloseLiveListener.doBeforeCloseLive();
			}
			getActivity().finish();
		}
	}

	/**
	 * In landscape, the watermark goes to the left of the report icon. In portrait, it goes below
	 * the close button and aligns with its right edge.
	 */
	private void ModifyWaterMarkLoaction(Configuration newConfig) {
		if (mWaterMark != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWaterMark.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_land);
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_land);
				params.addRule(RelativeLayout.BELOW,-1);
				params.addRule(RelativeLayout.ALIGN_RIGHT,-1);
				params.addRule(RelativeLayout.LEFT_OF,R.id.viewlive_report_iv);
			} else {
				params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_portrait);
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_portrait);
				params.addRule(RelativeLayout.LEFT_OF,-1);
				params.addRule(RelativeLayout.BELOW,R.id.viewlive_close);
				params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.viewlive_close); 
			}
			mWaterMark.setLayoutParams(params);
		}
	}

	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back opens the close-watch confirmation and consumes the key; every other key passes
			// through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				showCloseWatchDialog(builder, "是否确定结束当前观看？", "继续观看", "关闭", false, true);
				return true;
			}
			return false;
		}
	};

	/**
	 * The left button only dismisses. The right button notifies the close listener, finishes the
	 * activity and clears the guard. isShowingDialog prevents a second dialog, and an exception
	 * from show is caught and logged.
	 */
	private void showCloseWatchDialog(CustomDialog.Builder builder,String title,String leftButtonText,String rightButtonText,boolean cancelOntouch,boolean isShow){
		if(isShowingDialog){
			return;
		}
		isShowingDialog = true;
		builder.setTitle(title)
                .setCanceledOnTouchOutside(cancelOntouch)
                .setLeftButton(leftButtonText, new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						builder.setButtonsBg("right", true);
						isShowingDialog = false;
						dialog.dismiss();
					}
				})
				.setRightButton(rightButtonText, new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						builder.setButtonsBg("left", true);
						if (onCloseLiveListener != null) {
							onCloseLiveListener.doBeforeCloseLive();
						}
						if(getActivity() != null){
							getActivity().finish();
						}
						isShowingDialog = false;
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		builder.setContentViewGone();
		try {
			if(!isDestroyed){
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}


	/**
	 * Host hook called right before the fragment finishes the activity, from the close button and
	 * from the close-watch dialog.
	 */
	public interface CloseLiveListener extends OnCloseLiveListener {
		void doBeforeCloseLive();
	}
}
