/*
 * Runs the broadcaster's live screen. It opens the camera preview through the LiveManager instance
 * and asks the server to create or start the program. Once a reply carries a push URL and a
 * success result, it joins the chat room, fetches program details and uploads a cover. The same
 * fragment serves the master broadcaster and an invited deputy in a two-host session: the role
 * comes from the arguments and decides which stream is large, which buttons show and who closes
 * the room. Push, layout and invitation state live in shared fields that callbacks, two Handlers
 * and a cover Timer read and change, and most exits call doBeforeCloseLive on the close listener
 * before finishing the host activity.
 */
package com.ixdeto.sdk.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.pushstream.camera.view.LeHaiSurfaceView;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.request.CloseLiveRequest;
import com.ixdeto.sdk.pushstream.manager.request.StartLiveRequest;
import com.ixdeto.sdk.pushstream.manager.request.StartPushLiveRequest;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.RecyclerViewAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.bean.DoubleLiveStatusBean;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.InvitedPersonInfo;
import com.ixdeto.sdk.ui.bean.LiveInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.SwitchDoubleLiveBean;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.request.GetDoubleLiveStatusRequest;
import com.ixdeto.sdk.ui.request.InvitedUsersRequest;
import com.ixdeto.sdk.ui.request.LiveInfoRequest;
import com.ixdeto.sdk.ui.request.SwitchDoubleLiveScreenRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.CoverUtil;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.FavorIconUtils;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.NetWorkTypeUtils;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.VideoBitrate;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.EndLiveTopView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.LoadingView;
import com.ixdeto.sdk.ui.view.MRelativelayout;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.CustomProgressDialog;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the listener interfaces of the chat view, the unshield view, the program list, the
 * push-stream manager, the two-host manager and the sub-view that plays the other host, so all of
 * them call back into this one instance. Several of these interface methods are left empty, and
 * onCreateView must have run before any of them fires.
 */
