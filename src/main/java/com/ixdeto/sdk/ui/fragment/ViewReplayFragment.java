/*
 * Plays a recorded program in a LiveView player and lays scrolling chat comments over it, read
 * from a chat log file that is downloaded on a separate thread. onCreateView either starts the
 * player with a program id or first asks for one through the "index" or "switchProgram" request.
 * The player's live-info callback keeps the raw program JSON, and the first-picture callback hands
 * it to dealSuccessResponse as a "programDetail" answer, which fills the screen and starts the log
 * download. On each progress tick the seek bar is updated, the log is read in chunks into the
 * mDanmus queue, and events from the last second move into the DanmakuView. Seeking, completion
 * and release reset the queue, the read offset and the end-of-log flag that the reader shares.
 */
package com.ixdeto.sdk.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.Interface.OnLiveInfoListener;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.socket.expand.utils.Url;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.ReplayDetailInfo;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.bean.UrlToBitmapInfo;
import com.ixdeto.sdk.ui.bean.User;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.FixedProgramRequest;
import com.ixdeto.sdk.ui.request.ReportRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.FileManager;
import com.ixdeto.sdk.ui.util.HomeJsonFileUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.ReplayRead;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.ImageTextView;
import com.ixdeto.sdk.ui.view.LiveView;
import com.ixdeto.sdk.ui.view.LoadingView;
import com.ixdeto.sdk.ui.view.NoWifiSlideToastHelper;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.ixdeto.sdk.ui.view.SlideToastCallback;
import com.ixdeto.sdk.ui.view.ViewReplayTitleBarCenterView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class ViewReplayFragment extends LiveFragment
{
	/**
	 * Tag for the error logs written by the request callbacks.
	 */
	private final String TAG = "ViewReplayActivity";
	/**
	 * Stays -1 unless the arguments carry "businessType"; findViews runs after the arguments are
	 * read, so the player receives this value.
	 */
	private int businessType = -1;
	private ImageView mImageView;
	private SeekBar mSeekBar;
	private TextView mTextView;
	private ImageView mBackImageView;
	private ImageView mShareBtn;
	/**
	 * endTime is set by the report callbacks. startTime is shared by requestLiveInfo and
	 * reportRequest, and the time cost stored by dealSuccessResponse is measured from whichever of
	 * them set it last.
	 */
	private long endTime;
	private long startTime;
	protected ViewReplayTitleBarCenterView mTitleTextView;
	ImageTextView mImageTextView;

	private View mView;

	/**
	 * Message code posted by delayHiddenSeekBar; the handler answers it by hiding the control bar
	 * and the seek bar.
	 */
	private static final  int HIDDEN_SEEKBAR = 1001;
	private int position;
	private String shareUrl;
	/**
	 * Raw program JSON from the player's live-info callback. The first-picture callback empties it
	 * after handing it on, so each load processes it once.
	 */
	private String sourceData;
	private RelativeLayout mRelativeLayout;
	/**
	 * Parsed program detail. The report click, addDanmaku (log version and user names) and
	 * setPlayVideoValues read it. prepareDealData and dealSuccessResponse replace it.
	 */
	private FixedProgramInfo mInfos;

	private LiveView mPlayerView;
	private ImageView mReportIV;
	private RelativeLayout mRootLayout;

	private LoadingView mLoadingView;
	private DanmakuView mDanmakuView;
	private ImageView mDanmuImageView;
	private TextView mPersonNumTextView;
	private TextView mLikeNumTextView;
	/**
	 * Chat events from the log, oldest first, dated in the same unit as the player progress (the
	 * seek bar divides that by 1000 to get seconds). readLogFile appends to it and
	 * addDanmuFromQueue drains it from the front.
	 */
	private ArrayDeque<ChatEvent> mDanmus;
	/**
	 * uid to user info, read once from the log header. When the log version is 0, addDanmaku takes
	 * the display name from here.
	 */
	private Map<String, UserInfo> mUserInfos;
	private View rootView;
	/**
	 * -1 means no stored position. Any other value makes processDanmu resume drawing from it
	 * instead of a plain show.
	 */
	private long mDanmuPausePosition=-1;
	/**
	 * Read offset into the log file handed to ReplayRead.getData. 0 means the header has not been
	 * skipped yet, and -1 from getTitleSkipcount stops reading. Completion and the start of a drag
	 * reset it to 0.
	 */
	private long mShouldSkipCharCount = 0;
	/**
	 * Set when a read leaves fewer than 100 queued events, which is taken as the end of the log.
	 * readLogFilePre does nothing while it is set.
	 */
	private boolean mHasReadCompleteLogFile=false;
	/**
	 * Set after each seek so that the next progress tick repositions the queue once to the new
	 * position.
	 */
	private boolean mDragSeekBarOver=false;
	private RoundImageView userIcon;
	private FollowDialog mFollowDialog=null;
	private boolean mIsChangeVideo=false;
	private String liveId = "";
	UrlToBitmapInfo mBitmapInfo = new UrlToBitmapInfo();
	private BaseDanmakuParser mParser;
	private String uuid = "";
	private String vuid = "";
	private String from = "";
	private String title = "";
	private String picture = "";
	private String uid = "";
	private ImageView mWaterMark;
	private String copyWriter="";


	private Context mContext;
	/**
	 * One file name in the external cache directory, reused by every download, so each download
	 * overwrites the previous log.
	 */
	public static final String LOG_FILE_NAME = "REPLAYR_LOG.txt";
	private boolean isShowingDialog = false;


	/**
	 * User pause state. When the first picture arrives, it chooses between the play and pause
	 * icons.
	 */
	private boolean mIsPause = false;
	/**
	 * Starts true and only onResume clears it, so error and follow dialogs are suppressed before
	 * the first resume and after onDestroy.
	 */
	private boolean isDestroyed = true;
	private Thread mDownLoadLogFileThread;
	/**
	 * Written by the download thread and read on the main thread by readLogFile, hence volatile.
	 * It stays false while a download runs, so the reader never opens a half-written file.
	 */
	private volatile boolean mLogFileReady = false;

	/**
	 * Set by the back button so that onPause skips pauseVideo while the activity finishes.
	 * onResume clears it.
	 */
	private boolean exitPlayer = false;
	private CustomDialog.Builder builder;
	private CustomDialog dialog = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_viewreplay, container, false);
		DebugLog.log("LePlayer", "ViewReplayActivity");
		// Landscape runs fullscreen with no layout limits, and portrait clears both flags.
		// onConfigurationChanged repeats this on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams params = getActivity().getWindow()
					.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(params);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = getActivity().getWindow()
					.getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(params);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		hideNavigation();
		Bundle arguments = getArguments();
		// The keys are optional. Without them, businessType stays -1 and position stays 0.
		if (arguments.containsKey("businessType")) {
			businessType = arguments.getInt("businessType", 0);
		}
		if (arguments.containsKey("position")) {
			position = arguments.getInt("position", 0);
		}

		// findViews must run before setListener, which attaches listeners to the views it finds.
		// It must also run after businessType and position are read, because it passes them to the
		// player.
		findViews();
		setListener();
		// The queue and the user map are created before any player callback can fire, because
		// initPlayer only runs below.
		mDanmus = new ArrayDeque<ChatEvent>();
		mUserInfos = new HashMap<String, UserInfo>();

		// Opaque loading screen while nothing has been played yet. See showLoading.
		showLoading(false);

		// A missing "programId" leaves liveId null, and TextUtils.isEmpty below treats that as
		// empty and shows the no-id toast.
		liveId = arguments.getString("programId");
		copyWriter = arguments.getString("copyWriter");
		if (arguments.containsKey("picUrl")) {
			picture = arguments.getString("picUrl");
			if (!TextUtils.isEmpty(picture)) {
				setLoadingBg(picture);
			}
		}

		DebugLog.log("lhq", "liveId get : " + liveId);
		if (TextUtils.isEmpty(liveId)) {
			ToastUtil.showMessage(getActivity(),
					getResources().getString(R.string.no_liveid));
		} else {
			// -1 and -2 are not program ids. They select the "index" and "switchProgram" requests
			// in requestLiveInfo, whose answer then starts the player, and any other value starts the
			// player directly. A value that is not numeric makes parseInt throw.
			if (Integer.parseInt(liveId) == -1) {
				requestLiveInfo(Integer.parseInt(liveId));
			} else if (Integer.parseInt(liveId) == -2) {
				requestLiveInfo(Integer.parseInt(liveId));
			} else {
				initPlayer();
			}

		}
		// Checked once per view creation, after playback has been requested.
		showNoWifiToast();

		return rootView;
	}


	private void showNoWifiToast() {
		// Removes any current toast first, then shows the slide toast only when Wi-Fi is not
		// active.
		hideNoWifiToast();
		boolean isWiFi = Utils.isWiFiActive(getActivity());
		if (!isWiFi) {
			NoWifiSlideToastHelper.getToastHelper(getActivity(), getString(R.string.notwifi), new SlideToastCallback() {

				@Override
				public void onShow() {
				}

				@Override
				public void onDismiss() {

				}
			}).show();
		}
	}

	private void hideNoWifiToast() {
		// Any exception from removeView is swallowed, so onPause and showNoWifiToast can call this
		// at any time.
		try {
			NoWifiSlideToastHelper.removeView();
		} catch (Exception e) {
		}

	}

	private void showErrorDialog(String content) {
		try {
			// Only one error dialog at a time, and none while the fragment is not resumed. The OK
			// button clears isShowingDialog and finishes the activity.
			if (isDestroyed || isShowingDialog) {
				return;
			}
			isShowingDialog = true;
			String alertContent = "";
			// An empty content string falls back to the generic playback error text.
			// dealSuccessResponse passes the not-found text instead.
			if ("".equals(content)) {
				alertContent = getResources().getString(R.string.play_video_error_content);
			} else {
				alertContent = content;
			}
			builder = new CustomDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.play_video_error_title))
					.setContent(alertContent, Color.BLACK, 16, false)
					.setCanceledOnTouchOutside(false)
					.setLeftButton(getResources().getString(R.string.play_video_error_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.setButtonsBg("right", true);
							isShowingDialog = false;
							dialog.dismiss();
							getActivity().finish();
						}

					});

			CustomDialog dialog = builder.create();
			// Search and back keys are consumed, so the only way out of the dialog is the button,
			// which finishes the activity.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			dialog.show();
		} catch (Exception e) {
			DebugLog.log("LePlayer", "Activity has been destroyed");
		}
	}

	private void initPlayer() {
		// All player callbacks are installed before setVideoParameter starts loading, and the play
		// button calls this method again to reload after completion.
		if (null != mPlayerView) {
			mPlayerView.setProgressCallback(new LiveView.ProgressCallBack() {
				@Override
				public void callback(boolean isComplete, long currentProgress, long totalProgress) {
					// Only callbacks whose first argument is true update the UI. Progress arrives
					// in milliseconds and the seek bar works in seconds, e.g. 125000 ms gives a
					// maximum of 125.
					if (isComplete) {
						DebugLog.log("LePlayer", "ProgressCallback:" + System.currentTimeMillis());
						if (mLoadingView.isShown()) {
							mLoadingView.hide();
						}
						// At or past the end, the label shows 0/total and the bar is rewound to 0
						// with no buffered part.
						if (currentProgress >= totalProgress) {
							mTextView.setText(new StringBuilder(String.valueOf(Utils.durationTimeToSeekBarStr("0")))
									.append("/").append(Utils.durationTimeToSeekBarStr(String.valueOf(totalProgress / 1000))).toString());
							mSeekBar.setMax((int) totalProgress / 1000);
							mSeekBar.setProgress((int) totalProgress / 1000);
							mSeekBar.setProgress(0);
							mSeekBar.setSecondaryProgress(0);
						} else {
							mTextView.setText(new StringBuilder(String.valueOf(Utils.durationTimeToSeekBarStr(String.valueOf(currentProgress / 1000), String.valueOf(totalProgress / 1000))))
									.append("/").append(Utils.durationTimeToSeekBarStr(String.valueOf(totalProgress / 1000)))
									.toString());
							DebugLog.log("ProgressCallback", "current:" + currentProgress + "------total:"+totalProgress);
							mSeekBar.setMax((int) totalProgress / 1000);
							mSeekBar.setProgress((int) currentProgress / 1000);
							// The order matters: first reposition the queue after a drag, then top
							// it up from the log, then show the events that are due at
							// currentProgress.
							readLogProcessDragSeekbarPre(currentProgress);
							readLogFilePre();
							addDanmuFromQueue(currentProgress);
							if(null!= mPlayerView) {
								// Buffered part of the bar: buffer percent times the maximum /
								// 100, e.g. 40% of 125 seconds gives 50.
								float sonProgress = mPlayerView.getBufferPercentage() * mSeekBar.getMax() / 100f;
								mSeekBar.setSecondaryProgress((int) sonProgress);
							}
						}
					}
				}
			});
			mPlayerView.setOutLiveInfoListener(new OnLiveInfoListener() {
				@Override
				public void callback(LiveInfo liveInfo, String sourceData) {
					// The title bar gets the anchor's name and icon early from this JSON. The full
					// detail is applied when the first picture arrives.
					if(!TextUtils.isEmpty(sourceData)) {
						ViewReplayFragment.this.sourceData = sourceData;
						prepareDealData(sourceData);
					}
				}
			});

			mPlayerView.setOutCompletionListener(new LeVideoView.OnCompletionListener() {
				@Override
				public void callBack() {
					// Clears the queue, the user names and the read offset, and lowers the
					// end-of-log flag, so a replay reads the log from its header again.
					mImageView.setImageResource(R.drawable.btn_play_nm);
					mHasReadCompleteLogFile=false;
					mDanmus.clear();
					mUserInfos.clear();
					mShouldSkipCharCount=0;
				}
			});
			mPlayerView.setOutErrorListener(new LeVideoView.OnErrorListener() {
				@Override
				public void callBack(String type, int code) {
					// Codes 15 and 204 are only logged, and playback continues. Every other code
					// opens the error dialog, which ends the activity.
					if(code == 15) {
						DebugLog.log("LePlayerrr", "OnPushEventListener："+"lec_player_event_stream_error_miss_audio");
					}else if(code == 204) {
						DebugLog.log("LePlayerrr", "OnPushEventListener："+"lec_player_event_error_recorderopen");
					} else {
						showErrorDialog("");
					}
				}
			});

			mPlayerView.setOutFirstPicListener(new LeVideoView.OnFirstPicListener() {
				@Override
				public void callBack () {
					// Hands the stored JSON over exactly once as a "programDetail" answer.
					// Emptying sourceData first keeps later first-picture events from processing
					// it again.
					if(!TextUtils.isEmpty(sourceData)) {
						Log.i("LePlayer", "ViewLiveActivity new mChatView1:"+System.currentTimeMillis());
						String model = sourceData;
						sourceData = "";
						dealSuccessResponse(model, "programDetail");
					}
					// Seeking stays disabled until the first frame, because findViews turns the
					// bar off.
					mSeekBar.setEnabled(true);
					if(null != mDanmakuView) {
						mDanmakuView.setVisibility(View.VISIBLE);
					}
					hideLoading();

					if(mIsPause) {
						mImageView.setImageResource(R.drawable.btn_play_nm);
					} else {
						mImageView.setImageResource(R.drawable.btn_pause);
					}

					// On device models whose lowercased name contains "mi", seeks to 10 and then
					// back to 1 in seek-bar seconds. Any error is ignored.
					if (Build.MODEL.toLowerCase().contains("mi")){
						if (null!=mPlayerView){
							try{
								mPlayerView.seekToVideo(10,false);
								mPlayerView.seekToVideo(1,false);
							}catch (Exception e){

							}
						}
					}

				}
			});

			// Plays by program id. liveId is a real id here, either from the arguments or set by
			// dealSuccessResponse.
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID);
			mBundle.putString("programId", String.valueOf(liveId));
			mPlayerView.setVideoParameter(mBundle, Constants.VideoType.Replay, false);

		} else {
			DebugLog.log("ViewReplayActivity", "mPlayerView==null");
		}

	}
	private void prepareDealData(String source){
		// Only the user part is used here. dealSuccessResponse parses the same JSON again and
		// replaces mInfos.
		mInfos = (FixedProgramInfo) new FixedProgramRequest().parser(source);
		if(null !=mInfos) {
			User mUser = mInfos.getUser();
			if(null !=mUser) {
				initUserInfo(mUser);
			}
		}
	}
	private void initUserInfo(User user){
		// uid keeps the anchor's id as text.
		uid = String.valueOf(user.getUserId());
		mTitleTextView.setLiverName(user.getNickName());
		mTitleTextView.setAuthIcon(user.getRole());
		ImageLoader.getInstance().displayImage(user.getUserIcon(), userIcon);

	}
	private void findViews()
	{
		// Application context, kept for the report callbacks so they do not hold the activity.
		mContext = getActivity().getApplicationContext();
		mImageView = (ImageView) rootView.findViewById(R.id.id_floatwindow_iv);
		mTextView = (TextView)rootView.findViewById(R.id.id_floatwindow_tv);
		mSeekBar = (SeekBar) rootView.findViewById(R.id.id_floatwindow_seekbar);
		mSeekBar.setEnabled(false);
		mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.id_floatwidindow);
		mPlayerView = (LiveView) rootView.findViewById(R.id.layout_player);
		mPlayerView.setUIFlag("replay");
		mPlayerView.setBusinessType(businessType);
		mPlayerView.setPosition(position);

		mTitleTextView = (ViewReplayTitleBarCenterView) rootView.findViewById(R.id.viewreplay_titlebar_center);
		// The time and icon views live inside the title bar view, not the root layout.
		mImageTextView = (ImageTextView) mTitleTextView.findViewById(R.id.titlecenterview_time);
		userIcon = (RoundImageView)mTitleTextView.findViewById(R.id.titlecenterview_icon);
		mPersonNumTextView = (TextView) rootView.findViewById(R.id.replay_person_tv);
		mLikeNumTextView = (TextView) rootView.findViewById(R.id.replay_like_tv);
		mDanmuImageView = (ImageView) rootView.findViewById(R.id.replay_dan_iv);
		mReportIV = (ImageView) rootView.findViewById(R.id.viewreplay_report_iv);
		mRootLayout = (RelativeLayout) rootView.findViewById(R.id.viewreplay_root);
		mDanmakuView = (DanmakuView) rootView.findViewById(R.id.replay_danv);
		mDanmuImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button restarts the five-second hide timer before toggling comments, so the
				// controls stay up after the tap.
				delayHiddenSeekBar(true);
				processDanmu();
			}
		});

		mReportIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a program not yet reported (isReport other than 1) can be reported. A
				// successful report sets the flag, so later taps do nothing.
				if(mInfos!=null && mInfos.getIsReport() != 1) {
					reportRequest(String.valueOf(mInfos.getId()));
				}
			}
		});

		// The empty listener makes the control bar clickable, so taps on it are consumed by the
		// bar.
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mDanmakuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the comment area toggles the controls. Hiding cancels the pending hide
				// message, and showing schedules a new one five seconds later.
				if (mRelativeLayout.getVisibility() == View.VISIBLE) {
					mRelativeLayout.setVisibility(View.GONE);
					mSeekBar.setVisibility(View.GONE);
					delayHiddenSeekBar(false);
				} else {
					mRelativeLayout.setVisibility(View.VISIBLE);
					mSeekBar.setVisibility(View.VISIBLE);
					delayHiddenSeekBar(true);
				}
			}
		});
		mTitleTextView.setVisiableTime(false);
		mBackImageView = (ImageView) rootView.findViewById(R.id.id_back);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.layout_liveview_loadingview);
		mShareBtn = (ImageView) rootView.findViewById(R.id.share);
		mWaterMark=(ImageView)rootView.findViewById(R.id.id_water_mark);
		// Right-to-left scrolling comments are limited to 15 lines, and overlap prevention is on
		// for scrolling and top-fixed comments.
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 15); // 限制最大显示行数
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		// Global settings shared by every DanmakuView. The second setCacheStuffer replaces the
		// first, so BackgroundCacheStuffer does the drawing.
		DanmakuGlobalConfig.DEFAULT.
				setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3). //设置描边样式 3
				setDuplicateMergingEnabled(false).//设置是否启用合并重复弹幕
				setScrollSpeedFactor(1.2f). //设置弹幕滚动速度系数,只对滚动弹幕有效
				setScaleTextSize(1.2f). //设置弹幕字体大小缩放系数
				setCacheStuffer(new SpannedCacheStuffer()).
				setCacheStuffer(new BackgroundCacheStuffer()). // 绘制背景使用BackgroundCacheStuffer
				setMaximumLines(maxLinesPair). //设置最大显示行数
				preventOverlapping(overlappingEnablePair); //设置防弹幕重叠

		if (null != mDanmakuView) {
			// A null stream gives a parser with no comments, so the view starts empty and
			// addDanmaku feeds it live from the log queue.
			mParser = createParser(null);

			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {

				}

				@Override
				public void prepared() {
					// Drawing starts as soon as the view has finished preparing with the parser.
					mDanmakuView.start();
				}
			});

			mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

				@Override
				public void onDanmakuClick(BaseDanmaku latest) {
				}

				@Override
				public void onDanmakuClick(IDanmakus danmakus) {
				}
			});

			mDanmakuView.prepare(mParser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(false);
		}



	}

	private void addDanmuView() {
		// Builds a DanmakuView in code, placed between the title bar and the control bar and
		// brought in front of its siblings.
		mDanmakuView = new DanmakuView(getActivity());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		params.addRule(RelativeLayout.BELOW, R.id.replay_title_cv);
		params.addRule(RelativeLayout.ABOVE, R.id.id_floatwidindow);

		params.topMargin=R.dimen.viewreplay_danmu_topmargin;
		params.bottomMargin=R.dimen.viewreplay_danmu_bottommargin;

		mRootLayout.addView(mDanmakuView, params);
		mDanmakuView.bringToFront();

	}

	/** 请求用户信息
	 * @param uid
	 */
	private void requestUserInfo(final String uid) {
		// The time from request to answer is stored per command through SPManager on success and
		// on error, and the next CmdHeader for "userAccount" reads it back.
		final long startTime = System.currentTimeMillis();

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userId", uid);
		CmdBody body = new CmdBody();
		body.cmd = "userAccount";
		body.data = dataMap;
		ArrayList<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);//添加一条协议

		CmdHeader cmdHeader = new CmdHeader(getActivity(), SPManager.getTimeCost(getActivity(), "userAccount"));
		CmdData cmdData = new CmdData(commands, cmdHeader);

		final UserInfoRequest request = new UserInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "userAccount", startTime, endTime);
				UserInfo info = (UserInfo) request.parser(object);
				if (info == null) {
					ToastUtil.showMessage(getActivity(), R.string.error_toast_message_net_connect);
				} else {
					// The follow dialog is only shown while the player exists and the fragment is
					// resumed, and it is sized for the current orientation at once.
					if(null != mPlayerView && !isDestroyed) {
						mFollowDialog = new FollowDialog(getActivity(), info, uid);
						mFollowDialog.show();
						mFollowDialog.onConfigurationChange(getResources().getConfiguration());
					}
				}
			}

		}, new LetvCallback.OnLetvErrorListener() {
			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(), "userAccount", startTime, endTime);
				DebugLog.logErr(TAG, error.getMessage());
				// All listed codes show the connection-error toast except 1003, which shows the
				// no-network toast. Other codes show nothing.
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

	private void setListener()
	{

		mTitleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is delegated to the host through onFragmentInfoCallback, and the tap
				// does nothing when no callback is set.
				if (onFragmentInfoCallback != null) {
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});
		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// exitPlayer must be set before finish so that onPause skips pauseVideo. The
				// comment view is released before the activity goes.
				exitPlayer = true;
				releaseDanmuView();
				getActivity().finish();
			}
		});
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				if(null!=mPlayerView) {
					delayHiddenSeekBar(true);
					// A finished program is reloaded from the start through initPlayer behind a
					// transparent loading screen. Otherwise the button toggles pause and resume
					// for the player and the comments together.
					if (mPlayerView.isComplete()) {
						showLoading(true);
						initPlayer();
					} else {
						if (mPlayerView.isPlaying()) {
							mPlayerView.setPauseStatusBefore(true);
							mPlayerView.pauseVideo();
							if(null != mDanmakuView) {
								mDanmakuView.pause();
							}
							mIsPause = true;
							mImageView.setImageResource(R.drawable.btn_play_nm);
						} else {
							mIsPause = false;
							mPlayerView.setPauseStatusBefore(false);
							mPlayerView.startVideo();
							if(null != mDanmakuView) {
								mDanmakuView.resume();
							}
							mImageView.setImageResource(R.drawable.btn_pause);
						}
					}
				}else {
					initPlayer();
				}

			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				delayHiddenSeekBar(true);
				// Clears the queue, the end-of-log flag and the read offset when a drag starts, so
				// the log is read again from its header for the new position.
				mDanmus.clear();
				if(mHasReadCompleteLogFile)
					mHasReadCompleteLogFile=false;
				mShouldSkipCharCount=0;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				delayHiddenSeekBar(true);
				try {
					if(null!= mPlayerView) {
						if (mPlayerView.isPlaying()) {
							try {
								if (null != mDanmakuView) {
									mDanmakuView.clearDanmakusOnScreen();
								}
							} catch (Exception e) {
							}
							DebugLog.log("lhq", "viewreplay setOnSeekBarChangeListener progress = " + seekBar.getProgress());
							// Seek positions are seek-bar seconds. mDragSeekBarOver makes the next
							// progress tick drop queued events that come before the new position.
							mPlayerView.seekToVideo(seekBar.getProgress(), true);
							mDragSeekBarOver = true;

						} else {
							if (mPlayerView.isComplete()) {
								mPlayerView.seekToVideo(seekBar.getProgress(), true);
								mDragSeekBarOver = true;
							} else {
								try {
									if (null != mDanmakuView) {
										mDanmakuView.clearDanmakusOnScreen();
									}
								} catch (Exception e) {
								}
								// Seeking while paused but not finished also switches the icon to
								// pause, because playback is expected to continue after the seek.
								mPlayerView.seekToVideo(seekBar.getProgress(), true);
								mDragSeekBarOver = true;
								mImageView.setImageResource(R.drawable.btn_pause);
							}
						}
					}else{
						// Without a player, the bar snaps back to 0. Any exception during seeking
						// is swallowed.
						seekBar.setProgress(0);
					}
				}catch (Exception e){

				}
			}
		});

	}

	private void setPlayVideoValues() {
		// Copies share and display data from mInfos. Counts are formatted with numToStrW, and the
		// loading background follows the program picture.
		if(null != mInfos) {
			shareUrl = mInfos.getShareUrl();
			from = mInfos.getFrom();
			title = mInfos.getpName();
			picture = mInfos.getPicture();

			User mUser = mInfos.getUser();
			if(null != mUser) {
				initUserInfo(mUser);
			}
			if (!TextUtils.isEmpty(picture)) {
				setLoadingBg(picture);
			}

			// Both branches store "record_<liveId>_<uuid>_<vuid>" under "progremID", e.g. liveId
			// 42, uuid "u", vuid "v" gives "record_42_u_v". The branch without replay info keeps
			// the current uuid and vuid, which start as "".
			if(!TextUtils.isEmpty(from)) {
				if(null != mInfos.getReplayInfo()) {
					ReplayDetailInfo ri = mInfos.getReplayInfo();
					if(ri != null) {
						uuid = ri.getUuId();
						vuid = ri.getVuId();
						if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(vuid)) {
							PreferenceUtil.putString("progremID",
									"record_" + liveId + "_" + uuid + "_" + vuid,
									getActivity());
							mPersonNumTextView.setText(Utils.numToStrW(mInfos.getWatchNum()));
							mLikeNumTextView.setText(Utils.numToStrW(mInfos.getLikeNum()));
						}
					}
				} else {
					DebugLog.log("lhq", "ViewReplay shi yi ");
					if(!TextUtils.isEmpty(mInfos.getStreamId())){
						PreferenceUtil.putString("progremID",
								"record_" + liveId + "_" + uuid + "_" + vuid,
								getActivity());
						mPersonNumTextView.setText(Utils.numToStrW(mInfos.getWatchNum()));
						mLikeNumTextView.setText(Utils.numToStrW(mInfos.getLikeNum()));
					}
				}
			}


		}
	}

	private void delayHiddenSeekBar(boolean isSendMessage) {
		// Any pending hide is cancelled first, so calling this with false keeps the controls up,
		// and true restarts the full 5000 ms countdown.
		if(handler.hasMessages(HIDDEN_SEEKBAR)){
			handler.removeMessages(HIDDEN_SEEKBAR);
		}
		if(isSendMessage) {
			handler.sendEmptyMessageDelayed(HIDDEN_SEEKBAR, 5000);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDDEN_SEEKBAR:
				mRelativeLayout.setVisibility(View.GONE);
				mSeekBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	public void showLoading(boolean trasparent) {
		// Only acts while the loading view is hidden. Once anything has played, the overlay is
		// always transparent, whatever the caller passes.
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			if(mPlayerView.getPlayedDuring()>0){
				mLoadingView.show(true, true);
			}else{
				mLoadingView.show(trasparent, true);
			}
		}
	}
	public void hideLoading() {

		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}
	public void setLoadingBg(String url) {
		mLoadingView.setLoadingBg(url);
	}

	@Override
	public void processPushSuccessMsg(String action) {// 来自后台的推送
		// Push JSON is parsed with Gson. Action 1 pauses playback and shows the play icon, and
		// every other action is ignored.
		DoubleLivePush pushInfo = new Gson().fromJson(action, DoubleLivePush.class);
		DebugLog.log("DoubleLiveMessage", "processPushSuccessMsg-action:" + pushInfo.getAction());
		switch (pushInfo.getAction()) {
		case 1:
			if(null != mPlayerView) {
				mPlayerView.pauseVideo();
				mImageView.setImageResource(R.drawable.btn_play_nm);
				mIsPause = true;
			}

			break;

		default:
			break;
		}
	}

	private void requestLiveInfo(int programId) {
		// With a maximum of 0, the bar shows no position until the first progress tick sets the
		// real length.
		mSeekBar.setMax(0);
		startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();

		final String command;
		// -1 and -2 send no id. Any other value asks for that program's detail under "id".
		if (programId == -1) {//首页
			command = "index";
		} else if(programId == -2){
			command = "switchProgram";
		}
		else {
			command = "programDetail";
			dataMap.put("id", String.valueOf(programId));
		}

		CmdBody body = new CmdBody();
		body.cmd = command;
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);//添加一条协议
		// The header carries the stored time cost of the last request with the same command.
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(getActivity(), command));
		final CmdData cmdData = new CmdData(commands, cmdHeader);
		final String logContent = cmdHeader.toString();
		//保存日志
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity(), "LeBusinessLog", "requestLog", logContent, false);
			}
		}).start();
		final FixedProgramRequest request = new FixedProgramRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				DebugLog.log("LePlayer", "programDetail object:" + object);
				dealSuccessResponse(object, command);

			}
		}, new LetvCallback.OnLetvErrorListener() {
			@Override
			public void onError(HttpException error) {
				final String errMsg = error.getMessage();
				final int errCode = error.getErrorCode();
				dealFailedResponse(errMsg, errCode, command);

			}
		});


	}

	private void dealFailedResponse(String errMsg, int errCode, String command) {
		// Records the time cost for the command and shows the no-network toast, whatever the error
		// code.
		long endTime = System.currentTimeMillis();
		SPManager.setTimeCost(getActivity(), command, startTime, endTime);
		DebugLog.logErr(TAG, errMsg);
		ToastUtil.showMessage(getActivity(), R.string.nonetwork);
	}

	private void dealSuccessResponse(Object object, String command) {
		long endTime = System.currentTimeMillis();
		SPManager.setTimeCost(getActivity(), command, startTime, endTime);
		// The answer is cast to String, so a non-String answer throws here before any UI change.
		final String logContent = (String) object;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity(), "LeBusinessLog", "responseLog", logContent, false);
			}
		}).start();

		// Nothing happens after the player is destroyed, because onDestroy sets mPlayerView to
		// null.
		if (null != object && null != mPlayerView) {
			delayHiddenSeekBar(true);
			mInfos = (FixedProgramInfo) new FixedProgramRequest().parser(object);

			if (null == mInfos) {
				ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.nonetwork);
			} else if (null != mInfos) {
				// Error code "E005", or a program with ugcStatus 0 and pType 3, opens the
				// not-found dialog instead of playing.
				if("E005".equals(mInfos.getErrorCode())
						|| (mInfos.getUgcStatus() == 0 && mInfos.getpType() == 3)) {
					String content = getResources().getString(R.string.play_video_error_not_found);
					showErrorDialog(content);
				} else if (!"programDetail".equals(command)) {
					// index and switchProgram answer a program: it plays as a given id does, and its
					// detail fills the screen on the first picture.
					liveId = String.valueOf(mInfos.getId());
					initPlayer();
				} else {
					// A "programDetail" answer, which comes from the first-picture callback, fills
					// the screen, starts the chat log download when a URL is given, sets the
					// report icon and shows the anchor logo as a watermark.
					setPlayVideoValues();
					if(!TextUtils.isEmpty(mInfos.getActionLogUrl()))
						startDownloadLogFile(mInfos.getActionLogUrl());
					if (mInfos.getIsReport() != 1) {
						mReportIV.setImageResource(R.drawable.report_selector);
					} else {
						mReportIV.setImageResource(R.drawable.reported);
					}
					if(null != mInfos.getUser() && !TextUtils.isEmpty(mInfos.getUser().getLogo())){
						ModifyWaterMarkLoaction(getResources().getConfiguration());
						ImageLoader.getInstance().displayImage(mInfos.getUser().getLogo(), mWaterMark);
					}
				}
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The watermark is moved first, then the player and an open follow dialog adapt, then the
		// window flags are set as in onCreateView.
		ModifyWaterMarkLoaction(newConfig);
		mPlayerView.onConfiguration(newConfig);
		if(mFollowDialog != null && mFollowDialog.isShowing())
		mFollowDialog.onConfigurationChange(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(params);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(params);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}

		if (null != mLoadingView) {
			// Brought to the front so the loading view stays above views rearranged by the
			// rotation.
			mLoadingView.bringToFront();
		}

	}

	private boolean isPreLoading() {
		// Always false, so onResume never asks for the program again.
		return false;
	}



	@Override
	public void onResume()
	{
		super.onResume();
		DebugLog.log("lhq", "ViewReplay onResume");
		// Clearing isDestroyed here enables dialogs, and clearing exitPlayer lets the next onPause
		// pause the video again.
		isDestroyed=false;
		exitPlayer = false;
		DebugLog.log("LePlayer", "ViewLive onResume:pool contained key:" + isPreLoading()+",currentId="+liveId);
		if (isPreLoading()){
			try {
				requestLiveInfo(Integer.parseInt(liveId));
			}catch (Exception e){}
		}

		if (null != mPlayerView) {
			DebugLog.log("LePlayer", "ViewReplay onResume:start Video");
			mPlayerView.setBusinessPaused(false);
			mPlayerView.startVideo();
		}
		// Comments resume only if the view still exists and finished preparing.
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.resume();
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		DebugLog.log("LePlayer", "ViewReplay onPause");
		if (null != mPlayerView) {
			DebugLog.log("LePlayer", "ViewReplay onPause mSeekBar.getProgress():"+mSeekBar.getProgress());
			// The player is first seeked to the bar's current second without the flag set, then
			// marked as paused by the business. pauseVideo is skipped while exiting, but pause()
			// always runs.
			mPlayerView.seekToVideo(mSeekBar.getProgress(), false);	
			mPlayerView.setBusinessPaused(true);
			if(!exitPlayer){
				mPlayerView.pauseVideo();
			}
			mPlayerView.pause();
			DebugLog.log("LePlayer", "onPause:Current player status=" + mPlayerView.getPlayerStatus());
		}
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
		hideNoWifiToast();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		DebugLog.log("lhq", "ViewReplay onStop");
		try {
			// Interrupts a running log download. The InterruptedException that
			// processDownloadThread declares is only printed.
			processDownloadThread();
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
	}

	public void destroyVideo() {}


	@Override
	public void onDestroy()
	{

		// 销毁 视频
		DebugLog.log("lhq", "ViewReplay onDestroy");
		// Set before teardown so late callbacks skip dialogs. The player is muted, destroyed and
		// set to null, so the null checks in other callbacks skip it.
		isDestroyed = true;
		if (null != mPlayerView) {
			mPlayerView.setVolume(0.0f);
			mPlayerView.destroyVideo();
			mPlayerView = null;
		}
		releaseDanmuView();
		super.onDestroy();

	}
	private void initDialog(boolean isSelf) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
		mView = mLayoutInflater.inflate(R.layout.share_layout, null);
		// Cancelable share dialog with the share layout as content. The created dialog is kept in
		// the dialog field.
		showDialogBase(builder, getResources().getString(R.string.share_title), true, true);
		dialog = builder.setContent(mView).create();
		dialog.show();
	}
	private void showDialogBase(CustomDialog.Builder builder, String title, boolean canceledOnTouchOutside, boolean hasBack) {
		builder.setTitle(title)
				.setCanceledOnTouchOutside(canceledOnTouchOutside)
				.setCancelButton(hasBack, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
	}
	private void reportRequest(String liveId){
		startTime = System.currentTimeMillis();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// sid is the current time in milliseconds. On an "ok" answer, the model and the icon are
		// marked as reported.
		dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
		dataMap.put("programId", String.valueOf(liveId));
		CmdBody body = new CmdBody();
		body.cmd = "report";
		body.data = dataMap;
		ArrayList<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);//添加一条协议
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(getActivity(), "report"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final ReportRequest request = new ReportRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
			@Override
			public void onSuccess(Object object) {
				endTime = System.currentTimeMillis();
				SPManager.setTimeCost(mContext, "report", startTime, endTime);
				ReportInfo info = (ReportInfo) request.parser(object);
				if (null != info && info.getIsReport().equals("ok")) {
					mInfos.setIsReport(1);
					mReportIV.setImageResource(R.drawable.reported);
				}
			}

		}, new LetvCallback.OnLetvErrorListener() {
			@Override
			public void onError(HttpException error) {
				endTime = System.currentTimeMillis();
				SPManager.setTimeCost(mContext, "report", startTime, endTime);
				DebugLog.logErr(TAG, error.getMessage());
				error.getErrorCode();
			}
		});

	}
	private void processDanmu() {
		// Hiding clears the stored pause position. Showing resumes from that position when one is
		// set, and otherwise shows the comments plainly.
		if (mDanmakuView.isShown()) {//弹幕是打开的
			mDanmuPausePosition = -1;
			mDanmakuView.hide();
			mDanmuImageView.setImageResource(R.drawable.replay_dan_off_back);
		} else {
			if (mDanmuPausePosition != -1) {
				mDanmakuView.showAndResumeDrawTask(mDanmuPausePosition);
			} else {
				mDanmakuView.show();
			}
			mDanmuImageView.setImageResource(R.drawable.replay_dan_on_back);
		}
	}
	private BaseDanmakuParser createParser(InputStream stream) {

		// null gives a parser that yields an empty Danmakus. A stream is loaded with the Bili
		// loader, and IllegalDataException is only printed before the parser is built.
		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		parser.load(loader.getDataSource());
		return parser;

	}
	/**
	 * Pads every comment by 10 before measuring, so the cached size includes the padding. The
	 * background rectangle is inset 2 px and painted with a fully transparent color.
	 */
	private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
		// 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint) {
			danmaku.padding = 10;
			super.measure(danmaku, paint);
		}

		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
			paint.setColor(0x00000000);
			canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2, paint);
		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
			// 禁用描边绘制
		}
	}

	private void releaseDanmuView() {
		// Clears, releases and drops the view so later null checks skip it, then empties the queue
		// and user map. Back and onDestroy both call this, so it must stand being run twice.
		if(mDanmakuView != null){
			mDanmakuView.clearDanmakusOnScreen();
			mDanmakuView.clear();
			mDanmakuView.release();
			mDanmakuView = null;
		}
		if(mDanmus != null){
			mDanmus.clear();
		}
		if(mUserInfos != null){
			mUserInfos.clear();
		}
	}

	/** 在弹幕队列中判断是否要显示弹幕数据
	 * @param mil
	 */
	private void addDanmuFromQueue(long mil) {
		// Pops events in date order. One later than mil goes back to the front and ends the loop.
		// Events in (mil-1000, mil] are shown, and older ones are dropped. For mil 5000, an event
		// at 4500 is shown, 3900 is discarded and 5200 waits.
		while(!mDanmus.isEmpty()){
			ChatEvent fist = mDanmus.pollFirst();
			if(fist.getDate() > mil){
				mDanmus.addFirst(fist);
				break;
			}else if(fist.getDate() > mil - 1000){
				addDanmaku(fist);
			}
		}
	}

	/**
	 * 添加弹幕数据
	 * @param mEvent
	 */
	private void addDanmaku(ChatEvent mEvent) {
		BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		String name = "";
		// Only events with action 1, type 1 and a positive date become comments. A name that
		// cannot be found stays "", giving ":" followed by the text.
		if (null != danmaku && null != mDanmakuView && mEvent.getAction() == 1 && mEvent.getType() == 1
				&& mEvent.getDate() > 0) {
			if (null != mInfos) {
				// Log version 0 keeps names in the header map read by readLogFile, and later
				// versions carry the nickname on each event.
				if (mInfos.getActionLogVer() == 0){
					if (null != mUserInfos && null != mUserInfos.get(mEvent.getUid())){
						name = mUserInfos.get(mEvent.getUid()).getUserName();
					}
				}else{
					name = mEvent.getNickName();
				}
				if(null != mParser.getDisplayer()){
					danmaku.text = new StringBuilder(String.valueOf(name)).append("：").append(mEvent.getContent()).toString();
					DebugLog.log("lhq", "addDanmu text:" + danmaku.text);
					danmaku.padding = 10;
					danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示

					danmaku.isLive = true;
					// Scheduled 2400 ms ahead on the comment view's own clock. The size grows with
					// density, e.g. density 3.0 gives 18 * 2.4 = 43.2.
					danmaku.time = mDanmakuView.getCurrentTime() + 2400;
					danmaku.textSize = 18 * (mParser.getDisplayer().getDensity() - 0.6f);
					danmaku.textColor = Utils.getNameColor(mEvent.getUid());
					danmaku.textShadowColor = 0;
					danmaku.underlineColor = 0;
					danmaku.borderColor = 0;
					mDanmakuView.addDanmaku(danmaku);
				}
			}

		}
	}

	private void processDownloadThread() throws InterruptedException {
		// Only a live thread is interrupted. Exceptions from interrupt are swallowed.
		if(mDownLoadLogFileThread!=null){
			if(mDownLoadLogFileThread.isAlive()) {
				try {
					mDownLoadLogFileThread.interrupt();
				} catch (Exception e) {

				}
			}
		}

	}

	private void startDownloadLogFile(final String uri) {
		final String pathLocal = FileManager.getExternalCacheString(getActivity());
		// Without an external cache path, nothing is downloaded and mLogFileReady stays as it was.
		// Otherwise it is lowered before the thread starts, so the reader waits for the new file.
		if (!TextUtils.isEmpty(pathLocal)) {
			mLogFileReady = false;
			mDownLoadLogFileThread = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadLogFile(uri, pathLocal);
				}
			});
			mDownLoadLogFileThread.start();
		}

	}

	private void downloadLogFile(String uri, String path) {
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		File mFile = null;
		boolean done = false;
		try {
			String name = LOG_FILE_NAME;
			conn = (HttpURLConnection) Url.parse(uri).openConnection();
			// Opening the stream before the file is created means a failed connection throws while
			// mFile is still null, so no file is made or deleted.
			conn.getInputStream();
			mFile = new File(path, name);
			fileOutputStream = new FileOutputStream(mFile);
			is = conn.getInputStream();
			byte[] data = new byte[512];
			int len = 0;
			// Copies in 512-byte chunks until read returns -1.
			while ((len = is.read(data, 0, 512)) != -1) {
				fileOutputStream.write(data, 0, len);
			}
			//关闭输入流
			is.close();
			fileOutputStream.flush();
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					done = false;
				}
			}
			Utils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
			// done is true only after a full copy whose flush and close both succeeded. Only then
			// is the file marked ready, and any failure deletes the partial file.
			if (done) {
				mLogFileReady = true;
			} else if (mFile != null) {
				mFile.delete();
			}
		}
	}
	private boolean hasLogFile() {
		File mFile = null;
		final String p = FileManager.getExternalCacheString(getActivity());
		// false when there is no external cache path or no log file in it.
		if (!TextUtils.isEmpty(p)) {
			mFile = new File(p, LOG_FILE_NAME);
		} else
			return false;

		if (mFile.exists()) {
			return true;
		}
		return false;

	}
	/**
	 * seekbar拖动后，按拖动后的进度重新定位弹幕队列
	 * @param second
	 */
	private void readLogProcessDragSeekbarPre(long second){
		// Runs once per drag. The flag is cleared so later ticks only top up the queue.
		if(mDragSeekBarOver) {
			readLogProcessDragSeekbar(second);
			mDragSeekBarOver=false;
		}
	}

	private void readLogProcessDragSeekbar(long second) {
		try {
			// An empty queue forces a read even after the end-of-log flag was set.
			if(mDanmus.size()<=0){
				mHasReadCompleteLogFile=false;
				readLogFilePre();
			}
			if(mDanmus.size()>0) {
				// When the queued events reach the target, events dated before it are dropped.
				// Otherwise the chunk is discarded and the next one is read, recursing until a
				// chunk reaches the target or a read adds nothing. Example target 60000: chunk
				// 0..30000 is skipped, and chunk 30000..70000 is trimmed to start at 60000.
				if(mDanmus.getLast().getDate()>=second){//直接从已读到的log文件里取
					while(!mDanmus.isEmpty()) {
						ChatEvent fist = mDanmus.pollFirst();
						if(fist.getDate() >= second) {
							mDanmus.addFirst(fist);
							break;
						}
					}
				}else{
					mDanmus.clear();
					readLogFilePre();
					readLogProcessDragSeekbar(second);
				}
			}
		} catch (Exception e) {
		}
	}
	private void readLogFilePre() {
	// Reads only when fewer than 10 events are queued, so the log is pulled in chunks a little
	// ahead of playback.
	if(mHasReadCompleteLogFile)
		return;
	if(mDanmus.size()<10)
		readLogFile();
	}
	private void readLogFile(){
		// Does nothing until a download has completed and the file exists.
		if(!mLogFileReady || !hasLogFile())
			return;
			String p = FileManager.getExternalCacheString(getActivity());
			if (!TextUtils.isEmpty(p)) {
				File mFile = new File(p, LOG_FILE_NAME);
				// The header offset is computed on the first read after a reset, and a -1 offset
				// stops all reading. ReplayRead.getData appends events and returns the offset to
				// resume from.
				if(mShouldSkipCharCount==0 )
					mShouldSkipCharCount=ReplayRead.getTitleSkipcount(mFile);
				if(mShouldSkipCharCount==-1)
					return;
				if(mUserInfos.size()<=0)
					ReplayRead.getTitleData(mFile,mUserInfos);
				mShouldSkipCharCount=ReplayRead.getData(mShouldSkipCharCount,mFile,mDanmus);
				// A queue under 100 events after a read is taken as the end of the log.
				if(mDanmus.size()<100)
					mHasReadCompleteLogFile=true;
	}
	}

	/**
	 * Live chat messages are ignored, because the comments come only from the downloaded log.
	 */
	@Override
	public void dealMessage(ChatEvent mEvent) {

	}

	@Override
	public void hideDoubleLive() {

	}

	@Override
	public void showDoubleLive() {

	}

	public void hideNavigation() {
		onSystemUiVisibilityChangeListener();
		// sHandler is static and replaced on each call. The visibility listener posts the same
		// runnable again whenever system bars reappear.
		sHandler = new Handler();
		sHandler.post(mHideRunnable);
	}

	private void onSystemUiVisibilityChangeListener() {
		if (getActivity() != null) {
			getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					sHandler.post(mHideRunnable);

				}
			});
		}
	}

	private static Handler sHandler;
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			int flags = 0;
			// API 19 and above adds immersive mode so the navigation bar stays hidden during
			// interaction. Older versions only hide it.
			if (Build.VERSION.SDK_INT >= 19) {
				flags = View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			} else {
				flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (getActivity() != null) {
				getActivity().getWindow().getDecorView()
						.setSystemUiVisibility(flags);
			}

		}
	};
	private void ModifyWaterMarkLoaction(Configuration configuration){
		if(null!=mWaterMark) {
			RelativeLayout.LayoutParams mRelativeLayout = (RelativeLayout.LayoutParams) mWaterMark.getLayoutParams();
			// Landscape centers the watermark vertically to the left of the report icon. Portrait
			// clears vertical centering and places it below the back button, aligned to its right.
			// Margins come from the dimension resources for each orientation.
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mRelativeLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_land);
				mRelativeLayout.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_land);
				mRelativeLayout.addRule(RelativeLayout.BELOW, -1);
				mRelativeLayout.addRule(RelativeLayout.ALIGN_RIGHT,-1);
				mRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addRule(RelativeLayout.LEFT_OF, R.id.viewreplay_report_iv);
			} else {
				mRelativeLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_portrait);
				mRelativeLayout.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_portrait);
				mRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				mRelativeLayout.addRule(RelativeLayout.LEFT_OF, -1);
				mRelativeLayout.addRule(RelativeLayout.BELOW, R.id.id_back);
				mRelativeLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_back);
			}
			mWaterMark.setLayoutParams(mRelativeLayout);
		}
	}

}