public class StartLiveFragment extends LiveFragment implements
		View.OnClickListener, UnshieldView.ShieldListener,
		ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1,
		OnLiveManagerCallbackListener,
		DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback,
		ChatView.OnChatViewListener {

	private static final String TAG = "StartLiveFragment";

	/**
	 * Message code for handler. It is posted one second after the push starts, or after error 304,
	 * and hides the start cover and the close text.
	 */
	private static final int LOGIN_OK = 200;

	/**
	 * 直播角色
	 * 
	 */
	public enum LiveRole {
		/**
		 * 主持
		 */
		LIVE_MASTER,
		/**
		 * 副主播
		 */
		LIVE_DEPUTY
	}

	/**
	 * 直播类型单直播和双直播
	 * 
	 */
	public enum LiveType {
		/**
		 * 单主持直播
		 */
		LIVE_TYPE_SINGLE,
		/**
		 * 双主播直播
		 */
		LIVE_TYPE_DOUBLE
	}

	private String campaginId;
	/**
	 * Only getLayoutParams reads these two, as the 640 by 360 ratio the preview view is scaled to.
	 */
	private static final float mWidth = 640f;// 预览宽度
	private static final float mHeight = 360f;// 预览高度
	private static final float mHeight2 = 480f;

	/**
	 * Last sensor angle, 0 to 359, at which the portrait or landscape class changed.
	 * normalPushLand and switchLayoutParams read it to pick the landscape side and to size the
	 * sub-view's video.
	 */
	private int mCurrentRotation;// 转屏角度
	/**
	 * True while the torch is on. Each toggle flips it and passes the new value to
	 * setCameraFlashMode, so the flag and the camera stay in step only if every change goes
	 * through both.
	 */
	private boolean mFlashLight;// 手电筒状态

	private EndLiveTopView mEndLiveTopView;

	private TextView closeView;
	private View rootView;

	/**
	 * Stores the listener in the inherited onCloseLiveListener field. Before finishing the
	 * activity, the finish paths in this class call its doBeforeCloseLive when it is set.
	 */
	public void setOnCloseLiveListener(CloseLiveListener closeLiveListener) {
		onCloseLiveListener = closeLiveListener;
	}

	/**
	 * Static, so it is shared by every instance. It is set false when a start reply carries error
	 * E004, and set back to true in the delayed runnable that onPause posts.
	 */
	private static boolean openPushEndActivityWhenPushEnd = true;

	private int isPrivacy;

	private ImageView mCloseIV;

	/**
	 * Lets onResume skip restarting the preview on the first resume, because initRecordController
	 * has just started it from onCreateView.
	 */
	private boolean isFirst = true;
	/**
	 * Value that isSupportSwitchCamera compares with the controller's isSupportedSwitchCamera
	 * result before it refuses a camera switch.
	 */
	public static final int NOT_SURPPORT_FRONT_CAMERA = 400;
	/**
	 * Read from the title bar inside initViews and returned unchanged by getTitleHeight.
	 */
	public int initTitleHeight = 0;

	private TitleBarCenterView mLoverPersView;

	/**
	 * Message code for handler. A press on the switch icon posts it 500 ms ahead and first removes
	 * any pending one, so a burst of presses switches the camera only once, half a second after
	 * the last press.
	 */
	private static final int SWITCH_CAMERA = 4009;

	/**
	 * Full-screen cover shown while the stream starts. It consumes every touch, and failed start
	 * retries close the screen only while it is still visible.
	 */
	private RelativeLayout live_loading;

	/**
	 * Base name, without extension, of the PNG that saveBitmap and copyCover write.
	 */
	public static String FILE_NAME = "cover";

	/**
	 * Result of the last cover upload, or the cover id cached for this room. A failed start that
	 * closes the screen clears it.
	 */
	private String thumbnailFileName = "";
	private String title = "My broadcast";
	private String description = "description";
	private int roomId = -1; // 节目ID
	/**
	 * Values 0 and -1 both mean none: every start path passes it to setPlanProgramId only when it
	 * is neither.
	 */
	private int planProgramId = -1; // 预约ID
	private RelativeLayout mCameraRecordLayout;
	private RelativeLayout doubleLiveRootView;
	private LeHaiSurfaceView cs;
	private ImageView mFlashIV;

	/**
	 * Holds the LiveManager instance from initRecordController until releaseRecorderController
	 * sets it to null. onPause, forceClose and the end-of-session push message release it, so
	 * later users either check for null or run before the release.
	 */
	private LiveManager recorderController;
	/**
	 * A new, empty list handed to the controller in initRecordController; nothing in this class
	 * adds to it.
	 */
	private List<IDataProcessing> dataProcessingList;

	/**
	 * Push address. A deputy gets it from the arguments and a master from the start reply.
	 * startPushStream does nothing while it is empty.
	 */
	private String mPushUrl = "";
	/**
	 * Stream ids of the two hosts. A deputy gets them from the invite answer and a master from a
	 * successful start reply. The master plays streamId2 in the sub-view, and handleVieoSwitch
	 * sends one of the pair as the main-screen stream.
	 */
	private String streamId1 = "";
	private String streamId2 = "";
	/**
	 * Result code of the last start reply: "200" starts pushing, "601" closes the screen when the
	 * error is "E004" and otherwise retries, and any other code retries after 3 seconds.
	 */
	private String mPushResult = "";

	/**
	 * Set in onPause and checked by every delayed start retry, so no start request goes out once
	 * the screen is leaving. A reply that arrives after it is set makes a master close the new
	 * room. Only onCreateView resets it.
	 */
	private boolean hasPaused = false;

	private ImageView mSwitchCameraIV;
	private ChatView mChatView;

	/**
	 * When non-zero, it is sent as programId in the live parameters.
	 */
	private int sharePorgramId = 0;

	/**
	 * Read from the arguments. True uploads the user's chosen cover once; false uses a cover id
	 * cached for the room, or periodic screenshots when none is cached.
	 */
	private boolean needUploadCustomCover = false;

	private String activityId = "";

	private MRelativelayout mRootRel;

	private String uid = "";

	/**
	 * Counts start attempts after null or unparsable replies. It starts at 1, and each failure
	 * adds 1 before the test against 3. So the first failure retries, and the second closes the
	 * screen with code "98" if the start cover still shows.
	 */
	private int connectTime;

	private String sid = "";

	/**
	 * Runs the screenshot uploads on its own thread; onPause cancels it and drops the reference.
	 */
	private Timer uploadCoverTimer;
	private TextView mLookInfo;

	private ImageView mWaterMark;

	private String mIps = "";

	private String mIp = "";

	private String liveId;

	/**
	 * Program detail from requestLiveInfo. When it has a logo, the logo is loaded into the
	 * watermark view.
	 */
	private LiveInfo mLiveInfo;

	private int statusBarHeight;

	private int rotateLeftAndRight;
	private int rotateTopAndBottom;
	/**
	 * Taken from the arguments, and true when the key is absent; initViews hands it to the chat
	 * view.
	 */
	private boolean mIsAudioGranted;
	private String phoneModle;

	private String dnsStatus = "";

	/**
	 * True after closeChat and false after showChat. While it is true, the share-button calls and
	 * the new-messages hint stay hidden.
	 */
	public boolean chatClosing = false;

	private String errorMsg = "";// 推流错误返回码

	private String runState = "";// 标记初始化推流错误码

	private String mProvince;

	private String mCity;

	private FollowDialog mFollowDialog = null;

	/**
	 * Makes error 305 schedule only one delayed close and one log report, however often the
	 * controller repeats it.
	 */
	private boolean hasReceiveStopPushFault = false;

	private String copyWriter = "";

	private String tokenSecret = "";
	/**
	 * Set when this user confirms closing the sub-window, so the next push error skips the toast
	 * about the other host ending the invitation. Both error branches that read it also clear it.
	 */
	private boolean isUserCloseSub = false;
	/**
	 * Overlay boxes created in addBtnView on the camera layout. While the preview is the small
	 * window, switchLayoutParams shows the change box for a master and the close box for a deputy;
	 * otherwise both stay hidden.
	 */
	private RelativeLayout mPushStreamCloseView;
	private RelativeLayout mPushStreamChangeView;
	private ImageView mUnshieldIV;

	/**
	 * Holds the last orientation class, true for portrait. mCurrentOrient is the class of the
	 * newest sensor reading, and layout changes happen only when the two differ.
	 */
	private boolean mScreenProtrait = true;
	private boolean mCurrentOrient = false;
	private OrientationEventListener orientationEventListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Builds the screen in a fixed order: arguments, views, push definition, then the controller,
	 * which also adds the preview and overlay views, then the orientation listener, the sub-view
	 * and the first layout. switchLayoutParams needs the preview view, the overlay boxes and the
	 * sub-view, so it must come last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_startlive, container,
				false);
		DebugLog.log("LeMiFragment", "container=" + container);
		DebugLog.log("LeMiFragment", "rootView=" + rootView);
		
		// Runs before anything touches the camera, so a listed device sees the toast before setup;
		// the rest of this method still runs in the same call.
		dealSpecialPhone();
		// Probes the microphone once and stores the result for later checks.
		initAudio();
		// Raises brightness by 51 steps on the 0–255 scale, capped at 255. For example, 220
		// becomes 271 and is cut to 255. The value is applied after the arguments are read.
		int currentBright = Utils.getScreenBrightness(getActivity());
		currentBright += 51f;
		if (currentBright > 255) {
			currentBright = 255;
		}
		hasPaused = false;
		connectTime = 1;

		// The arguments must be set: getArguments is dereferenced without a null check.
		Bundle bundle = getArguments();
		if (bundle.containsKey("isAudioGrant")) {
			mIsAudioGranted = bundle.getBoolean("isAudioGrant", true);
		} else {
			mIsAudioGranted = true;
		}
		// Only an explicit isMaster=false makes this a deputy. A missing key keeps the default
		// master role and single type. A deputy takes the invite answer, push URL and room id from
		// the arguments, and the two stream ids from the invite answer.
		if (bundle.containsKey("isMaster")) {
			boolean isMaster = bundle.getBoolean("isMaster", false);
			if (!isMaster) {
				if (bundle.containsKey("doubleLiveInfo")) {
					mDoubleLiveInfo = (DoubleLiveInviteResultInfo) bundle
							.getSerializable("doubleLiveInfo");
				}
				if (bundle.containsKey("pushUrl")) {
					mPushUrl = bundle.getString("pushUrl");
					DebugLog.log("PUSHURL", mPushUrl);
				}
				if (bundle.containsKey("roomId")) {
					roomId = bundle.getInt("roomId", -1);
				}
				liveRole = LiveRole.LIVE_DEPUTY;
				mLiveType = LiveType.LIVE_TYPE_DOUBLE;
				if (mDoubleLiveInfo != null) {
					streamId1 = mDoubleLiveInfo.streamId;
					streamId2 = mDoubleLiveInfo.streamId2;
				}
			}
		}
		// Both roles register this fragment with the two-host manager before any other setup uses
		// it.
		DoubleLiveManager.getInstance().init(getActivity());
		DoubleLiveManager.getInstance().setOnDoubleLiveListener(this);
		copyWriter = bundle.getString("copyWriter");
		title = bundle.getString("title");
		mProvince = bundle.getString("province");
		mCity = bundle.getString("city");
		sharePorgramId = bundle.getInt("shareProgramId", 0);
		// A missing description becomes an empty string; the other string arguments may stay null.
		description = bundle.getString("description") != null ? bundle
				.getString("description") : "";
		planProgramId = bundle.getInt("planProgramId", -1);
		needUploadCustomCover = bundle.getBoolean("needuploadcustomcover",
				false);
		campaginId = bundle.getString("campainId");
		isPrivacy = bundle.getInt("isPrivacy", 0);
		Utils.setScreenBrightness(getActivity(), currentBright);
		// Half the status bar height. The next two values are half the gap between the screen
		// sides and the negative sum of both. On a 1080 by 1920 screen with a 72 px bar, that
		// gives 36, 420 and -456.
		statusBarHeight = Utils.getRealStatusBarHeight(getActivity()) / 2;
		rotateLeftAndRight = Math.abs(Utils.getScreenHeight(getActivity())
				- Utils.getScreenWidth(getActivity())) / 2;
		rotateTopAndBottom = -statusBarHeight - rotateLeftAndRight;
		phoneModle = android.os.Build.MODEL;
		DebugLog.log("LeMiFragment", "R=" + R.class.getName());
		initViews();
		setPushDefinition();
		initRecordController();// 初始化推流控制器
		startOrientationChangeListener();
		// The master's preview starts as the large window. A deputy's preview starts small while
		// the master's stream fills the screen.
		if (isMaster()) {
			isPushStreamWindowSmall = false;
		} else {
			isPushStreamWindowSmall = true;
		}
		initLiveView();
		switchLayoutParams();
		return rootView;
	}

	/**
	 * Both share-button calls do nothing while the chat is closed or before initViews has found
	 * the chat view.
	 */
	public void showBtnShare() {
		if (!chatClosing && mChatView != null) {
			mChatView.showBtnShare();
		}
	}

	public void hideBtnShare() {
		if (!chatClosing && mChatView != null) {
			mChatView.hideBtnShare();
		}
	}
	
	/**
	 * Compares this device's model and release with two resource arrays read as pairs by index. A
	 * match shows a toast and finishes the host activity, and the loop goes on checking. The
	 * release array needs at least as many entries as the model array.
	 */
	public void dealSpecialPhone(){

		String phone_model = android.os.Build.MODEL;
		String phone_version_release = android.os.Build.VERSION.RELEASE;
		String[] model_array = getActivity().getResources().getStringArray(
				R.array.phone_model_array);
		String[] version_release = getActivity().getResources().getStringArray(
				R.array.phone_version_release);
		if (model_array != null && model_array.length > 0 & version_release != null
				& version_release.length > 0) {
			for (int i = 0; i < model_array.length; i++) {
				String currentModel = model_array[i];
				String currentVersion_Release = version_release[i];
				if (currentModel.equals(phone_model)
						&& currentVersion_Release
								.equals(phone_version_release)) {
					DebugLog.log("PHONE Build.MODEL", phone_model);
					DebugLog.log("PHONE VERSION_RELEASE", phone_version_release);
					ToastUtil.showMessage(getActivity(), getActivity()
							.getResources().getString(R.string.wrong_phone_tips));
					getActivity().finish();
				}
			}

		}
	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Writes the static preview size, resolution and encode bitrate before the controller is
	 * created. With the iswhite preference set, a stored videoBitrate of 1024000 picks 1280 by
	 * 720; 614400 or no stored value picks 640 by 480 at 614400; any other stored value leaves the
	 * statics unchanged. Without iswhite, the 640 by 480 settings always apply.
	 */
	private void setPushDefinition() {
		boolean iswhite = PreferenceUtil.getBoolean("iswhite", false,
				getActivity());
		if (iswhite) {
			int bitrate = PreferenceUtil.getInt("videoBitrate",
					614400, getActivity());
			if (bitrate == 614400) {
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;
				Constants.setResolution(Constants.ResolutionType.P480);
				VideoBitrate.VIDEO_ENCODE_BITRATE = 614400;
			} else if (bitrate == 1024000) {
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 1280;
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 720;
				Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 720;
				Constants.setResolution(Constants.ResolutionType.P720);
				VideoBitrate.VIDEO_ENCODE_BITRATE = 1024000;
			}
		} else {
			Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
			Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
			Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;
			Constants.setResolution(Constants.ResolutionType.P480);
			VideoBitrate.VIDEO_ENCODE_BITRATE = 614400;
		}
	}

	/**
	 * 旋转监听，监测横竖屏切换
	 */
	private void startOrientationChangeListener() {
		// Created once, on the first call; onDestroy disables it through disableOrientation.
		if (orientationEventListener == null) {
			orientationEventListener = new OrientationEventListener(
					getActivity()) {
				@Override
				public void onOrientationChanged(int rotation) {
					// Readings of 0–60, 300–359 and 120–240 count as portrait, upright or upside
					// down. The value -1, sent when the angle is unknown, matches none of the
					// ranges. Only a change of class updates mScreenProtrait and mCurrentRotation,
					// so readings of 10 and then 20 degrees record just the first.
					if (((rotation >= 0) && (rotation <= 60))
							|| (rotation >= 300)
							|| ((rotation >= 120) && (rotation <= 240))) {// 竖359,0---60,300---0   横60-120，240-300
						mCurrentOrient = true;
						if (mCurrentOrient != mScreenProtrait) {
							mScreenProtrait = mCurrentOrient;
							DebugLog.log("RotationScreen", "rotation="
									+ rotation);
							DebugLog.log("RotationScreen", "上下竖屏");
							mCurrentRotation = rotation;
						}
					}
					// Landscape readings act only once the configuration is already landscape.
					// 61–119 rotates the preview as right-hand and 241–299 as left-hand, each once
					// per change of class. Going from 90 to 270 degrees crosses the 120–240 band,
					// which resets the class to portrait, so the other side is then applied as
					// well.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// 横屏
						if (rotation > 60 && rotation < 120) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;
								DebugLog.log("RotationScreen", "rotation="
										+ rotation);
								DebugLog.log("RotationScreen", "右横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "1");
								setLand(true);
							}
						} else if (rotation > 240 && rotation < 300) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;
								DebugLog.log("RotationScreen", "rotation="
										+ rotation);
								DebugLog.log("RotationScreen", "左横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "2");
								setLand(false);
							}
						}
					}
				}
			};
			orientationEventListener.enable();
		}
	}

	/**
	 * Resizes the two-host root to the new screen and passes the new configuration to the chat
	 * view, the open dialogs and the watermark. It then re-lays the preview: landscape picks the
	 * rotation side from mCurrentRotation, and portrait resets the rotation to 0. The guide dialog
	 * is told only while the isGuideing preference is true, and its exceptions are swallowed.
	 */
	@Override
	public void onConfigurationChanged(
			android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
				Utils.getScreenWidth(getActivity().getApplicationContext()),
				Utils.getScreenHeight(getActivity().getApplicationContext()));
		doubleLiveRootView.setLayoutParams(plp);
		mChatView.onConfigurationChange(newConfig);
		if (dialog != null && dialog.isShowing()) {
			dialog.onConfigurationChange(newConfig);
		}
		ModifyWaterMarkLoaction(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			normalPushLand();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			setPortrait();
		}

		try {
			if (builder != null
					&& PreferenceUtil.getBoolean("isGuideing", false,
							getActivity())) {
				builder.onConfigurationChange(newConfig);
			}
		} catch (Exception e) {
		}

		if (mFollowDialog != null && mFollowDialog.isShowing()) {
			mFollowDialog.onConfigurationChange(newConfig);
		}
		if (null != mInvitedUserListDialog
				&& mInvitedUserListDialog.isShowing()) {
			mInvitedUserListDialog.OnConfigurationChange(newConfig);
		}
	}

	/**
	 * Angles strictly between 0 and 180 count as right-hand. 0, 180 and anything above, such as
	 * 270, give the left-hand rotation.
	 */
	private void normalPushLand() {
		if (mCurrentRotation > 0 && mCurrentRotation < 180) {
			DebugLog.log("configurationOrientation", "3");
			setLand(true);
		} else {
			DebugLog.log("configurationOrientation", "4");
			setLand(false);
		}
	}

	/**
	 * Re-lays both windows for portrait and clears any rotation left over from landscape.
	 */
	private void setPortrait() {
		switchLayoutParams();
		cs.setRotation(0);
	}

	/**
	 * Re-lays both windows, then turns the view that the controller returned by +90 degrees for
	 * right-hand landscape and -90 degrees for left-hand.
	 */
	private void setLand(boolean right) {
		switchLayoutParams();
		if (right) {
			cs.setRotation(90f);
		} else {
			cs.setRotation(-90f);
		}
	}

	/**
	 * 推流parent的layoutparams
	 */
	private RelativeLayout.LayoutParams getPushStreamParentLayoutParams(
			boolean isSmall, boolean isLand) {
		// Full screen unless isSmall is set. The small box scales a 99 by 150 base by densityDpi /
		// 120, an integer division that truncates: 480 dpi gives 4 and 396 by 600, 160 dpi gives
		// 1, and anything below 120 is lifted to 1. Landscape swaps the sides and pins the box to
		// the top right; portrait pins it to the top left.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				Utils.getScreenWidth(getActivity().getApplicationContext()),
				Utils.getScreenHeight(getActivity().getApplicationContext()));
		if (isSmall) {
			float screenWith = getResources().getDisplayMetrics().densityDpi / 120;
			if (screenWith < 1) {
				screenWith = 1;
			}
			DebugLog.log("lhq",
					"ViewLive showSubLive getResources().getDisplayMetrics().densityDpi ="
							+ getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99f * screenWith);
			int heigth = (int) (150f * screenWith);
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.double_live_small_window_margin_right);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.double_live_small_window_margin_left);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = getResources().getDimensionPixelSize(
					R.dimen.double_live_small_window_margin_top);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return layoutParams;
	}

	/**
	 * 视频parent的layoutparams
	 */
	private RelativeLayout.LayoutParams getVideoParentLayoutParams(
			boolean isSmall, boolean isLand) {
		// Same sizing as getPushStreamParentLayoutParams, but also centred in the parent, which
		// decides where the full-screen case sits. The small box adds its top and side alignments
		// on top of the centring.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				Utils.getScreenWidth(getActivity().getApplicationContext()),
				Utils.getScreenHeight(getActivity().getApplicationContext()));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (isSmall) {
			float screenWith = getResources().getDisplayMetrics().densityDpi / 120;
			if (screenWith < 1) {
				screenWith = 1;
			}
			DebugLog.log("lhq",
					"ViewLive showSubLive getResources().getDisplayMetrics().densityDpi ="
							+ getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99f * screenWith);
			int heigth = (int) (150f * screenWith);
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.double_live_small_window_margin_right);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.double_live_small_window_margin_left);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = getResources().getDimensionPixelSize(
					R.dimen.double_live_small_window_margin_top);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return layoutParams;
	}

	/**
	 * 推流竖屏小窗口LayoutParams
	 */
	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitSmall(
			float screenWith, float screenHeight) {
		// Covers the small window with a 360 by 640 shape. A box wider than 9:16 keeps its width
		// and grows in height; otherwise it keeps its height and grows in width. For example, a
		// 396 by 600 box gives 396 by 704, with top and bottom margins of 600 - 704 = -104.
		float ss = screenWith / screenHeight;
		float tt = (float) 9 / 16;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				0, 0);
		if (ss > tt) {
			layoutParams.width = (int) screenWith;
			layoutParams.height = (int) (640f * screenWith / 360f);
			layoutParams.topMargin = (int) (screenHeight - layoutParams.height);
			layoutParams.bottomMargin = (int) (screenHeight - layoutParams.height);
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
		} else {
			layoutParams.width = (int) (360f * screenHeight / 640f);
			layoutParams.height = (int) screenHeight;
			layoutParams.topMargin = 0;
			layoutParams.bottomMargin = 0;
			layoutParams.leftMargin = (int) (screenWith - layoutParams.width);
			layoutParams.rightMargin = (int) (screenWith - layoutParams.width);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	/**
	 * 推流竖屏大窗口LayoutParams
	 */
	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitLarge(
			float screenWith, float screenHeight) {
		// Scales to a 480 by 640 shape. A screen wider than 3:4 keeps its width; otherwise the
		// height is kept and the width becomes 640 * width / 480. Top and bottom margins are minus
		// the gap between the screen height and the layout width. For 1080 by 1920, the ratio
		// 0.5625 is not above 0.75, so the result is 1440 by 1920 with margins of -480.
		float ss = screenWith / screenHeight;
		float tt = (float) 3 / 4;

		RelativeLayout.LayoutParams layoutParams;
		if (ss > tt) {
			layoutParams = new RelativeLayout.LayoutParams((int) screenWith,
					(int) (640f * screenWith / 480f));
		} else {
			layoutParams = new RelativeLayout.LayoutParams(
					(int) (640f * screenWith / 480f), (int) screenHeight);
		}
		layoutParams.topMargin = -(int) (screenHeight - layoutParams.width);
		layoutParams.bottomMargin = -(int) (screenHeight - layoutParams.width);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;

	}

	/**
	 * 直播横屏对应的LayoutParams
	 */
	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsLand(
			float screenWith, float screenHeight) {
		// Builds a portrait-shaped layout for a landscape box, matching the 90-degree turn that
		// setLand applies. A 600 by 396 small box has a ratio of 0.66, so it gets 396 by 704 with
		// top and bottom margins of -(704 - 396) / 2 = -154 and side margins of 0. A full 1920 by
		// 1080 screen is exactly 9:16: it gets 1080 by 1920 through the second margin branch, with
		// top and bottom -840.
		float ss = screenHeight / screenWith;
		float tt = (float) 9 / 16;

		RelativeLayout.LayoutParams layoutParams = null;
		if (ss >= tt) {
			int layoutWidth = (int) screenHeight;
			layoutParams = new RelativeLayout.LayoutParams(layoutWidth,
					(int) (layoutWidth * 640f / 360f));
		} else {
			int layoutHeight = (int) screenWith;
			layoutParams = new RelativeLayout.LayoutParams(
					(int) (layoutHeight * 360f / 640f), layoutHeight);
		}
		if (ss > tt) {

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			layoutParams.topMargin = -(int) ((layoutParams.height - screenWith
					+ screenWith - screenHeight) / 2f);
			layoutParams.bottomMargin = -(int) ((layoutParams.height
					- screenWith + screenWith - screenHeight) / 2f);
			layoutParams.leftMargin = -(int) ((layoutParams.width - screenHeight) / 2f);
			layoutParams.rightMargin = -(int) ((layoutParams.width - screenHeight) / 2f);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			int tm = (int) (-(screenWith - screenHeight + screenWith - screenHeight) / 2f);
			int lm = -(int) ((layoutParams.width - screenHeight) / 2f);
			layoutParams.topMargin = tm;
			layoutParams.bottomMargin = tm;
			layoutParams.leftMargin = lm;
			layoutParams.rightMargin = lm;
		}
		return layoutParams;
	}

	/**
	 * Does nothing until a push URL is known. Otherwise it requests program details, joins the
	 * chat room with flag "1" for a master and "0" for a deputy when a user is logged in, and
	 * gives the chat view the socket and a program info that holds only the room id. A master then
	 * starts the cover upload.
	 */
	private void startPushStream() {
		if (!TextUtils.isEmpty(mPushUrl)) {
			requestLiveInfo(roomId);
			LoginUserInfo loginUserInfo = LoginUtil
					.getLoginUserInfo(getActivity().getApplicationContext());
			if (loginUserInfo != null) {
				DebugLog.log("SocketConnect", "MyStartLive");
				String liverOrAudienceFlag = "1";// 1主播0听众
				if (isMaster()) {
					liverOrAudienceFlag = "1";
				} else {
					liverOrAudienceFlag = "0";
				}
				connectToServer(loginUserInfo.getUid(),
						roomId, loginUserInfo.getPicture(),
						loginUserInfo.getNickName(), liverOrAudienceFlag);
				mChatView.initSocket(mSocket);
				FixedProgramInfo fixInfo = new FixedProgramInfo();
				fixInfo.setId(roomId);
				mChatView.setmInfo(fixInfo);
			}
			if (isMaster()) {
				uploadLiveCover();
			}
		}
	}

	public TitleBarCenterView getTitleBar() {
		return mLoverPersView;
	}

	public void reportLiveConnectLog(String code, String sid,
			String url, String sip, String durationTime) {
	}

	/**
	 * 拷贝大图文件
	 */
	public void copyCover(String srcName, String tarName) {
		FileInputStream fis = null;
		FileOutputStream out = null;
		// Copies the app-private file srcName in 1 KB chunks to tarName.png, in the external
		// Pictures folder when an SD card exists and in a private Pictures directory otherwise. An
		// existing target is deleted first. Any failure is only printed, and both streams are
		// closed quietly.
		try {
			fis = getActivity().openFileInput(srcName);
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			File storageFile = null;
			if (Utils.isSdcardExist()) {
				storageFile = new File(LiveConstants.rootFolder
						+ "/Pictures" + File.separator + tarName + ".png");
			} else {
				storageFile = new File(getActivity()
						.getApplicationContext().getDir("Pictures",
								Context.MODE_PRIVATE).getAbsolutePath()
						+ tarName + ".png");
			}

			if (storageFile.exists()) {
				storageFile.delete();
			}

			int len = 0;
			byte[] buffer = new byte[1024];
			out = new FileOutputStream(storageFile);
			while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(fis);
			Utils.closeQuietly(out);
		}
	}

	/**
	 * Picks the cover source in this order: the user's custom cover, uploaded once and also copied
	 * under FILE_NAME; then a cover id stored in preferences under the room id; otherwise a timer
	 * that first fires after 5 s and then every 300000 ms, each time uploading a new screenshot
	 * from the controller.
	 */
	private void uploadLiveCover() {
		if (needUploadCustomCover) {
			thumbnailFileName = CoverUtil.uploadCoverBitmap(getActivity(),
					CoverUtil.getCoverBitmap(getActivity()), 1, 1, roomId);
			copyCover("livecover", FILE_NAME);
		} else {
			String coveredId = PreferenceUtil.getString(roomId + "", "",
					getActivity());
			if (!TextUtils.isEmpty(coveredId)) {
				thumbnailFileName = coveredId;
			} else {
				uploadCoverTimer = new Timer();
				uploadCoverTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The field is read once into a local, so a release that sets it to null
						// during this run cannot break the calls below.
						LiveManager controller = recorderController;
						if (controller != null) {
						
							Bitmap bitmap = controller.getScreenShot();
							// The screenshot is saved as FILE_NAME.png before the same bitmap is
							// uploaded, and the upload result replaces thumbnailFileName.
							saveBitmap(bitmap, FILE_NAME);
							DebugLog.log("UploadCover", "bitmap is " + bitmap
									+ ",roomId is " + roomId);
							thumbnailFileName = CoverUtil.uploadCoverBitmap(
									getActivity(), bitmap, 1, 1, roomId);
						}
					}
				}, 5000, 5 * 60 * 1000);
			}
		}
	}

	/**
	 * 处理预约直播的开播返回结果
	 * 
	 * @param object
	 */
	private void responseSchedulePushUrlInfo(Object object, long startTime) {
		// Stores how long the scheduled start took, from the time in the live parameters until
		// now, under the key startPlanProgram.
		long endTime = System.currentTimeMillis();
		SPManager.setTimeCost(getActivity().getApplicationContext(),
				"startPlanProgram", startTime, endTime);
		// A null reply is retried 3 seconds later on the main thread unless the screen has paused.
		// connectTime decides whether this is a retry or the close with code "98".
		if (object == null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!hasPaused) {
						connectTime++;
						if (connectTime < 3) {
							if (planProgramId != 0 && planProgramId != -1) {
								recorderController
										.setPlanProgramId(String
												.valueOf(planProgramId));
								recorderController
										.startLive(
												LiveManager.LivePattern.LIVE_START,
												false);
							} else {
								recorderController
										.startLive(
												LiveManager.LivePattern.LIVE_START,
												false);
							}
						} else {
							DebugLog.log("LePushStream", "2:connectTime="
									+ connectTime);
							try {
								if (live_loading.getVisibility() == View.VISIBLE) {
									closeActivity = "98";
									thumbnailFileName = "";
									DebugLog.log("DoubleLive", "activity finish 6");
									if (onCloseLiveListener!=null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									getActivity().finish();
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}, 3000);
		} else {
			// Parsed with the push-start parser. A null result follows the same retry and close
			// rule as a null reply.
			StartPushLiveRequest request = new StartPushLiveRequest();
			StartLiveInfo liveInfo = (StartLiveInfo) request.parser(object);
			if (liveInfo == null) {
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								if (!hasPaused) {
									connectTime++;
									if (connectTime < 3) {
										DebugLog.log("LePushStream",
												"3:connectTime="
														+ connectTime);
										if (planProgramId != 0
												&& planProgramId != -1) {
											recorderController.setPlanProgramId(String
													.valueOf(planProgramId));
											recorderController
													.startLive(
															LiveManager.LivePattern.LIVE_START,
															false);
										} else {
											recorderController
													.startLive(
															LiveManager.LivePattern.LIVE_START,
															false);
										}
									} else {
										try {
											DebugLog.log("LePushStream",
													"4:connectTime="
															+ connectTime);
											if (live_loading
													.getVisibility() == View.VISIBLE) {
												closeActivity = "98";
												thumbnailFileName = "";
												DebugLog.log("DoubleLive", "activity finish 8");
												if (onCloseLiveListener!=null) {
													onCloseLiveListener.doBeforeCloseLive();
												}
												getActivity().finish();
											}
										} catch (Exception e) {
										}
									}
								}
							}
						}, 3000);
			} else {
				// 根据接口返回判断是否显示邀请按钮
				if (liveInfo.sourceType == 3) {
					mChatView.setBtnInviteGone();
				} else {
					mChatView.setBtnInviteVisible();
				}
				// 获取点赞动画资源
				String likeIconUrl = liveInfo.likeIconUrl;
				String likeIconMd5 = liveInfo.likeIconMd5;
				downLoadIcons(likeIconUrl, likeIconMd5);

				// Only non-empty fields overwrite the stored push URL, sid, uid and activity id,
				// so an earlier value survives a reply that leaves one out.
				if (!TextUtils.isEmpty(liveInfo.pushurl)) {
					mPushUrl = liveInfo.pushurl;
					DebugLog.log("LePushStream", "6:connectTime="
							+ connectTime);
				}
				if (!TextUtils.isEmpty(liveInfo.sid)) {
					sid = liveInfo.sid;
				}
				if (!TextUtils.isEmpty(liveInfo.uid)) {
					uid = liveInfo.uid;
				}
				if (!TextUtils.isEmpty(liveInfo.activityId)) {
					activityId = liveInfo.activityId;
				}
				if (hasPaused) {
					// 当请求成功，但是后台已经暂停，判断是否为主播，是主播，关闭当前直播
					DebugLog.log("LePushStream", "7:hasPaused=" + hasPaused);
					if (isMaster()) {
						requestCloseLive(liveInfo.roomId);
					}
				} else {
					// A room id of zero keeps the current one.
					if (liveInfo.roomId != 0) {
						DebugLog.log("LePushStream", "8:hasPaused="
								+ hasPaused);
						roomId = liveInfo.roomId;
					}
					mPushResult = liveInfo.result;
					// 601 with error E004 shows the broadcasting toast, clears
					// openPushEndActivityWhenPushEnd and closes the screen. Other 601 errors retry
					// after 3 s without advancing connectTime, so they repeat as long as the
					// server answers the same way and the screen has not paused.
					if ("601".equals(mPushResult)) {
						DebugLog.log("LePushStream", "9:hasPaused="
								+ hasPaused);
						if ("E004".equals(liveInfo.error)) {
							openPushEndActivityWhenPushEnd = false;
							ToastUtil.showMessage(getActivity(),
									R.string.broadcasting);
							if (onCloseLiveListener!=null) {
								onCloseLiveListener.doBeforeCloseLive();
							}
							getActivity().finish();
						} else {
							new Handler(Looper.getMainLooper())
									.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!hasPaused) {
												if (planProgramId != 0
														&& planProgramId != -1) {
													recorderController
															.setPlanProgramId(String
																	.valueOf(planProgramId));
													recorderController
															.startLive(
																	LiveManager.LivePattern.LIVE_START,
																	false);
												} else {
													recorderController
															.startLive(
																	LiveManager.LivePattern.LIVE_START,
																	false);
												}
											}
										}
									}, 3000);
						}
					} else if ("200".equals(mPushResult)) {
						// 200 is the only result that starts pushing; both stream ids are stored
						// before startPushStream reads them.
						streamId1 = liveInfo.streamId1;
						streamId2 = liveInfo.streamId2;
						DebugLog.log("LePushStream", "12:hasPaused="
								+ hasPaused);
						startPushStream();
					} else {
						DebugLog.log("LePushStream", "11:hasPaused="
								+ hasPaused);
						// 当请求成功，但是后台返回的结果非正常，尝试重新请求
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (!hasPaused) {
											if (planProgramId != 0
													&& planProgramId != -1) {
												recorderController
														.setPlanProgramId(String
																.valueOf(planProgramId));
												recorderController
														.startLive(
																LiveManager.LivePattern.LIVE_START,
																false);
											} else {
												recorderController
														.startLive(
																LiveManager.LivePattern.LIVE_START,
																false);
											}
										}
									}
								}, 3000);
					}
				}
			}
		}

	}

	/**
	 * Handles the reply for a new, unscheduled program in the same way as
	 * responseSchedulePushUrlInfo, with three differences: it parses with the start-live parser,
	 * times the call under createProgram, and, when not paused, reports the room id to
	 * onFragmentInfoCallback before it checks the result code.
	 */
	private void responsePushUrlInfo(Object object, long startTimeMills) {
		long endTime = System.currentTimeMillis();
		SPManager.setTimeCost(getActivity(), "createProgram",
				startTimeMills, endTime);
		if (object == null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!hasPaused) {
						connectTime++;
						if (connectTime < 3) {
							if (planProgramId != 0 && planProgramId != -1) {
								recorderController
										.setPlanProgramId(String
												.valueOf(planProgramId));
								recorderController
										.startLive(
												LiveManager.LivePattern.LIVE_START,
												false);
							} else {
								recorderController
										.startLive(
												LiveManager.LivePattern.LIVE_START,
												false);
							}
						} else {
							try {
								if (live_loading.getVisibility() == View.VISIBLE) {
									closeActivity = "98";
									if (onCloseLiveListener!=null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									getActivity().finish();
									thumbnailFileName = "";
									DebugLog.log("DoubleLive", "activity finish 3");
									getActivity().finish();
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}, 3000);
		} else {
			StartLiveRequest request = new StartLiveRequest();
			StartLiveInfo liveInfo = (StartLiveInfo) request.parser(object);
			if (liveInfo == null) {
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								if (!hasPaused) {
									connectTime++;
									if (connectTime < 3) {
										if (planProgramId != 0
												&& planProgramId != -1) {
											recorderController
													.setPlanProgramId(String
															.valueOf(planProgramId));
											recorderController
													.startLive(
															LiveManager.LivePattern.LIVE_START,
															false);
										} else {
											recorderController
													.startLive(
															LiveManager.LivePattern.LIVE_START,
															false);
										}
									} else {
										try {
											if (live_loading
													.getVisibility() == View.VISIBLE) {
												closeActivity = "98";
												if (onCloseLiveListener!=null) {
													onCloseLiveListener.doBeforeCloseLive();
												}
												getActivity().finish();
												thumbnailFileName = "";
												DebugLog.log("DoubleLive",
														"activity finish 5");
												getActivity().finish();
											}
										} catch (Exception e) {
										}
									}
								}
							}
						}, 3000);
			} else {
				// 根据接口返回判断是否显示邀请按钮
				if (liveInfo.sourceType == 3) {
					mChatView.setBtnInviteGone();
				} else {
					mChatView.setBtnInviteVisible();
				}
				String likeIconUrl = liveInfo.likeIconUrl;
				String likeIconMd5 = liveInfo.likeIconMd5;
				downLoadIcons(likeIconUrl, likeIconMd5);

				if (!TextUtils.isEmpty(liveInfo.pushurl)) {
					mPushUrl = liveInfo.pushurl;
				}
				if (!TextUtils.isEmpty(liveInfo.sid)) {
					sid = liveInfo.sid;
				}
				if (!TextUtils.isEmpty(liveInfo.uid)) {
					uid = liveInfo.uid;
				}
				if (!TextUtils.isEmpty(liveInfo.activityId)) {
					activityId = liveInfo.activityId;
				}
				if (hasPaused) {
					if (isMaster()) {
						requestCloseLive(liveInfo.roomId);
					}
				} else {
					if (liveInfo.roomId != 0) {
						roomId = liveInfo.roomId;
					}
					if (onFragmentInfoCallback!=null) {
						onFragmentInfoCallback.onLiveProgramIdCallback(String.valueOf(roomId));
					}
					mPushResult = liveInfo.result;
					if ("601".equals(mPushResult)) {
						if ("E004".equals(liveInfo.error)) {
							openPushEndActivityWhenPushEnd = false;
							ToastUtil.showMessage(getActivity(),
									R.string.broadcasting);
							if (onCloseLiveListener!=null) {
								onCloseLiveListener.doBeforeCloseLive();
							}
							getActivity().finish();
						} else {
							new Handler(Looper.getMainLooper())
									.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!hasPaused) {
												if (planProgramId != 0
														&& planProgramId != -1) {
													recorderController
															.setPlanProgramId(String
																	.valueOf(planProgramId));
													recorderController
															.startLive(
																	LiveManager.LivePattern.LIVE_START,
																	false);
												} else {
													recorderController
															.startLive(
																	LiveManager.LivePattern.LIVE_START,
																	false);
												}
											}
										}
									}, 3000);
						}
					} else if ("200".equals(mPushResult)) {
						streamId1 = liveInfo.streamId1;
						streamId2 = liveInfo.streamId2;
						startPushStream();
					} else {
						// 当请求成功，但是后台返回的结果非正常，尝试重新请求
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (!hasPaused) {
											if (planProgramId != 0
													&& planProgramId != -1) {
												recorderController
														.setPlanProgramId(String
																.valueOf(planProgramId));
												recorderController
														.startLive(
																LiveManager.LivePattern.LIVE_START,
																false);
											} else {
												recorderController
														.startLive(
																LiveManager.LivePattern.LIVE_START,
																false);
											}
										}
									}
								}, 3000);
					}
				}
			}
		}
	}

	/**
	 * Picks the like-animation icons for the chat view. With no URL or no checksum it passes an
	 * empty path. If a folder for this checksum already exists, it reuses the path stored under
	 * the checksum in preferences. Otherwise it downloads the icons and sets the local path on
	 * success, or the empty path on failure.
	 */
	private void downLoadIcons(String likeIconUrl, String likeIconMd5) {
		if (TextUtils.isEmpty(likeIconUrl) || TextUtils.isEmpty(likeIconMd5)) {
			FavorIconUtils.setFavorIcon(mChatView, "", getActivity());
		} else {
			if (!FavorIconUtils.isExistFavorFolder(likeIconMd5, getActivity())) {
				FavorIconUtils.downloadFavorIcon(likeIconUrl, likeIconMd5,
						getActivity(), new FavorIconUtils.FavorCallBack() {
							// 点赞动画资源下载完成
							@Override
							public void FavorDownloadComplete(
									String localFavorPath) {
								FavorIconUtils.setFavorIcon(mChatView,
										localFavorPath, getActivity());
							}

							@Override
							public void FavorDownloadError() {
								FavorIconUtils.setFavorIcon(mChatView, "",
										getActivity());
							}
						});
			} else {
				String localFavorPath = PreferenceUtil.getString(likeIconMd5,
						"", getActivity());
				FavorIconUtils
						.setFavorIcon(mChatView, localFavorPath, getActivity());
			}
		}
	}

	/**
	 * Sends a closeProgram command for the room unless the id is -1. The header's time cost is 0,
	 * and both the success and the error reply are ignored.
	 */
	private void requestCloseLive(int roomId) {
		if (roomId != -1) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("roomId", roomId + "");

			CmdBody body = new CmdBody();
			body.cmd = "closeProgram";
			body.data = dataMap;
			List<CmdBody> commands = new ArrayList<CmdBody>();
			commands.add(body);
			CmdHeader cmdHeader = new CmdHeader(
					getActivity().getApplicationContext(), 0L);
			CmdData cmdData = new CmdData(commands, cmdHeader);
			CloseLiveRequest request = new CloseLiveRequest();
			request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
				@Override
				public void onSuccess(Object object) {
				}
			}, new LetvCallback.OnLetvErrorListener() {
				@Override
				public void onError(HttpException error) {
				}
			});

		}
	}

	/**
	 * 检测是否有录音权限
	 */
	private void initAudio() {
		AudioRecord record = null;
		try {
			// Opens the microphone at 44100 Hz, mono, 16-bit, with the smallest buffer the
			// platform allows, then starts it and checks whether it is really recording. The
			// record is stopped and released afterward, and any exception counts as not recording.
			int bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC,
					44100, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			int recordingState = record.getRecordingState();
			if (recordingState == AudioRecord.RECORDSTATE_RECORDING) { // 录制中
				Utils.setStartRecordingState(true);
			} else {
				Utils.setStartRecordingState(false);
			}
			record.stop();
			record.release();

		} catch (Exception e) {
			Utils.setStartRecordingState(false);
			if (record != null) {
				record.release();
			}
		}
	}

	/**
	 * Tears the live down. It sets hasPaused, cancels the cover timer and any pending camera
	 * switch, turns off the torch, reports the push end with the chrono duration and
	 * closeActivity, leaves any two-host session, releases the controller, stops the chrono,
	 * closes a master's room, stops the chat and disconnects. It then posts the finish after 0 ms
	 * if immediateFinish was already set, or after 1000 ms otherwise.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hasPaused = true;
		
		if (null != uploadCoverTimer) {
			uploadCoverTimer.cancel();
		}
		uploadCoverTimer = null;
		
		if (handler.hasMessages(SWITCH_CAMERA)) {
			handler.removeMessages(SWITCH_CAMERA);
		}

		// 直播退出时，关闭闪光灯
		closeFlashLight();
		if (TextUtils.isEmpty(mIp)) {

		}
		String time = String.valueOf(mLoverPersView.getDurationTime());
		LiveManager.getInstance().reportPushEndLog(
				getActivity().getApplicationContext(), time, closeActivity);

		// With false, a deputy leaves only when an earlier program id is recorded, and a master
		// ends the invitation through masterClosePuty.
		closeDoubleLive(false);

		DebugLog.log("LePushStream", "onPause");
		// 释放推流控制器
		releaseRecorderController();
		mLoverPersView.stopChrono();
		if (isMaster()) {
			requestCloseLive(roomId);
		}
		mChatView.pause();
		mChatView.stop();
		disconnectFromServer();

		// immediateFinish is true after either branch, so any later pause finishes without the
		// delay.
		int closeDelayTime = 0;
		if (immediateFinish) {
			immediateFinish = true;
			closeDelayTime = 0;
		} else {
			immediateFinish = true;
			closeDelayTime = 1000;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openPushEndActivityWhenPushEnd = true;

				// isDestroyed is true once onDestroy has run, and isFinishing is true after an
				// earlier finish, so this runnable calls the listener and finish only when nothing
				// else has closed the screen.
				if (!isDestroyed && !getActivity().isFinishing()) {
					if (onCloseLiveListener!=null) {
						onCloseLiveListener.doBeforeCloseLive();
					}
					getActivity().finish();
				}

				endStreamCause = 0;
			}
		}, closeDelayTime);
	}

	private boolean immediateFinish = false;

	/**
	 * Returns GONE for the front camera or for a back camera without flash support, and VISIBLE
	 * otherwise or when there is no controller. When it returns GONE, it also resets the icon to
	 * the off image.
	 */
	private int isShowSwitchFlashImg() {
		int isShowCameraFlash = View.VISIBLE;
		if (recorderController != null) {
			boolean isFrontCamera = recorderController.isFrontCamera();
			if (isFrontCamera) {
				isShowCameraFlash = View.GONE;
			} else {
				boolean isSupport = recorderController
						.isSupportedFlashMode();
				if (!isSupport) {
					isShowCameraFlash = View.GONE;
				}
			}
			if (isShowCameraFlash == View.GONE) {
				mFlashIV.setImageResource(R.drawable.unbolt_background);
			}
		}
		return isShowCameraFlash;
	}

	/**
	 * Acts only while the torch is on: it resets the icon, flips the flag to false and turns the
	 * flash off. It dereferences recorderController, so it has to run before
	 * releaseRecorderController, as it does in onPause.
	 */
	private void closeFlashLight() {
		if (mFlashLight) {
			mFlashIV.setImageResource(R.drawable.icon_flashlight_nm);
			mFlashLight = !mFlashLight;
			recorderController.setCameraFlashMode(mFlashLight);
		}
	}

	private String closeActivity;

	/**
	 * 请求节目详情
	 */
	private void requestLiveInfo(final int liveId) {
		// Sends a programDetail command for liveId. The header carries the duration stored for
		// this command by the previous call, and both replies store the new duration. The
		// callbacks capture startTime, so it must stay unchanged.
		long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("id", liveId + "");

		CmdBody body = new CmdBody();
		body.cmd = "programDetail";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(
				getActivity().getApplicationContext(), SPManager.getTimeCost(
						getActivity().getApplicationContext(),
						"programDetail"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final LiveInfoRequest request = new LiveInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "programDetail",
						startTime, endTime);
				mLiveInfo = (LiveInfo) request.parser(object);
				if (mLiveInfo != null) {
					// For a deputy the same reply is also read as FixedProgramInfo to fill in chat
					// history and counters.
					if (!isMaster()) {
						try {
							FixedProgramInfo mInfos = (FixedProgramInfo) request
									.parser2(object);
							if (mInfos != null) {
								ChatEvent recentSystemComment = mInfos
										.getRecentSystemComment();
								if (recentSystemComment != null) {
									mChatView.setCmsTipsSwitch(true);
									mChatView
											.setCmsTipsData(recentSystemComment);
								}
								ArrayList<ChatEvent> recentComment = mInfos
										.getRecentComment();
								if (recentComment != null
										&& recentComment.size() > 0) {
									for (int i = 0; i < recentComment.size(); i++) {
										mChatView.addMessage(recentComment
												.get(i));
									}
									mChatView.addMessageFinish();
								}
								mChatView.setmInfo(mInfos);
								setInitData(mInfos.getIsCarousel(), mInfos);
							}
						} catch (Exception e) {
						}
						String likeIconUrl = mLiveInfo.getLikeIconUrl();
						String likeIconMd5 = mLiveInfo.getLikeIconMd5();
						downLoadIcons(likeIconUrl, likeIconMd5);
					}
					// The watermark is moved to its place for the current orientation before
					// ImageLoader loads the logo into it.
					if (!TextUtils.isEmpty(mLiveInfo.getLogo())) {
						ModifyWaterMarkLoaction(getResources()
								.getConfiguration());
						ImageLoader.getInstance().displayImage(
								mLiveInfo.getLogo(), mWaterMark);
					}
				}
			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "programDetail",
						startTime, endTime);
				// Codes 1001, 1002 and 1004–1008 all show the connection toast, 1003 shows the
				// no-network toast, and any other code is silent.
				switch (error.getErrorCode()) {
				case 1001:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
					DebugLog.log("StartLiveFragment", "222");
					ToastUtil
							.showMessage(
									getActivity()
											.getApplicationContext(),
									R.string.error_toast_message_net_connect);
					break;
				case 1002:
					DebugLog.log("StartLiveFragment", "111");
					ToastUtil
							.showMessage(
									getActivity()
											.getApplicationContext(),
									R.string.error_toast_message_net_connect);
					break;
				case 1003:
					ToastUtil
							.showMessage(
									getActivity()
											.getApplicationContext(),
									R.string.nonetwork);
					break;
				}
			}
		});
	}

	/**
	 * 设置初始化信息
	 * 
	 * @param mInfos
	 */
	private void setInitData(int isCarousel, FixedProgramInfo mInfos) {
		// Fills the title bar and counters from the program detail a deputy receives. playTime,
		// when present, seeds the chrono, and a value that is not a number gives 0. The name and
		// icon follow when set, then the online, total-viewer and like counts. Finally the chrono
		// starts and the viewer list loads for the program id.
		if (mInfos != null) {
			if (mInfos.getPlayTime() != null) {
				long startduring = 0;
				try {
					startduring = Long.parseLong(mInfos.getPlayTime());
				} catch (Exception e) {
				}
				mLoverPersView.setStartDuring(startduring, isCarousel);
			}
			if (mInfos.getUser() != null
					&& mInfos.getUser().getNickName() != null) {
				mLoverPersView.setLiverName(mInfos.getUser().getNickName());
			}
			if (mInfos.getUser() != null
					&& mInfos.getUser().getUserIcon() != null) {
				mLoverPersView.setLiverIcon(mInfos.getUser().getUserIcon());
			}
			mChatView.setPersonsNum(mInfos.getWatchNum());// 显示在线人数
			mChatView.setViewersTotal(mInfos.getWatchCount());// 直播累计观众人数
			mChatView.setLoversNum(mInfos.getLikeNum());
			mLoverPersView.startChrono();
			mChatView.initViewerData(String.valueOf(mInfos.getId()));
		}
	}

	/**
	 * Clears isDestroyed so dialogs may open, restarts the preview on every resume but the first,
	 * shows the loading view while offline, and resumes the chat. In a two-host session it gives
	 * the sub-view the size opposite to the preview's. A deputy with invite data shows a
	 * connecting message and plays the master's stream 500 ms later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isDestroyed = false;
		if (!isFirst) {
			if (recorderController != null) {
				recorderController
						.startLive(LiveManager.LivePattern.LIVE_PREVIEW, false);
			}
		} else {
			isFirst = false;
		}
		if (!Utils.isNetworkConnected(getActivity())) {
			showLoading();
		} else {
			hideLoading();
		}

		mChatView.resume();
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.MATCH);
			} else {
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.SMALL);
			}
		}
		if (!isMaster()) {
			if (mDoubleLiveInfo != null) {
				mLiveViewSub.showLoading(getActivity().getResources()
						.getString(R.string.connecting), 0);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playVideoByStreamId(mDoubleLiveInfo.streamId);
					}
				}, 500);
			}
		}
	}

	/**
	 * Stops and destroys everything in the controller but keeps the reference, unlike
	 * releaseRecorderController.
	 */
	private void stopRecorder() {
		if (recorderController != null) {
			recorderController
					.stopLive(LiveManager.LivePattern.LIVE_DESTROY_ALL);
		}
	}

	/**
	 * Stops with LIVE_DESTROY_ALL and drops the reference, so later calls do nothing.
	 */
	private void releaseRecorderController() {
		if (recorderController != null) {
			recorderController
					.stopLive(LiveManager.LivePattern.LIVE_DESTROY_ALL);
			recorderController = null;
		}
	}

	/**
	 * Marks the fragment destroyed, which every dialog show checks, and stops orientation events.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.log("LeFragment", "StartLiveFragment onDestroy");
		isDestroyed = true;
		disableOrientation();
	}

	public void disableOrientation() {
		if (null != orientationEventListener) {
			orientationEventListener.disable();
		}
	}

	/**
	 * Both loading calls check the current state first, so show and hide are issued only when the
	 * state changes.
	 */
	public void showLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			mLoadingView.show(false, true);
		}
	}

	public void hideLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}

	/**
	 * Finds the views and wires the close, keyboard, head-view, chat, new-messages hint and
	 * overlay listeners. It also fills the title bar: a master shows the logged-in user and a
	 * deputy the name and picture from the invite answer, both with a zero duration. The chat
	 * counters start at 0 until program detail arrives.
	 */
	private void initViews() {

		rootView.findViewById(R.id.novoice_rel).setVisibility(View.GONE);
		doubleLiveRootView = (RelativeLayout) rootView
				.findViewById(R.id.double_live_layout);
		DebugLog.log("LeMiFragment", "doubleLiveRootView=" + doubleLiveRootView);
		mWaterMark = (ImageView) rootView.findViewById(R.id.water_mark_iv);
		// The two-host root gets the full screen size in pixels; onConfigurationChanged resizes it
		// the same way.
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
				Utils.getScreenWidth(getActivity().getApplicationContext()),
				Utils.getScreenHeight(getActivity().getApplicationContext()));
		doubleLiveRootView.setLayoutParams(plp);
		mRootRel = (MRelativelayout) rootView.findViewById(R.id.mystartlive_mrel);
		closeView = (TextView) rootView.findViewById(R.id.close_view);
		// The close text and the close icon open the same dialog: a master is asked to end the
		// live, and a deputy to leave the two-host session.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				if (isMaster()) {
					showCloseLiveDialog(
							builder,
							getString(R.string.confirm_close_live),
							getString(R.string.continue_live),
							getString(R.string.close_continue_dialog),
							false, true);
				} else {
					showClosePutyLiveDialog(
							builder,
							getActivity().getResources().getString(
									R.string.js_ytdzb),
							getActivity().getResources()
									.getString(R.string.confirm),
							getActivity().getResources()
									.getString(R.string.cancel), false, true);
				}
			}
		});
		mRootRel.setCanScroll(false);
		mRootRel.setOnkbdStateListener(new MRelativelayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state,
					int keyboardHeight) {
				// For state -3, the keyboard height is added to the bottom margin of the layout
				// that fills the screen: the camera layout in a single live or when the preview is
				// large, and the two-host root when the preview is small. Any other state
				// subtracts the same height, so the margin returns to its value only if each -3 is
				// followed by one other state with the same height.
				if (isDoubleLive()) {
					if (!isPushStreamWindowSmall) {
						if (state == -3) {
							// 键盘显示
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraRecordLayout
									.getLayoutParams();
							lp.bottomMargin += keyboardHeight;
							mCameraRecordLayout.setLayoutParams(lp);

						} else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraRecordLayout
									.getLayoutParams();
							lp.bottomMargin -= keyboardHeight;
							mCameraRecordLayout.setLayoutParams(lp);
						}
					} else {
						if (state == -3) {
							// 键盘显示
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) doubleLiveRootView
									.getLayoutParams();
							lp.bottomMargin += keyboardHeight;
							doubleLiveRootView.setLayoutParams(lp);

						} else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) doubleLiveRootView
									.getLayoutParams();
							lp.bottomMargin -= keyboardHeight;
							doubleLiveRootView.setLayoutParams(lp);
						}
					}
				} else {
					if (state == -3) {
						// 键盘显示
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraRecordLayout
								.getLayoutParams();
						lp.bottomMargin += keyboardHeight;
						mCameraRecordLayout.setLayoutParams(lp);

					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraRecordLayout
								.getLayoutParams();
						lp.bottomMargin -= keyboardHeight;
						mCameraRecordLayout.setLayoutParams(lp);
					}
				}
			
			}
		});
		mEndLiveTopView = new EndLiveTopView(getActivity());
		mEndLiveTopView
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Stopping from the head view sets immediateFinish, so onPause finishes without its
		// one-second delay.
		mEndLiveTopView.setOnStopLiveListener(new EndLiveTopView.OnStopLiveListener() {

			@Override
			public void onStopLive() {
				immediateFinish = true;
				DebugLog.log("DoubleLive", "activity finish 11");
				if (onCloseLiveListener!=null) {
					onCloseLiveListener.doBeforeCloseLive();
				}
				getActivity().finish();
			}

		});
		mRootRel.setHeadView(mEndLiveTopView);
		mRootRel.setOnScrollVerticalListener(mEndLiveTopView);
		mCameraRecordLayout = (RelativeLayout) rootView
				.findViewById(R.id.camera_record_layout);

		mChatView = (ChatView) rootView.findViewById(R.id.id_chat_view);
		mChatView.setUIFlag("startLive");
		mChatView.setOnInviteClickListener(this);
		mChatView.setLiveMode(ChatView.LiveMode.LIVER);
		mChatView.showBottomBtns();

		mChatView.setOnAddFavorCallBack(this);
		mChatView.setOnChatViewListener(this);
		if (null != mChatView) {
			mChatView.setIsAudioGrant(mIsAudioGranted);
		}

		mLookInfo = (TextView) rootView.findViewById(R.id.live_lookinfo);
		// The new-messages hint shows only when the adapter asks for it, the adapter is set to
		// display, and the chat is open. Tapping the hint scrolls to the bottom and hides it.
		mChatView
				.setLookInfo(new RecyclerViewAdapter.ShowLookInfoCallBack() {
					@Override
					public void isShow(boolean isShowLookInfo) {
						if (isShowLookInfo
								&& mChatView.getAdapter().getShouldDisplay()
								&& !chatClosing) {
							mLookInfo.setVisibility(View.VISIBLE);
						} else {
							mLookInfo.setVisibility(View.GONE);
						}
					}
				});
		mLookInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChatView.goRecyclerViewBottom();
				mLookInfo.setVisibility(View.GONE);
			}
		});
		mLoverPersView = (TitleBarCenterView) rootView
				.findViewById(R.id.startlive_titlebar_center);
		mLoverPersView.setUIFlag("startLive");
		// Read before the view has been laid out, when getHeight still returns 0.
		initTitleHeight = mLoverPersView.getHeight();

		mLoverPersView.setVisibleName(true);

		mUnshieldIV = (ImageView) rootView.findViewById(R.id.unshield_iv);

		mUnshieldIV.setVisibility(View.GONE);

		String s = Build.MODEL;
		mUnshieldIV.setImageResource(R.drawable.eye_background);
		// The tag stored under the view's own id holds the toggle state that onClick reads: "open"
		// goes with the eye icon and "closed" with the unshield icon.
		mUnshieldIV.setTag(R.id.unshield_iv, "open");
		if (Build.VERSION.SDK_INT < 18) {
			mUnshieldIV.setVisibility(View.GONE);
		}

		mFlashIV = (ImageView) rootView.findViewById(R.id.bolt_iv);
		mFlashIV.setVisibility(View.GONE);

		mSwitchCameraIV = (ImageView) rootView
				.findViewById(R.id.camera_switch_iv);

		live_loading = (RelativeLayout) rootView.findViewById(R.id.live_load_bg);

		live_loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		mCloseIV = (ImageView) rootView.findViewById(R.id.close_stream_iv);
		mCloseIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				if (isMaster()) {
					showCloseLiveDialog(
							builder,
							getString(R.string.confirm_close_live),
							getString(R.string.continue_live),
							getString(R.string.close_continue_dialog),
							false, true);
				} else {
					showClosePutyLiveDialog(
							builder,
							getActivity().getResources().getString(
									R.string.js_ytdzb),
							getActivity().getResources()
									.getString(R.string.confirm),
							getActivity().getResources()
									.getString(R.string.cancel), false, true);
				}

			}
		});

		setListeners();
		// The title bar starts at zero duration. A master shows the logged-in user and a deputy
		// shows the inviting host, each field only when it is non-null.
		LoginUserInfo loginUser = LoginUtil
				.getLoginUserInfo(getActivity().getApplicationContext());
		if (isMaster()) {
			if (loginUser != null) {
				mLoverPersView.setStartDuring("0");
				if (loginUser.getNickName() != null) {
					mLoverPersView.setLiverName(loginUser.getNickName());
				}
				if (loginUser.getPicture() != null) {
					mLoverPersView.setLiverIcon(loginUser.getPicture());
				}
			}
		} else {
			if (mDoubleLiveInfo != null) {
				mLoverPersView.setStartDuring("0");
				if (mDoubleLiveInfo.uName != null) {
					mLoverPersView.setLiverName(mDoubleLiveInfo.uName);
				}
				if (mDoubleLiveInfo.uPic != null) {
					mLoverPersView.setLiverIcon(mDoubleLiveInfo.uPic);
				}
			}
		}

		mChatView.setPersonsNum(0);
		mChatView.setLoversNum(0);

		// 直播分享
		mChatView.setShareOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFragmentInfoCallback!=null) {
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});

		mLoverPersView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Utils.hasVoicePermissionOps(getActivity().getApplicationContext());
	}

	private boolean isSuppotHardencode() {
		boolean isSupport = false;
		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)
				&& !("Letv X600".equalsIgnoreCase(model) || "X600"
				.equalsIgnoreCase(model))) {
			if ("Le 1".equalsIgnoreCase(model)) {
				isSupport = false;
			}
		}
		return isSupport;
	}

	private ShareDialog dialog = null;

	/**
	 * Loads the account of the logged-in user for a master, or of the inviting host for a deputy,
	 * and shows it in a follow dialog after dismissing any earlier one. The deputy branch needs
	 * mDoubleLiveInfo. A null parse shows the connection toast, and errors map to toasts as in
	 * requestLiveInfo.
	 */
	private void requestUserInfo() {
		long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		if (isMaster()) {
			if (LoginUtil.getLoginUserInfo(getActivity()
			                                 .getApplicationContext()) !=null) {
				dataMap.put("userId", LoginUtil.getLoginUserInfo(getActivity()
						.getApplicationContext()).getUid());
			}
		} else {
			dataMap.put("userId", mDoubleLiveInfo.uid);
		}
		CmdBody body = new CmdBody();
		body.cmd = "userAccount";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(
				getActivity().getApplicationContext(), SPManager.getTimeCost(
						getActivity(), "userAccount"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final UserInfoRequest request = new UserInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "userAccount",
						startTime, endTime);
				UserInfo userInfo = (UserInfo) request.parser(object);
				if (userInfo == null) {
					DebugLog.log("StartLiveFragment", "333");
					ToastUtil.showMessage(getActivity(),
							R.string.error_toast_message_net_connect);
				} else {
					if (mFollowDialog != null) {
						mFollowDialog.dismiss();
						mFollowDialog = null;
					}
					String userId = null;
					if (LoginUtil
							.getLoginUserInfo(getActivity()
									.getApplicationContext()) !=null) {
						userId = LoginUtil.getLoginUserInfo(
								getActivity().getApplicationContext())
								.getUid();
					}
					mFollowDialog = new FollowDialog(getActivity(), userInfo,
							userId, false);
					try {
						if (!isDestroyed) {
							mFollowDialog.show();
							mFollowDialog.onConfigurationChange(getResources()
									.getConfiguration());
						}
					} catch (Exception e) {
						DebugLog.log("PushStream", "activity has been destroyed");
					}
				}

			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "userAccount",
						startTime, endTime);
				switch (error.getErrorCode()) {
				case 1001:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
					DebugLog.log("StartLiveFragment", "555");
					ToastUtil.showMessage(getActivity(),
							R.string.error_toast_message_net_connect);
					break;
				case 1002:
					DebugLog.log("StartLiveFragment", "444");
					ToastUtil.showMessage(getActivity(),
							R.string.error_toast_message_net_connect);
					break;
				case 1003:
					ToastUtil.showMessage(getActivity(), R.string.nonetwork);
					break;
				}
			}
		});
	}

	private DoubleLiveInviteResultInfo mDoubleLiveInfo;
	LiveViewSub mLiveViewSub = null;

	/**
	 * Must run after initViews, and before switchLayoutParams and onResume, which both use the
	 * sub-view it finds; the sub-view's visibility follows the live type.
	 */
	private void initLiveView() {
		mLiveViewSub = (LiveViewSub) rootView
				.findViewById(R.id.double_live_view);
		mLiveViewSub.setUIFlag("startLive");
		mLiveViewSub.setOnLiveViewSubCallback(this);
		setDoubleLiveVisibility();
	}

	/**
	 * Shows the sub-view only in a two-host session; callers run it again after each change of
	 * mLiveType.
	 */
	private void setDoubleLiveVisibility() {
		if (mLiveViewSub != null) {
			if (isDoubleLive()) {
				mLiveViewSub.setVisibility(View.VISIBLE);
			} else {
				mLiveViewSub.setVisibility(View.GONE);
			}
		}
	}

	private void setListeners() {
		// 直播分享
		mChatView.setShareOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFragmentInfoCallback!=null) {
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});

		mUnshieldIV.setOnClickListener(this);
		// Consumes every touch, so no click fires. The torch toggles on press: the pressed image
		// reflects the state before the toggle, and on release or cancel the resting image shows
		// the new state. For example, from off, a press shows the no-flash pressed image and turns
		// the torch on, and the release shows the on image.
		mFlashIV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isDown = true;

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mFlashLight) {
						mFlashIV.setImageResource(R.drawable.icon_flashlight_pre);
					} else {
						mFlashIV.setImageResource(R.drawable.icon_noflashlight_pre);
					}

					mFlashLight = !mFlashLight;
					recorderController.setCameraFlashMode(mFlashLight);

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mFlashLight) {
						mFlashIV.setImageResource(R.drawable.bolt_background);
					} else {
						mFlashIV.setImageResource(R.drawable.unbolt_background);
					}

					break;
				}

				return isDown;
			}
		});
		// A press first turns the torch off and hides the flash icon, then reposts SWITCH_CAMERA
		// 500 ms ahead. After the switch, handler shows the icon again when the new camera
		// supports flash. Returning true consumes the touch.
		mSwitchCameraIV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isDown = true;

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mFlashLight) {
						mFlashIV.setVisibility(View.GONE);
						mFlashLight = !mFlashLight;
						recorderController.setCameraFlashMode(mFlashLight);
					}
					if (handler.hasMessages(SWITCH_CAMERA)) {
						handler.removeMessages(SWITCH_CAMERA);
					}
					handler.sendEmptyMessageDelayed(SWITCH_CAMERA, 500);

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					break;
				}

				return isDown;
			}
		});

		// A tap on the root, as reported by the layout's own listener, closes the chat input.
		mRootRel.setMOnClickListener(new MRelativelayout.MOnClickListener() {

			@Override
			public void mClick() {
				mChatView
						.hideInputWindow();
			}

		});
	}

	@Override
	public boolean isShowLookInfo() {
		return mLookInfo.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setShowLookInfo(boolean isShow) {
		if (isShow && mChatView.getAdapter().getShouldDisplay()
				&& !chatClosing) {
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
	 * 是否显示分享按钮
	 */
	@Override
	public boolean isShowShare() {
		// Share, invite and person counting are offered to a master only.
		return isMaster();
	}

	/**
	 * 是否显示附加选项：包括邀请按钮等
	 */
	@Override
	public boolean isShowInvite() {
		return isMaster();
	}

	@Override
	public boolean isAddPersonNum() {
		return isMaster();
	}

	/**
	 * Asks the controller and, when it reports NOT_SURPPORT_FRONT_CAMERA, shows a toast and
	 * refuses. It needs a live controller.
	 */
	private boolean isSupportSwitchCamera() {
		boolean isSupport = true;
		if (recorderController.isSupportedSwitchCamera() == NOT_SURPPORT_FRONT_CAMERA) {
			isSupport = false;
			ToastUtil.showMessage(getActivity().getApplicationContext(),
					R.string.no_support_camera);
		}
		return isSupport;
	}

	/**
	 * 初始化推流控制器
	 */
	private void initRecordController() {

		DebugLog.log("LePushStream", "initRecordController");
		// Releases any controller still held, then configures LiveManager.getInstance() with the
		// app id and, when logged in, the user id.
		releaseRecorderController();
		recorderController = LiveManager.getInstance();
		recorderController.setAppId(UIConstants.APP_ID);
		LoginUserInfo loginUser = LoginUtil
				.getLoginUserInfo(getActivity().getApplicationContext());
		if (loginUser != null) {
			recorderController.setUid(loginUser.getUid());
		}
		dataProcessingList = new ArrayList<IDataProcessing>();
		HashMap<String, String> map = new HashMap<>();
		recorderController.setDataProcessingList(dataProcessingList);
		recorderController.init(getActivity(),
				PushStreamExpandController.PushStreamType.LEHAI, 1);

		// Live parameters: a millisecond timestamp used both as sid and as start time, an end time
		// 86400000 ms later, the title and description, and optional program, campaign, place,
		// privacy and custom-cover values. onStartLiveInfoResponseEvent parses startTime back to a
		// long for its timing.
		LiveParamsInfo paramsInfo = new LiveParamsInfo();
		paramsInfo.sid = String.valueOf(System.currentTimeMillis());
		paramsInfo.liveName = title;
		paramsInfo.location = description;
		paramsInfo.startTime = String.valueOf(System.currentTimeMillis());
		paramsInfo.endTime = String.valueOf(Long
				.parseLong(paramsInfo.startTime) + 24 * 60 * 60 * 1000);// 最晚一天过期
		if (sharePorgramId != 0) {
			paramsInfo.programId = sharePorgramId + "";
		}
		if (!TextUtils.isEmpty(campaginId)) {
			paramsInfo.actId = campaginId;
		}
		String province = mProvince;
		if (TextUtils.isEmpty(province)) {
			province = "";
		}
		String city = mCity;
		if (TextUtils.isEmpty(city)) {
			city = "";
		}
		paramsInfo.province = province;
		paramsInfo.city = city;
		paramsInfo.desc = "";

		paramsInfo.timeCost = String.valueOf(SPManager.getTimeCost(
				getActivity().getApplicationContext(), "createProgram"));

		paramsInfo.isPrivacy = String.valueOf(isPrivacy);
		paramsInfo.uploadPic = (needUploadCustomCover ? "1" : "0");
		String source = "";
		if (!TextUtils.isEmpty(source)) {
			paramsInfo.source = source;
		}
		// 设置参数
		recorderController.setParamsInfo(paramsInfo);
		// 设置公用的头信息
		recorderController.setPublicBody(new CmdHeader(getActivity()
				.getApplicationContext(), SPManager.getTimeCost(getActivity()
				.getApplicationContext(), "createProgram")));
		recorderController.setOnLiveManagerListener(this);

		// A stored bitrate of 65535 picks 1024000 on Wi-Fi and the default set by
		// setPushDefinition otherwise. Any other stored value is used as it is, and with nothing
		// stored the default applies.
		int videoBitrate = PreferenceUtil.getInt("videoBitrate",
				VideoBitrate.VIDEO_ENCODE_BITRATE, getActivity());
		if (videoBitrate == 65535) {
			if (NetWorkTypeUtils.isWifi(getActivity())) {
				recorderController.setVideoBitrate(1024000);
			} else {
				recorderController
						.setVideoBitrate(VideoBitrate.VIDEO_ENCODE_BITRATE);
			}
		} else {
			recorderController.setVideoBitrate(videoBitrate);
		}

		// 开始预览
		recorderController
				.startLive(LiveManager.LivePattern.LIVE_PREVIEW, false);

		// The view is fetched after the preview starts and added with the size from
		// getLayoutParams. addBtnView then adds the overlays after it, so a RelativeLayout draws
		// them on top.
		RelativeLayout.LayoutParams layoutParams = getLayoutParams();
		cs = (LeHaiSurfaceView) recorderController.getView();
		mCameraRecordLayout.addView(cs, layoutParams);
		DebugLog.log("SurfaceViewSize", "cs width:" + layoutParams.width);
		DebugLog.log("SurfaceViewSize", "cs height:" + layoutParams.height);
		addBtnView();
	}

	/**
	 * Adds three hidden children to the camera layout. The first is a close box at the top right
	 * and the second a switch box at the bottom right, each the small-button size, with
	 * onSubLiveViewClose or onSubLiveViewSwitch on both the box and its icon. The third is a
	 * full-size loading view. switchLayoutParams decides which box shows.
	 */
	private void addBtnView() {
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.double_live_small_window_btn_width),
				getResources().getDimensionPixelSize(
						R.dimen.double_live_small_window_btn_height));
		plp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		plp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mPushStreamCloseView = new RelativeLayout(getActivity()
				.getApplicationContext());
		mPushStreamCloseView.setVisibility(View.GONE);
		mPushStreamCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubLiveViewClose();
			}

		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImageView closeImage = new ImageView(getActivity()
				.getApplicationContext());
		closeImage.setScaleType(ImageView.ScaleType.CENTER);
		closeImage.setImageResource(R.drawable.sr_btn_close);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewClose();
			}
		});
		mPushStreamCloseView.addView(closeImage, lp);
		addControlWord(mPushStreamCloseView, R.string.close);
		mCameraRecordLayout.addView(mPushStreamCloseView, plp);
		RelativeLayout.LayoutParams plp1 = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.double_live_small_window_btn_width),
				getResources().getDimensionPixelSize(
						R.dimen.double_live_small_window_btn_height));
		plp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		plp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPushStreamChangeView = new RelativeLayout(getActivity()
				.getApplicationContext());
		mPushStreamChangeView.setVisibility(View.GONE);
		mPushStreamChangeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubLiveViewSwitch();
			}

		});
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView changeView = new ImageView(getActivity()
				.getApplicationContext());
		changeView.setScaleType(ImageView.ScaleType.CENTER);
		changeView.setImageResource(R.drawable.sr_btn_change);
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewSwitch();
			}
		});
		mPushStreamChangeView.addView(changeView, lp1);
		addControlWord(mPushStreamChangeView, com.selviria.leautocamera.R.string.word_switch);
		mCameraRecordLayout.addView(mPushStreamChangeView, plp1);

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoadingView = new LoadingView(getActivity()
				.getApplicationContext(), null);
		mLoadingView.setVisibility(View.GONE);
		mCameraRecordLayout.addView(mLoadingView, llp);
	}

	private LoadingView mLoadingView;
	private InvitedUserListDialog mInvitedUserListDialog;

	/**
	 * Sizes the preview at 360 by 640, covering the screen and centring the overflow. A 1080 by
	 * 1800 screen is wider than 9:16, so the view is 1080 by 1920 with top and bottom margins of
	 * (1800 - 1920) / 2 = -60. A 1080 by 1920 screen is exactly 9:16 and takes the other branch,
	 * with side margins 0. One device model named here gets the whole difference as its margin
	 * instead of half.
	 */
	private RelativeLayout.LayoutParams getLayoutParams() {
		float screenWith = Utils.getScreenWidth(getActivity()
				.getApplicationContext());
		float screenHeight = Utils.getScreenHeight(getActivity()
				.getApplicationContext());
		float ss = screenWith / screenHeight;
		float tt = (float) 9 / 16;

		RelativeLayout.LayoutParams layoutParams = null;
		if (ss > tt) {
			layoutParams = new RelativeLayout.LayoutParams((int) screenWith,
					(int) ((mWidth * screenWith) / mHeight));

		} else {
			layoutParams = new RelativeLayout.LayoutParams(
					(int) ((mHeight * screenHeight) / mWidth),
					(int) screenHeight);
		}
		if (ss > tt) {
			if ("HUAWEI GRA-TL00".equals(phoneModle)) {
				layoutParams.topMargin = (int) (screenHeight - layoutParams.height);
				layoutParams.bottomMargin = (int) (screenHeight - layoutParams.height);
			} else {
				layoutParams.topMargin = (int) ((screenHeight - layoutParams.height) / 2f);
				layoutParams.bottomMargin = (int) ((screenHeight - layoutParams.height) / 2f);
			}

		} else {
			layoutParams.leftMargin = (int) ((screenWith - layoutParams.width) / 2f);
			layoutParams.rightMargin = (int) ((screenWith - layoutParams.width) / 2f);
		}
		return layoutParams;
	}

	/**
	 * Guide dialog builder, kept so onConfigurationChanged can pass orientation changes to it.
	 */
	private DoubleLiveGuideDialog.Builder builder;

	/**
	 * Makes the small two-host window visible again; closeChat calls it.
	 */
	public void showDoubleliveview() {
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mCameraRecordLayout.setVisibility(View.VISIBLE);
			} else {
				mLiveViewSub.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Keeps a second close dialog from opening. The master and deputy close dialogs open only
	 * while it is false, and their buttons clear it.
	 */
	private boolean isShowingDialog = false;

	/**
	 * 关闭直播提示对话框
	 */
	private void showCloseLiveDialog(final CustomDialog.Builder builder,
			String title, String leftBtn, String rightBtn, boolean outside,
			boolean isShow) {
		// Left keeps the live running. Right ends it with code "100", endStreamCause 0 and
		// immediateFinish, so onPause finishes at once. With the content view hidden, the title is
		// the dialog's only text.
		if (!isShowingDialog) {
			isShowingDialog = true;
			builder.setTitle(title)
					.setCanceledOnTouchOutside(outside)
					.setLeftButton(leftBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("right", true);
									isShowingDialog = false;
									dialog.dismiss();
								}
							})
					.setRightButton(rightBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("left", true);
									immediateFinish = true;

									closeActivity = "100";
									endStreamCause = 0;
									closeself = true;
									DebugLog.log("DoubleLive", "activity finish 12");
									if (onCloseLiveListener!=null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									getActivity().finish();
									isShowingDialog = false;
									dialog.dismiss();
								}
							});

			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			try {
				if (!isDestroyed) {
					dialog.show();
				}
			} catch (Exception e) {
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
	}

	/**
	 * 连麦时用来关闭直播
	 */
	private void showClosePutyLiveDialog(final CustomDialog.Builder builder,
			String title, String leftBtn, String rightBtn, boolean outside,
			boolean isShow) {
		// The button roles are the reverse of showCloseLiveDialog: left confirms and leaves with
		// code "100", and right cancels.
		if (!isShowingDialog) {
			isShowingDialog = true;
			builder.setTitle(title)
					.setCanceledOnTouchOutside(outside)
					.setLeftButton(leftBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("left", true);
									immediateFinish = true;
									closeActivity = "100";
									DebugLog.log("DoubleLive", "activity finish 12");
									if (onCloseLiveListener!=null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									getActivity().finish();
									isShowingDialog = false;
									dialog.dismiss();
								}
							})
					.setRightButton(rightBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("right", true);
									isShowingDialog = false;
									dialog.dismiss();
								}
							});

			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			try {
				if (!isDestroyed) {
					dialog.show();
				}
			} catch (Exception e) {
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
	}

	/**
	 * 关闭小叉的提示对话框
	 */
	private void showCloseDoubleLiveDialog(final CustomDialog.Builder builder,
			String title, String leftBtn, String rightBtn, boolean outside,
			boolean isShow) {
		// Opens without checking isShowingDialog, though both buttons clear it. Confirming ends
		// the two-host session through closeDoubleLive(true) and marks the close as the user's own
		// for the error-toast check.
		builder.setTitle(title)
				.setCanceledOnTouchOutside(outside)
				.setLeftButton(leftBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeDoubleLive(true);
						isUserCloseSub = true;
						builder.setButtonsBg("left", true);
						isShowingDialog = false;
						dialog.dismiss();
					}
				})
				.setRightButton(rightBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								builder.setButtonsBg("right", true);
								isShowingDialog = false;
								dialog.dismiss();
							}
						});

		CustomDialog dialog = builder.create();
		builder.setContentViewGone();
		try {
			if (!isDestroyed) {
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}

	/**
	 * Does nothing in a single live. A deputy ends the invitation with code 3, drops its push
	 * through forceClose, stops the chrono and hides the camera controls. It then finishes through
	 * liverToViewer: after 1000 ms when gotoLiveActivity is set, or at once when an earlier
	 * program id other than -1 is recorded; otherwise the screen stays open. A master ends its
	 * side through masterClosePuty.
	 */
	private void closeDoubleLive(boolean gotoLiveActivity) {
		if (isDoubleLive()) {
			if (!isMaster()) {
				inviteStatus = 7;
				DoubleLiveManager.getInstance()
						.finshInvitation(
								String.valueOf(mDoubleLiveInfo.programId), 3);
				forceClose();
				mLoverPersView.stopChrono();
				mSwitchCameraIV.setVisibility(View.GONE);
				mFlashIV.setVisibility(View.GONE);
				mUnshieldIV.setVisibility(View.GONE);
				DebugLog.log("DoubleLive", "preLiveId is "
						+ mDoubleLiveInfo.preLiveId);
				if (gotoLiveActivity) {
					preLiveId = mDoubleLiveInfo.programId;
					liverToViewer(1000);
				} else {
					if (mDoubleLiveInfo.preLiveId != -1) {
						preLiveId = mDoubleLiveInfo.preLiveId + "";
						liverToViewer(0);
					}
				}
			} else {
				masterClosePuty();
			}
		}
	}

	/**
	 * 主播关闭连麦
	 */
	private void masterClosePuty() {
		// Ends the invitation with code 1 while it is still pending (status 1) and with code 2
		// otherwise. It then returns to a single live: the status poll stops, the other host's
		// video is destroyed and the sub-view hides.
		if (inviteStatus == 1) {
			inviteStatus = 7;
			DoubleLiveManager.getInstance().finshInvitation(
					String.valueOf(roomId), 1);
		} else {
			inviteStatus = 7;
			DoubleLiveManager.getInstance().finshInvitation(
					String.valueOf(roomId), 2);
		}
		mLiveType = LiveType.LIVE_TYPE_SINGLE;
		doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
		mLiveViewSub.destroyVideo();
		setDoubleLiveVisibility();
	}

	/**
	 * Reopens the chat only when its list is hidden, and applies the current orientation to it.
	 */
	public void showChat() {
		if (mChatView != null
				&& mChatView.getRecycleView().getVisibility() != View.VISIBLE) {
			mChatView.showChatView();
			mChatView
					.onConfigurationChange(getResources().getConfiguration());
			chatClosing = false;
		}
	}

	/**
	 * 关闭评论列表
	 */
	public void closeChat() {
		// Restores the small two-host window first, then hides the list and the new-messages hint
		// and tells the adapter to stop asking for the hint.
		showDoubleliveview();
		if (mChatView.getRecycleView().getVisibility() == View.VISIBLE) {
			mChatView.getAdapter().setShouldDisplay(false);
			mChatView.hideChatView();
			if (mLookInfo.getVisibility() == View.VISIBLE) {
				mLookInfo
						.setVisibility(View.GONE);
			}
		}
		chatClosing = true;
	}

	/**
	 * 发送分享消息
	 * 
	 * @param content
	 */
	protected void sendShareChatEvent(String content) {
		// Sends only when the socket is connected, the chat knows its program and a user is logged
		// in. The event, with action 1, type 1 and version 101, is added to the local list first
		// and then sent as Gson JSON under the "message" event.
		String userId = null;
		if (LoginUtil.getLoginUserInfo(getActivity()
				.getApplicationContext()) !=null) {
			userId = LoginUtil.getLoginUserInfo(
					getActivity().getApplicationContext())
					.getUid();
		}
		if (mSocket != null && mSocket.connected()
				&& mChatView.getmInfo() != null
				&& LoginUtil.getLoginUserInfo(getActivity()
						.getApplicationContext()) !=null
				&& userId != null) {
			ChatEvent shareChatEvent = new ChatEvent();
			shareChatEvent.setAction(1);
			shareChatEvent.setPicture(LoginUtil.getLoginUserInfo(
					getActivity().getApplicationContext()).getPicture());
			shareChatEvent.setContent(content);
			shareChatEvent.setDate(System.currentTimeMillis());
			shareChatEvent.setRoomId(String.valueOf(mChatView.getmInfo()
					.getId()));
			shareChatEvent.setUid(userId);
			shareChatEvent.setNickName(LoginUtil.getLoginUserInfo(
					getActivity().getApplicationContext()).getNickName());
			shareChatEvent.setType(1);
			shareChatEvent.setVersion(101);
			if (mChatView != null) {
				mChatView.addShareMessage(shareChatEvent);
			}
			mSocket.sendMessage("message", new Gson().toJson(shareChatEvent));
		}
	}

	private CustomProgressDialog mLoadingDialog = null;
	/**
	 * One success and one error callback, shared by every invite list dialog that
	 * requestInvitedUsers creates.
	 */
	private DoubleLiveTaskSuccessCallBack mSendSuccessInvite = new DoubleLiveTaskSuccessCallBack();
	private DoubleLiveTaskErrorCallBack mSendErrorInvite = new DoubleLiveTaskErrorCallBack();

	/**
	 * Handles the unshield toggle and the chat's invite button. The first invite tap ever shows
	 * the guide and records that in preferences. Later taps depend on inviteStatus: a pending
	 * invite (1) asks to cancel it and then opens the invite list, statuses -1, 3, 4 and 7 open
	 * the list directly, and any other status shows a toast.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.unshield_iv) {

			if ("closed".equals(mUnshieldIV.getTag(R.id.unshield_iv))) {
				mUnshieldIV.setTag(R.id.unshield_iv, "open");
				mUnshieldIV.setImageResource(R.drawable.eye_background);
				closeShied();
			} else {
				mUnshieldIV.setTag(R.id.unshield_iv, "closed");
				mUnshieldIV.setImageResource(R.drawable.unshield_background);
				shield();
			}

		} else if (id == R.id.chatview_invite) {
			if (PreferenceUtil.getBoolean("isDoubleLiveGuide", true,
					getActivity())) {
				PreferenceUtil.putBoolean("isDoubleLiveGuide", false,
						getActivity());
				PreferenceUtil
						.putBoolean("isGuideing", true, getActivity());
				initGuideDialog();
			} else {
				if (inviteStatus == 1) {
					// 关闭联机
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle(
							getActivity().getResources().getString(
									R.string.finish_this_inviting))
							.setCanceledOnTouchOutside(false)
							.setLeftButton(
									getActivity().getResources().getString(
											R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											builder.setButtonsBg("right", true);
											isShowingDialog = false;
											dialog.dismiss();
										}
									})
							.setRightButton(
									getActivity().getResources().getString(
											R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Cancelling ends a master's pending invitation with
											// code 1, puts the preview back as the large window,
											// returns to a single live and then loads the list
											// again.
											if (isDoubleLive()) {
												if (isMaster()) {
													DoubleLiveManager
															.getInstance()
															.finshInvitation(
																	String.valueOf(roomId),
																	1);
												}
											}
											if (isPushStreamWindowSmall) {
												isPushStreamWindowSmall = false;
												switchLayoutParams();
											}
											mLiveType = LiveType.LIVE_TYPE_SINGLE;
											setDoubleLiveVisibility();
											builder.setButtonsBg("left", true);
											dialog.dismiss();
											getCanInvitedUsers();
										}
									});

					CustomDialog dialog = builder.create();
					builder.setContentViewGone();
					try {
						if (!isDestroyed) {
							dialog.show();
						}
					} catch (Exception e) {
						DebugLog.log("PushStream", "activity has been destroyed");
					}
				} else if ((inviteStatus == -1) || (inviteStatus == 3)
						|| (inviteStatus == 4) || (inviteStatus == 7)) {
					// 邀请联机
					getCanInvitedUsers();
				} else {
					ToastUtil.showMessage(
							getActivity().getApplicationContext(),
							getActivity().getResources().getString(
									R.string.on_2people_report));
				}
			}
		}
	}

	/**
	 * Builds a three-page guide with one dot per page, the first one red, and separate portrait
	 * and landscape images. Starting or closing the guide clears isGuideing and opens the invite
	 * list.
	 */
	private void initGuideDialog() {
		builder = new DoubleLiveGuideDialog.Builder(getActivity());
		ArrayList<View> list = new ArrayList<View>();
		ArrayList<View> listPager = new ArrayList<View>();
		ArrayList<View> listPager1 = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			ImageView view = new ImageView(getActivity());
			if (i == 0) {
				view.setBackgroundResource(R.drawable.redindicator_background);
			} else {
				view.setBackgroundResource(R.drawable.grayindicator_background);
			}
			list.add(view);
		}
		ImageView image1 = new ImageView(getActivity());
		ImageView image2 = new ImageView(getActivity());
		ImageView image3 = new ImageView(getActivity());
		image1.setBackgroundResource(R.drawable.guide01);
		image2.setBackgroundResource(R.drawable.guide02);
		image3.setBackgroundResource(R.drawable.guide03);
		listPager.add(image1);
		listPager.add(image2);
		listPager.add(image3);

		ImageView imageh1 = new ImageView(getActivity());
		ImageView imageh2 = new ImageView(getActivity());
		ImageView imageh3 = new ImageView(getActivity());
		imageh1.setBackgroundResource(R.drawable.guide_h_01);
		imageh2.setBackgroundResource(R.drawable.guide_h_02);
		imageh3.setBackgroundResource(R.drawable.guide_h_03);
		listPager1.add(imageh1);
		listPager1.add(imageh2);
		listPager1.add(imageh3);
		builder.setIndicatorDots(list)
				.setPortPagerAdapterList(listPager)
				.setLandPagerAdapterList(listPager1)
				.setStartButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PreferenceUtil.putBoolean("isGuideing", false,
								getActivity());
						dialogInterface.dismiss();
						getCanInvitedUsers();
					}
				})
				.setCloseButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PreferenceUtil.putBoolean("isGuideing", false,
								getActivity());
						getCanInvitedUsers();
					}
				});
		DoubleLiveGuideDialog dialog = builder.create();
		try {
			if (!isDestroyed) {
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}

	@Override
	public void shield() {
	}

	@Override
	public void closeShied() {
	}

	/**
	 * Routes chat socket events by action. 1, 2, 4, 5 and 6 are added to the list with the second
	 * flag true only while the new-messages hint is hidden; 9, 10 and 11 always pass true. Action
	 * 3 closes a deputy's screen after cancelling any pending delayed finish. Action 7 closes any
	 * screen with endStreamCause 3. Action 8 is a two-host message. Other actions are ignored.
	 */
	@Override
	public void dealMessage(ChatEvent chatEvent) {
		DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-action123:"
				+ chatEvent.getAction());
		DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-type123:"
				+ chatEvent.getType());
		if (chatEvent.getAction() == 1 || chatEvent.getAction() == 2
				|| chatEvent.getAction() == 6) {
			if (mChatView != null) {
				if (mLookInfo.getVisibility() == View.VISIBLE) {
					mChatView.addOneMessage(chatEvent, false);
				} else {
					mChatView.addOneMessage(chatEvent, true);
				}
			}
		} else if (chatEvent.getAction() == 4 || chatEvent.getAction() == 5) {
			if (mChatView != null) {
				if (mLookInfo.getVisibility() == View.VISIBLE) {
					mChatView.addOneMessage(chatEvent, false);
				} else {
					mChatView.addOneMessage(chatEvent, true);
				}
			}
		} else if (chatEvent.getAction() == 3) {
			if (!isMaster()) {
				doubleLiveHandler.removeMessages(DOUBLE_LIVE_MSG_FINISH);
				immediateFinish = true;
				DebugLog.log("DoubleLive", "activity finish 13");
				if (onCloseLiveListener!=null) {
					onCloseLiveListener.doBeforeCloseLive();
				}
				getActivity().finish();
			}
		} else if (chatEvent.getAction() == 7) {
			endStreamCause = 3;
			DebugLog.log("MyStartLiveActivity", "endStreamCause"
					+ endStreamCause);
			immediateFinish = true;
			DebugLog.log("DoubleLive", "activity finish 14");
			if (onCloseLiveListener!=null) {
				onCloseLiveListener.doBeforeCloseLive();
			}
			getActivity().finish();
		} else if (chatEvent.getAction() == 8) {
			// 双主播push消息
			processDoubleLivePushMsg(chatEvent);
		} else if (chatEvent.getAction() == 9) {
			if (mChatView != null) {
				mChatView.addOneMessage(chatEvent, true);
			}
		} else if (chatEvent.getAction() == 10) {
			if (mChatView != null) {
				mChatView.addOneMessage(chatEvent, true);
			}
		} else if (chatEvent.getAction() == 11) {
			if (mChatView != null) {
				mChatView.addOneMessage(chatEvent, true);
			}
		}
	}

	@Override
	public void favorCallBack() {
	}

	@Override
	public void repertCallBack() {

	}

	/**
	 * Replaces any open share dialog with a new one built from the share layout, showing the
	 * content row and hiding the foreign row. Nothing is shown when no user is logged in.
	 */
	private void initDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getActivity().getApplicationContext());
		View mView = mLayoutInflater.inflate(R.layout.liver_share_dialog, null);
		ImageView view1 = (ImageView) mView
				.findViewById(R.id.share_liver_id_weibo_ico);
		TextView cancel = (TextView) mView.findViewById(R.id.share_liver_cancel);
		LinearLayout mOverseasShare = (LinearLayout) mView
				.findViewById(R.id.share_liver_foreign);
		LinearLayout content = (LinearLayout) mView
				.findViewById(R.id.share_liver_content);
		
		content.setVisibility(View.VISIBLE);
		mOverseasShare.setVisibility(View.GONE);

		LoginUserInfo userInfo = LoginUtil.getLoginUserInfo(getActivity()
				.getApplicationContext());

		if (userInfo != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog = new ShareDialog.Builder(getActivity())
					.setContentView(mView).create();
			if (!isDestroyed) {
				dialog.show();
			}
		}
	}

	/**
	 * Non-cancelable error dialog used for error 303; its only button closes the screen at once.
	 */
	private void showAlertDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.error)
				.setCancelable(false)
				.setPositiveButton(R.string.error_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								immediateFinish = true;
								DebugLog.log("DoubleLive", "activity finish 15");
								if (onCloseLiveListener!=null) {
									onCloseLiveListener.doBeforeCloseLive();
								}
								getActivity().finish();
							}
						}).create();
		try {
			if (!isDestroyed) {
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}

	private Timer mLiveStatusTimer;
	
	/**
	 * Creates the progress dialog once and shows it unless it is already showing or the fragment
	 * is destroyed, then requests the invite list; the request's callbacks dismiss it.
	 */
	private void getCanInvitedUsers() {
		if (mLoadingDialog == null) {
			mLoadingDialog = CustomProgressDialog.createDialog(getActivity());
		}
		if (!mLoadingDialog.isShowing()) {
			try {
				if (!isDestroyed) {
					mLoadingDialog.show();
				}
			} catch (Exception e) {
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
		requestInvitedUsers();
	}

	/**
	 * 获取可邀请人列表
	 */
	public void requestInvitedUsers() {
		// Sends getInvitedUserList with the logged-in user, or null if none, and the room. On
		// success a new list dialog is built, and it opens only when the reply parses. It is
		// marked empty when both the online-friend list and the viewer list are empty, and it
		// receives the room id and the shared invite callbacks. Errors only close the progress
		// dialog.
		long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		String uid = null;
		if (LoginUtil.getLoginUserInfo(getActivity()
				.getApplicationContext()) !=null) {
			uid = LoginUtil.getLoginUserInfo(
					getActivity().getApplicationContext()).getUid();
		}
		dataMap.put("userId", uid);
		dataMap.put("programId", roomId + "");
		CmdBody body = new CmdBody();
		body.cmd = "getInvitedUserList";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(
				getActivity().getApplicationContext(), SPManager.getTimeCost(
						getActivity().getApplicationContext(),
						"getInvitedUserList"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final InvitedUsersRequest request = new InvitedUsersRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "getInvitedUserList",
						startTime, endTime);
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				mInvitedUserListDialog = new InvitedUserListDialog(
						getActivity());
				InvitedPersonInfo info = (InvitedPersonInfo) request
						.parser(object);
				if (info == null) {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				} else {
					if ((info.onlineFriendList != null
							&& info.onlineFriendList.size() > 0)
							|| (info.viewerList != null && info
									.viewerList.size() > 0)) {
						mInvitedUserListDialog.setNoData(false);
					} else {
						mInvitedUserListDialog.setNoData(true);
					}
					DebugLog.log("lhq", "getCanInvitedUsers info:"
							+ new Gson().toJson(info));
					try {
						if (!isDestroyed) {
							mInvitedUserListDialog.show();
							mInvitedUserListDialog
									.OnConfigurationChange(getResources()
											.getConfiguration());
							mInvitedUserListDialog.setData(info, roomId);
							mInvitedUserListDialog
									.setSuccessTaskCallback(mSendSuccessInvite);
							mInvitedUserListDialog
									.setErrorTaskCallback(mSendErrorInvite);
						}
					} catch (Exception e) {
						DebugLog.log("PushStream", "activity has been destroyed");
					}
				}

			}

		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "getInvitedUserList",
						startTime, endTime);
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				switch (error.getErrorCode()) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * 处理双主播邀请成功后的回调
	 */
	public class DoubleLiveTaskSuccessCallBack implements LetvCallback.OnLetvSuccessListener {

		/**
		 * request must be set before onSuccess runs with a non-null reply, because the reply is
		 * parsed with it. startTime feeds the doubleLiveInvite timing, and invitedUserName is used
		 * in the joining message.
		 */
		public DoubleLiveInviteRequest request = null;
		public String invitedUserName = "";
		public long startTime = 0;

		/**
		 * Closes the list dialog, then acts on invitedUserStatus. 1 switches to a two-host live
		 * that waits for an answer and arms the 60 s status poll. 2 and 3 set status 4 and explain
		 * why the invite was not taken. Other values do nothing. A reply that does not parse
		 * reports a failed send, and a null reply only closes the dialog.
		 */
		@Override
		public void onSuccess(Object object) {

			long endTime = System.currentTimeMillis();
			SPManager.setTimeCost(getActivity(), "doubleLiveInvite",
					startTime, endTime);
			if (mInvitedUserListDialog != null) {
				mInvitedUserListDialog.dismissLoadingDialog();
				mInvitedUserListDialog.dismiss();
			}
			if (object != null) {
				DebugLog.log("DoubleLiveTaskSuccessCallBack", "response is "
						+ object);
				if (request.parser(object) != null) {
					int result = ((DoubleLiveInviteInfo) request
							.parser(object)).invitedUserStatus;
					if (result == 1) {
						mLiveType = LiveType.LIVE_TYPE_DOUBLE;
						inviteStatus = 1;
						showTip(getActivity().getResources().getString(
								R.string.invitation_has_sended));
						mLiveViewSub
								.showLoading(
										getActivity()
												.getResources()
												.getString(
														R.string.wait_invitation),
										0);
						setDoubleLiveVisibility();
						postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
					} else if (result == 2) {
						inviteStatus = 4;
						showTip(getActivity().getResources().getString(
								R.string.other_offline_notaccept_invitation));
					} else if (result == 3) {
						inviteStatus = 4;
						showTip(getActivity().getResources().getString(
								R.string.otherreporting_notaccept_invitation));
					}
				} else {
					if (mInvitedUserListDialog != null) {
						mInvitedUserListDialog.dismissLoadingDialog();
						mInvitedUserListDialog.dismiss();
					}
					showTip(getActivity().getResources().getString(
							R.string.invitation_failed_tosend));
				}
			}
		}
	}

	/**
	 * 处理双主播邀请失败后的回调
	 */
	public class DoubleLiveTaskErrorCallBack implements LetvCallback.OnLetvErrorListener {

		public String invitedUserName = "";
		public long startTime = 0;

		/**
		 * Any error closes the list dialog and reports a failed send.
		 */
		@Override
		public void onError(HttpException error) {
			long endTime = System.currentTimeMillis();
			SPManager.setTimeCost(getActivity(), "doubleLiveInvite",
					startTime, endTime);
			if (mInvitedUserListDialog != null) {
				mInvitedUserListDialog.dismissLoadingDialog();
				mInvitedUserListDialog.dismiss();
			}
			showTip(getActivity().getResources().getString(
					R.string.invitation_failed_tosend));
		}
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
	public int getTitleBarTop() {
		return 0;
	}

	public int getTitleHeight() {

		return initTitleHeight;
	}

	/**
	 * Status poll that runs when DOUBLE_LIVE_TIMER_END fires, 60 s after an invite. The reply's
	 * liveStatus replaces inviteStatus. 1 and 2 re-arm the poll for another 60 s, and 6 stops it.
	 * 3 and 4 also stop it, put the preview back as the large window, drop the other video and
	 * offer to invite again. Other values only update the status, and errors are ignored.
	 */
	public void getDoubleLiveStatusRequest() {
		long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("programId", roomId + "");
		CmdBody body = new CmdBody();
		body.cmd = "getDoubleLiveStatus";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(
				getActivity().getApplicationContext(), SPManager.getTimeCost(
						getActivity().getApplicationContext(),
						"getDoubleLiveStatus"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final GetDoubleLiveStatusRequest request = new GetDoubleLiveStatusRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "getDoubleLiveStatus",
						startTime, endTime);
				if (object != null) {
					DoubleLiveStatusBean liveStatusBean = (DoubleLiveStatusBean) request
							.parser(object);
					if (liveStatusBean != null) {
						if (liveStatusBean != null) {
							inviteStatus = liveStatusBean.liveStatus;
							if (liveStatusBean.liveStatus == 1) {
								// 等待对方确认
								doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
								postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
							} else if (liveStatusBean.liveStatus == 2) {
								doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
								postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
							} else if (liveStatusBean.liveStatus == 6) {
								doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
							} else if (liveStatusBean.liveStatus == 3) {
								// 提示 对方拒绝你的邀请
								doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
								isPushStreamWindowSmall = false;
								switchLayoutParams();
								mLiveViewSub.destroyVideo();
								mLiveViewSub.setVisibility(View.GONE);
								reInvite(getActivity().getResources()
										.getString(
												R.string.other_refused_yourinvitation));
							} else if (liveStatusBean.liveStatus == 4) {
								// 提示 对方未响应
								doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
								isPushStreamWindowSmall = false;
								switchLayoutParams();
								mLiveViewSub.destroyVideo();
								mLiveViewSub.setVisibility(View.GONE);
								reInvite(getActivity().getResources()
										.getString(
												R.string.other_not_response));
							}
						}
					}
				}
			}

		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "getDoubleLiveStatus",
						startTime, endTime);
				switch (error.getErrorCode()) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * Posts a message with only its code set on doubleLiveHandler; time is in milliseconds.
	 */
	private void postDelayDoubleLiveMsg(int doublelive, int time) {
		Message message = new Message();
		message.what = doublelive;
		doubleLiveHandler.sendMessageDelayed(message, time);
	}

	private void showTip(final String string) {
		ToastUtil.showMessage(getActivity(), string);
	}

	/**
	 * Runs handleVieoSwitch through doubleLiveHandler on its next turn instead of inline.
	 */
	private void switchVideo() {
		postDelayDoubleLiveMsg(DOUBLE_LIVE_SWITCH_VIDEO, 0);
	}

	/**
	 * 大小窗口切换时设置布局参数
	 */
	private void switchLayoutParams() {
		// Lays out both windows from isPushStreamWindowSmall and the current configuration. With
		// the preview small, the sub-view fills the screen behind it, the overlay box for this
		// role shows, and the preview's parent is the small box. With the preview large, the
		// sub-view becomes the framed small box in front, and only a master gets its close and
		// change icons.
		float videoParentLayoutSmallWidth;
		float videoParentLayoutSmallHeight;
		if (isPushStreamWindowSmall) {
			mLiveViewSub.hideCloseView();
			mLiveViewSub.hideChangeImageView();
			if (isMaster()) {
				mPushStreamChangeView.setVisibility(View.VISIBLE);
				mPushStreamCloseView.setVisibility(View.GONE);
			} else {
				mPushStreamChangeView.setVisibility(View.GONE);
				mPushStreamCloseView.setVisibility(View.VISIBLE);
			}
			mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.MATCH);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				DebugLog.log("configurationOrientation", "ORIENTATION_LANDSCAPE");
				parentSmall = getPushStreamParentLayoutParams(true, true);
				parentLarge = getVideoParentLayoutParams(false, true);
				childSmall = getPushStreamViewLayoutParamsLand(
						parentSmall.width, parentSmall.height);
				// When the sub-view fills the screen, the frame it is given adds the navigation
				// and status bar heights to the width in landscape, or to the height in portrait.
				videoParentLayoutSmallWidth = Utils
						.getScreenWidth(getActivity().getApplicationContext())
						+ Utils.getNavigationBarHeight(getActivity()
								.getApplicationContext())
						+ Utils.getStatusHeight(getActivity());
				videoParentLayoutSmallHeight = Utils
						.getScreenHeight(getActivity().getApplicationContext());
			} else {
				// 竖屏
				DebugLog.log("configurationOrientation", "竖屏");
				parentSmall = getPushStreamParentLayoutParams(true, false);
				parentLarge = getVideoParentLayoutParams(false, false);
				childSmall = getPushStreamViewLayoutParamsPortraitSmall(
						parentSmall.width, parentSmall.height);
				videoParentLayoutSmallWidth = Utils
						.getScreenWidth(getActivity().getApplicationContext());
				videoParentLayoutSmallHeight = Utils
						.getScreenHeight(getActivity().getApplicationContext())
						+ Utils.getNavigationBarHeight(getActivity()
								.getApplicationContext())
						+ Utils.getStatusHeight(getActivity());
			}
			ModifyWaterMarkLoaction(getResources().getConfiguration());
			mCameraRecordLayout.bringToFront();
			mCameraRecordLayout.setBackgroundResource(R.drawable.double_video_bg);
			mCameraRecordLayout.setLayoutParams(parentSmall);
			cs.setLayoutParams(childSmall);
			mLiveViewSub.setBackground(null);
			mLiveViewSub.setLayoutParams(parentLarge);
		} else {
			mPushStreamChangeView.setVisibility(View.GONE);
			mPushStreamCloseView.setVisibility(View.GONE);
			if (isMaster()) {
				mLiveViewSub.showCloseView();
				mLiveViewSub.showChangeImageView();
			} else {
				mLiveViewSub.hideCloseView();
				mLiveViewSub.hideChangeImageView();
			}
			// From here the sub-view is the small window, so it gets the SMALL model and the
			// preview's child params cover the full screen.
			mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.SMALL);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				parentSmall = getVideoParentLayoutParams(true, true);
				parentLarge = getPushStreamParentLayoutParams(false, true);
				float pushScreenWith = Utils
						.getScreenWidth(getActivity().getApplicationContext());
				float pushScreenHeight = Utils
						.getScreenHeight(getActivity().getApplicationContext());
				childLarge = getPushStreamViewLayoutParamsLand(pushScreenWith,
						pushScreenHeight);
				videoParentLayoutSmallWidth = parentSmall.width;
				videoParentLayoutSmallHeight = parentSmall.height;
			} else {
				// 竖屏
				parentSmall = getVideoParentLayoutParams(true, false);
				parentLarge = getPushStreamParentLayoutParams(false, false);
				float pushScreenWith = Utils
						.getScreenWidth(getActivity().getApplicationContext());
				float pushScreenHeight = Utils
						.getScreenHeight(getActivity().getApplicationContext());
				childLarge = getPushStreamViewLayoutParamsPortraitLarge(
						pushScreenWith, pushScreenHeight);
				videoParentLayoutSmallWidth = parentSmall.width;
				videoParentLayoutSmallHeight = parentSmall.height;
			}
			mLiveViewSub.bringToFront();
			mCameraRecordLayout.setBackgroundResource(R.color.transparent);
			mCameraRecordLayout.setLayoutParams(parentLarge);
			cs.setLayoutParams(childLarge);
			mLiveViewSub.setBackgroundResource(R.drawable.double_video_bg);
			mLiveViewSub.setLayoutParams(parentSmall);
		}
		mLiveViewSub.setVideoLayout(videoParentLayoutSmallWidth,
				videoParentLayoutSmallHeight, mLiveViewSub.getVideoWidth(),
				mLiveViewSub.getVideoHeight(),
				!isPushStreamWindowSmall ? true : false, mCurrentRotation);
	}

	/**
	 * Guard against overlapping swaps. handleVieoSwitch resets it in its finally block, and a call
	 * that finds it set is retried 500 ms later.
	 */
	private boolean isVideoSwitch = false;

	/**
	 * Swaps which window is large. The stream id is chosen before the flag flips: streamId1 while
	 * the preview is small, streamId2 while it is large. If the window about to grow is hidden, it
	 * is shown and the other hidden; otherwise both are shown. A master then sends
	 * switchDoubleLiveScreen with that id as mainScreenStreamId, a new sid and the last recorded
	 * time cost.
	 */
	private void handleVieoSwitch() {
		try {
			if (!isVideoSwitch) {
				isVideoSwitch = true;

				String currentStreamId;
				if (isPushStreamWindowSmall) {
					currentStreamId = streamId1;
				} else {
					currentStreamId = streamId2;
				}

				// 为了防止错误的切换（频繁切换）
				if (isPushStreamWindowSmall) {
					if (mCameraRecordLayout.getVisibility() == View.GONE) {
						mCameraRecordLayout
								.setVisibility(View.VISIBLE);
						mLiveViewSub.setVisibility(View.GONE);
					} else {
						mCameraRecordLayout
								.setVisibility(View.VISIBLE);
						mLiveViewSub.setVisibility(View.VISIBLE);
					}
				} else {
					if (mLiveViewSub.getVisibility() == View.GONE) {
						mLiveViewSub.setVisibility(View.VISIBLE);
						mCameraRecordLayout.setVisibility(View.GONE);
					} else {
						mCameraRecordLayout
								.setVisibility(View.VISIBLE);
						mLiveViewSub.setVisibility(View.VISIBLE);
					}
				}

				isPushStreamWindowSmall = !isPushStreamWindowSmall;
				switchLayoutParams();
				if (isMaster()) {
					long startTime = System.currentTimeMillis();
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("sid",
							String.valueOf(System.currentTimeMillis()));
					dataMap.put("programId", roomId + "");
					dataMap.put("mainScreenStreamId", currentStreamId);
					dataMap.put(
							"timeCost",
							String.valueOf(SPManager.getTimeCost(getActivity()
									.getApplicationContext(), "switchDoubleLiveScreen")));
					CmdBody body = new CmdBody();
					body.cmd = "switchDoubleLiveScreen";
					body.data = dataMap;
					List<CmdBody> commands = new ArrayList<CmdBody>();
					commands.add(body);
					CmdHeader cmdHeader = new CmdHeader(getActivity()
									.getApplicationContext(),
									SPManager.getTimeCost(getActivity()
											.getApplicationContext(),
											"switchDoubleLiveScreen"));
					CmdData cmdData = new CmdData(commands, cmdHeader);
					final SwitchDoubleLiveScreenRequest request = new SwitchDoubleLiveScreenRequest();
					request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

						@Override
						public void onSuccess(Object object) {
							long endTime = System.currentTimeMillis();
							SPManager.setTimeCost(getActivity(),
									"switchDoubleLiveScreen", startTime, endTime);
							if (object != null) {
								SwitchDoubleLiveBean bean = (SwitchDoubleLiveBean) request
										.parser(object);
							}
						}

					}, new LetvCallback.OnLetvErrorListener() {

						@Override
						public void onError(HttpException error) {
							long endTime = System.currentTimeMillis();
							SPManager.setTimeCost(getActivity(),
									"switchDoubleLiveScreen", startTime, endTime);
							switch (error.getErrorCode()) {
							default:
								break;
							}
						}
					});

				}
			} else {
				doubleLiveHandler.removeMessages(DOUBLE_LIVE_SWITCH_VIDEO);
				postDelayDoubleLiveMsg(DOUBLE_LIVE_SWITCH_VIDEO, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isVideoSwitch = false;
		}
	}

	/**
	 * Chooses the prompt. A deputy is asked to end the live with the other host, a master with a
	 * pending invite (status 1) to cancel it, and any other case to end this live with the other
	 * host. Confirming runs closeDoubleLive(true).
	 */
	@Override
	public void onSubLiveViewClose() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		String tipText = getActivity().getResources().getString(
				R.string.finish_thislive_withhim);

		if (isDoubleLive()) {
			if (!isMaster()) {
				tipText = getActivity().getResources().getString(
						R.string.finish_live_withhim);
			} else {
				if (inviteStatus == 1) {
					tipText = getActivity().getResources().getString(
							R.string.finish_this_invitation);
				} else {
					tipText = getActivity().getResources().getString(
							R.string.finish_thislive_withhim);
				}
			}
		}
		showCloseDoubleLiveDialog(
				builder,
				tipText,
				getActivity().getResources().getString(R.string.confirm),
				getActivity().getResources().getString(R.string.cancel),
				false, true);
	}

	/**
	 * Only a master in an established session (status 6) can swap the windows; a deputy follows
	 * through a type-6 push message.
	 */
	@Override
	public void onSubLiveViewSwitch() {
		if (isMaster()) {
			if (inviteStatus == 6) {
				switchVideo();
			}
		}
	}

	/**
	 * A deputy answers the invitation with code 2 for the master's program. UI work goes through
	 * runOnUiThread: the chrono starts when a push URL is set and retrytime is 0, and LOGIN_OK
	 * hides the start cover one second later. pushCode becomes "1".
	 */
	@Override
	public void onPushStreamStartSuccessEvent() {
		DebugLog.log("LePushStream", "onPushStreamStartSuccessEvent");
		if (!isMaster()) {
			DoubleLiveManager.getInstance().responseInvitation(
					2,
					String.valueOf(mDoubleLiveInfo.programId));
		}
		pushCode = "1";

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(mPushUrl) && retrytime == 0) {
					mLoverPersView.startChrono();
				}
				handler.sendEmptyMessageDelayed(LOGIN_OK, 1000);
			}
		});
		reportLiveConnectLog("1", sid, mPushUrl, mIp, "0");
	
	}

	/**
	 * "1" after a successful push start and "0" after error 304.
	 */
	private String pushCode = "0";

	@Override
	public void onPushStreamStopSuccessEvent() {

	}

	/**
	 * 0 by default, 1 after push errors, and 3 when a chat event with action 7 ends the live;
	 * onPause's delayed finish resets it to 0.
	 */
	private int endStreamCause = 0;

	private String codeReasonString = "";

	private boolean closeself = false;

	/**
	 * Stores the code in runState, then acts on it. 304 shows the loading view, hides the start
	 * cover and closes after 5 s. 305 stores the code in preferences and, the first time only,
	 * closes after 5 s and reports the duration. 303 opens the error dialog. The two lists of
	 * codes in the last branches close at once, with a toast for a deputy unless the user closed
	 * the session. Only the first list sets endStreamCause 1. Any other code is only logged.
	 */
	@Override
	public void onLiveErrorEvent(Exception e, int errorCode) {
		e.printStackTrace();
		DebugLog.log("LePushStream", "errorCode:" + errorCode);
		runState = errorCode + "";

		if (errorCode == 304) {
			errorMsg = errorCode + "";
			pushCode = "0";
			codeReasonString = "800";

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mLoadingView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(LOGIN_OK, 1000);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							endStreamCause = 1;
							immediateFinish = true;
							DebugLog.log("DoubleLive", "activity finish 16");
							if (onCloseLiveListener!=null) {
								onCloseLiveListener.doBeforeCloseLive();
							}
							getActivity().finish();
						}
					}, 5000);
				}
			});
			reportLiveConnectLog("0", sid, mPushUrl, mIp, "0");
		} else if (errorCode == 305) {
			closeActivity = errorCode + "";
			if (!TextUtils.isEmpty(errorCode + "")) {
				PreferenceUtil.putString("pushStreamError", errorCode
						+ "", getActivity());
			}
			if (hasReceiveStopPushFault == false) {
				hasReceiveStopPushFault = true;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mLoadingView.setVisibility(View.VISIBLE);
					}
				});
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							public void run() {
								endStreamCause = 1;
								immediateFinish = true;
								DebugLog.log("DoubleLive", "activity finish 17");
								if (onCloseLiveListener!=null) {
									onCloseLiveListener.doBeforeCloseLive();
								}
								getActivity().finish();
							}
						}, 5000);
				reportLiveConnectLog("0", sid, mPushUrl, mIp,
						mLoverPersView.getDurationTime() + "");
			}
		} else if (errorCode == 303) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					showAlertDialog();
				}
			});
		} else if (errorCode == 103 || errorCode == 104 || errorCode == 108
				|| errorCode == 109 || errorCode == 110 || errorCode == 107) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
						if (!isMaster() && !isUserCloseSub) {
							ToastUtil.showMessage(getActivity(),
									getActivity().getResources().getString(
											R.string.zb_finish_this_invitataion));
						}

						isUserCloseSub = false;
						endStreamCause = 1;
						immediateFinish = true;
						DebugLog.log("DoubleLive", "activity finish 18");
						if (onCloseLiveListener!=null) {
							onCloseLiveListener.doBeforeCloseLive();
						}
						getActivity().finish();
					}
				}
			);
		} else if (errorCode == 101 || errorCode == 102 || errorCode == 105
					|| errorCode == 106 || errorCode == 111) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (!isMaster() && !isUserCloseSub) {
						ToastUtil.showMessage(getActivity(),
								getActivity().getResources().getString(
										R.string.zb_finish_this_invitataion));
					}
					isUserCloseSub = false;
					immediateFinish = true;
					DebugLog.log("DoubleLive", "activity finish 18");
					if (onCloseLiveListener!=null) {
						onCloseLiveListener.doBeforeCloseLive();
					}
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void onLiveStatusChangedEvent(String statusMsg) {

	}

	@Override
	public void onRequestPushUrlSuccessEvent(StartLiveInfo liveInfo) {

	}

	@Override
	public void onCameraPreviewStartSuccessEvent() {
		onResponseCameraOpen();
	}

	/**
	 * The preview is up: the live starts as the retry does, with the scheduled program's id when
	 * there is one. A deputy pushes to the push URL of the invite's answer, in the master's room.
	 */
	private void onResponseCameraOpen() {
		// startPushStream runs only for a deputy, with the push URL from the arguments, because a
		// master's URL arrives later in the start reply.
		if (!isMaster()) {
			recorderController.setPushUrl(mPushUrl);
			startPushStream();
		} else if (planProgramId != 0 && planProgramId != -1) {
			recorderController.setPlanProgramId(String.valueOf(planProgramId));
		}
		recorderController.startLive(LiveManager.LivePattern.LIVE_START, false);
	}

	@Override
	public void onPushStreamTimeout() {

	}

	@Override
	public void onDoubleLiveFinished() {

	}

	@Override
	public void onRequestFailed(int code, String errorMsg) {

	}

	/**
	 * Layout params last built by switchLayoutParams. Each call refreshes only the pair that
	 * matches the current window sizes.
	 */
	RelativeLayout.LayoutParams childSmall = null;
	RelativeLayout.LayoutParams childLarge = null;
	RelativeLayout.LayoutParams parentSmall = null;
	RelativeLayout.LayoutParams parentLarge = null;
	/**
	 * True when the camera preview is the small framed window and the other host fills the screen.
	 * onCreateView sets it by role, handleVieoSwitch flips it, and the paths that end a session
	 * set it back.
	 */
	private boolean isPushStreamWindowSmall = false;

	@Override
	public void onCameraPreviewStopSuccessEvent() {

	}

	/**
	 * Sends the start reply to the scheduled or the plain handler. paramsInfo.startTime must be a
	 * number, as initRecordController sets it, and it is used as the start of the timing.
	 */
	@Override
	public void onStartLiveInfoResponseEvent(String responseContent,
			LiveParamsInfo paramsInfo, boolean isSchedule) {
		if (isSchedule) {
			responseSchedulePushUrlInfo(responseContent,
					Long.parseLong(paramsInfo.startTime));
		} else {
			responsePushUrlInfo(responseContent, Long.parseLong(paramsInfo.startTime));
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Hook that the host passes through setOnCloseLiveListener; doBeforeCloseLive runs just before
	 * most finish calls in this class.
	 */
	public interface CloseLiveListener extends OnCloseLiveListener {
		public void doBeforeCloseLive();
	}
	
	/**
	 * Master unless onCreateView finds isMaster=false in the arguments; nothing else changes it,
	 * and isMaster is true for every role other than LIVE_DEPUTY.
	 */
	private LiveRole liveRole = LiveRole.LIVE_MASTER;

	/**
	 * Starts single. It becomes double when a deputy opens this screen or when the master's invite
	 * gets result 1, and returns to single when a session ends, is refused or cannot go ahead.
	 */
	private LiveType mLiveType = LiveType.LIVE_TYPE_SINGLE;

	/**
	 * Message codes for doubleLiveHandler: the invite status poll, a deferred window swap, and the
	 * delayed finish after a deputy's session ends.
	 */
	private static final int DOUBLE_LIVE_TIMER_END = 1;
	private static final int DOUBLE_LIVE_SWITCH_VIDEO = 2;
	private static final int DOUBLE_LIVE_MSG_FINISH = 3;

	/**
	 * Delay of the invite status poll, in milliseconds.
	 */
	private static final int DOUBLE_LIVE_DELAY_TIME = 60000;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment. LOGIN_OK hides the start cover and the close text. SWITCH_CAMERA
	 * switches cameras when supported and updates the flash icon for the new camera, printing any
	 * failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_OK:
				live_loading.setVisibility(View.GONE);
				closeView.setVisibility(View.GONE);
				break;
			case SWITCH_CAMERA:
				try {
					if (recorderController != null) {
						if (isSupportSwitchCamera()) {
							recorderController
									.switchCamera();
							mFlashIV
									.setVisibility(isShowSwitchFlashImg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private int inviteStatus = -1;// 邀请连麦状态,默认-1,1已邀请,2对方接收,3对方拒绝,4对方不在线/举报中,6双主播连麦 7,主动关闭

	/**
	 * Program id recorded before a deputy leaves: the master's program, or the one the deputy
	 * watched before joining.
	 */
	private String preLiveId = "";

	/**
	 * 重新邀请
	 * 
	 * @param title
	 *            标题,说明重新邀请的原因
	 */
	private void reInvite(String title) {
		// Left invites again: the preview goes back to the large window, the live becomes single
		// and the list opens. Right only closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(title)
				.setCanceledOnTouchOutside(false)
				.setLeftButton(
						getActivity().getResources().getString(
								R.string.repeate_inviting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (isPushStreamWindowSmall) {
									isPushStreamWindowSmall = false;
									switchLayoutParams();
								}
								mLiveType = LiveType.LIVE_TYPE_SINGLE;
								setDoubleLiveVisibility();
								builder.setButtonsBg("left", true);
								dialog.dismiss();
								getCanInvitedUsers();
							}
						})
				.setRightButton(
						getActivity().getResources().getString(
								R.string.close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								builder.setButtonsBg("right", true);
								isShowingDialog = false;
								dialog.dismiss();
							}
						});

		CustomDialog dialog = builder.create();
		builder.setContentViewGone();
		try {
			if (!isDestroyed) {
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}

	/**
	 * Lets DOUBLE_LIVE_MSG_FINISH finish the screen only once.
	 */
	private boolean hasStartViewLiveActivity = false;

	private String retryCode;

	/**
	 * Starts true and stays so until the first onResume, so no dialog opens before then; onDestroy
	 * sets it again.
	 */
	private boolean isDestroyed = true;

	private int retrytime = 0;

	/**
	 * 延时后关闭当前页面
	 */
	private void liverToViewer(int time) {
		// Replaces any pending delayed finish with one after time ms: 0 finishes on the handler's
		// next turn, and 1000 after a second.
		doubleLiveHandler.removeMessages(DOUBLE_LIVE_MSG_FINISH);
		doubleLiveHandler.sendEmptyMessageDelayed(DOUBLE_LIVE_MSG_FINISH,
				time);
	}

	/**
	 * Runs the status poll, the deferred window swap and the delayed finish. The finish skips a
	 * destroyed activity and runs only once.
	 */
	Handler doubleLiveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOUBLE_LIVE_TIMER_END:
				getDoubleLiveStatusRequest();
				break;
			case DOUBLE_LIVE_SWITCH_VIDEO:
				handleVieoSwitch();
				break;
			case DOUBLE_LIVE_MSG_FINISH:
				if (!getActivity().isDestroyed()) {
					if (!hasStartViewLiveActivity) {
						hasStartViewLiveActivity = true;
						immediateFinish = true;
						DebugLog.log("DoubleLive", "activity finish 20");
						if (onCloseLiveListener!=null) {
							onCloseLiveListener.doBeforeCloseLive();
						}
						getActivity().finish();
					}
				}
				break;
			}
		};
	};

	private boolean isDoubleLive() {
		return mLiveType == LiveType.LIVE_TYPE_DOUBLE;
	}

	/**
	 * 判断是否是主播
	 * 
	 * @return true:主播,false:副主播
	 */
	public boolean isMaster() {
		return liveRole != LiveRole.LIVE_DEPUTY;
	}

	/**
	 * Hands the sub-view a bundle asking it to play one stream of this room by its stream id.
	 */
	private void playVideoByStreamId(String streamId) {
		Log.e("lhq", "ViewLiveActivity playVideo PLAYER_ACTION_LIVE");

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_STREAMID);
		mBundle.putString("programId", String.valueOf(roomId));
		mBundle.putString("streamId", streamId);
		mLiveViewSub.setVideoPath(mBundle);
	}

	/**
	 * Deputy only: shrinks its preview to the small window, hides and releases the push, and hides
	 * the camera controls, which leaves the master's video full screen.
	 */
	private void forceClose() {
		if (!isMaster()) {
			isPushStreamWindowSmall = true;
			switchLayoutParams();
			mCameraRecordLayout.setVisibility(View.INVISIBLE);
			releaseRecorderController();
			mSwitchCameraIV.setVisibility(View.GONE);
			mFlashIV.setVisibility(View.GONE);
			mUnshieldIV.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides whichever two-host window is small and leaves the large one; showDoubleLive reverses
	 * it.
	 */
	@Override
	public void hideDoubleLive() {
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mCameraRecordLayout.setVisibility(View.GONE);
			} else {
				if (mLiveViewSub != null) {
					mLiveViewSub.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void showDoubleLive() {
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mCameraRecordLayout.setVisibility(View.VISIBLE);
			} else {
				if (mLiveViewSub != null) {
					mLiveViewSub.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Parses a two-host push with Gson and acts on its action. 10 ends the session with status 7
	 * and the not-supported retry prompt. 9 tells a deputy the master has ended, drops its push,
	 * and then continues with the steps for 3. 3 marks a refusal, returns to single and offers to
	 * invite again. Other actions are ignored.
	 */
	@Override
	public void processPushSuccessMsg(String pushMsg) {
		DoubleLivePush pushInfo = new Gson().fromJson(pushMsg,
				DoubleLivePush.class);
		DebugLog.log("DoubleLiveMessage", "processPushSuccessMsg-action:"
				+ pushInfo.getAction());
		switch (pushInfo.getAction()) {
		case 10:
			inviteStatus = 7;
			mLiveType = LiveType.LIVE_TYPE_SINGLE;
			setDoubleLiveVisibility();
			doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
			reInvite(getActivity().getResources().getString(
					R.string.mobile_notsurported_retry));
			break;
		case 9:
			mLiveType = LiveType.LIVE_TYPE_SINGLE;
			ToastUtil.showMessage(getActivity().getApplicationContext(),
					getActivity().getResources().getString(
							R.string.zb_finished_this_live));
			forceClose();
			// 继续执行 case 3 的处理
		case 3:
			// 对方拒绝
			inviteStatus = 3;
			mLiveType = LiveType.LIVE_TYPE_SINGLE;
			setDoubleLiveVisibility();
			doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
			reInvite(getActivity().getResources().getString(
					R.string.other_refused_yourinvitation));
			break;
		}
	}

	/**
	 * Acts on the type of an action-8 chat event. 2: a master records acceptance and shows the
	 * joining name, passing its length as the second argument. 4: sets status 7 and drops a
	 * deputy's push. 5: a master in session marks it established and plays streamId2 after 2 s. 6:
	 * a deputy follows the master's swap. 8: a deputy returns to single, releases the push and
	 * leaves after 1 s. 7: a master returns to a single, full-screen live.
	 */
	private void processDoubleLivePushMsg(ChatEvent chatEvent) {
		DebugLog.log("DoubleLiveMessage",
				"processDoubleLivePushMsg-action:" + chatEvent.getAction());
		DebugLog.log("DoubleLiveMessage",
				"processDoubleLivePushMsg-type:" + chatEvent.getType());
		switch (chatEvent.getType()) {
		case 2:
			if (isMaster()) {
				inviteStatus = 2;
				mLiveViewSub.showLoading(
						mSendSuccessInvite.invitedUserName
								+ getActivity().getResources().getString(
										R.string.joined_connecting),
						mSendSuccessInvite.invitedUserName.length());
			}
			break;
		case 4:
			inviteStatus = 7;
			forceClose();
			break;
		case 5:
			if (isDoubleLive() && isMaster()) {
				inviteStatus = 6;
				mLiveViewSub.showLoading(
						getActivity().getResources()
								.getString(R.string.connecting), 0);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playVideoByStreamId(streamId2);
					}
				}, 2000);
			}
			break;
		case 6:
			if (isDoubleLive() && !isMaster()) {
				switchVideo();
			}
			break;
		case 8:
			{
				if (isDoubleLive() && !isMaster()) {
					inviteStatus = 7;
					ToastUtil.showMessage(
							getActivity().getApplicationContext(),
							getActivity().getResources().getString(
									R.string.zb_finish_this_invitataion));
					if (!isPushStreamWindowSmall) {
						isPushStreamWindowSmall = true;
						switchLayoutParams();
					}
					mLiveType = LiveType.LIVE_TYPE_SINGLE;
					releaseRecorderController();
					mCameraRecordLayout.setVisibility(View.GONE);
					mLoverPersView.stopChrono();
					mSwitchCameraIV.setVisibility(View.GONE);
					mFlashIV.setVisibility(View.GONE);
					mUnshieldIV.setVisibility(View.GONE);
					if (mDoubleLiveInfo != null) {
						preLiveId = mDoubleLiveInfo.programId;
					}
					liverToViewer(1000);
				}
			}
			break;
		case 7:
			// 结束直播
			inviteStatus = 7;
			if (isDoubleLive() && isMaster()) {
				reInvite(getActivity().getResources().getString(
						R.string.other_finish_thislive));
				mCameraRecordLayout.setVisibility(View.VISIBLE);
				isPushStreamWindowSmall = false;
				switchLayoutParams();
				mLiveType = LiveType.LIVE_TYPE_SINGLE;
				doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
				mLiveViewSub.destroyVideo();
				setDoubleLiveVisibility();
			}
			break;
		}
	}

	/**
	 * Places the watermark left of the camera switch icon in landscape, and below the close icon,
	 * right-aligned with it, in portrait. Below API 18 rules are cleared by adding them with
	 * anchor 0; from 18 on, removeRule is used.
	 */
	private void ModifyWaterMarkLoaction(Configuration newConfig) {
		if (mWaterMark != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWaterMark
						.getLayoutParams();
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_top_land);
					params.rightMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_right_land);
					params.addRule(RelativeLayout.BELOW, 0);
					params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
					params.addRule(RelativeLayout.LEFT_OF,
							R.id.camera_switch_iv);
				} else {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_top_portrait);
					params.rightMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_right_portrait);
					params.addRule(RelativeLayout.LEFT_OF, 0);
					params.addRule(RelativeLayout.BELOW, R.id.close_stream_iv);
					params.addRule(RelativeLayout.ALIGN_RIGHT,
							R.id.close_stream_iv);
				}
				mWaterMark.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWaterMark
						.getLayoutParams();
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_top_land);
					params.rightMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_right_land);
					params.removeRule(RelativeLayout.BELOW);
					params.removeRule(RelativeLayout.ALIGN_RIGHT);
					params.addRule(RelativeLayout.LEFT_OF,
							R.id.camera_switch_iv);
				} else {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_top_portrait);
					params.rightMargin = getResources().getDimensionPixelSize(
							R.dimen.water_mark_margin_right_portrait);
					params.removeRule(RelativeLayout.LEFT_OF);
					params.addRule(RelativeLayout.BELOW, R.id.close_stream_iv);
					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.close_stream_iv);
				}
				mWaterMark.setLayoutParams(params);
			}
		}
	}

	/**
	 * Writes bm as picName.png, in the external Pictures folder when an SD card exists and in a
	 * private Pictures directory otherwise, after deleting any old file. Errors are printed.
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		File storageFile = null;
		if (Utils.isSdcardExist()) {
			storageFile = new File(LiveConstants.rootFolder
					+ "/Pictures" + File.separator + picName + ".png");
		} else {
			storageFile = new File(getActivity()
					.getApplicationContext().getDir("Pictures",
							Context.MODE_PRIVATE).getAbsolutePath()
					+ picName + ".png");
		}
		if (storageFile.exists()) {
			storageFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(storageFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
