/*
 * Shows a video stream in a TextureView with a LoadingView overlay on top, and builds a
 * LeMediaPlayerManager once both a surface texture and a play Bundle are present.
 * setVideoParameter stores the Bundle and video type, MSurfaceTextureListener stores the texture,
 * and whichever arrives second lets openVideo create, configure and start the player. Player
 * callbacks then drive the loading overlay, a roughly one-second progress poll on mHandler, the
 * resume position mPlayedDuring and the externally supplied listeners. mPlayedDuring is saved on
 * pause, destroy and surface loss, and is used again when the first picture of a replay appears.
 * Separately, the configuration, size-change and sensor orientation paths resize and rotate the
 * TextureView to fit the video's aspect ratio, sized from either the full screen or a small fixed
 * window chosen by SizeModel.
 */
package com.ixdeto.sdk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.Interface.OnLiveInfoListener;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.util.CoreUtils;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.WhiteListUtil;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class LiveView extends RelativeLayout {
	public final static int PLAYER_OVERLOAD = 10001;// 服务器繁忙

	/**
	 * Message codes for handler: only PLAY_TIMEOUT and PLAY_OVERLOAD have a case in handleMessage,
	 * so sending PLAY_ERROR or PLAY_CANCEL shows nothing.
	 */
	private static final int PLAY_ERROR = 2001;
	private static final int PLAY_CANCEL = 2002;
	private static final int PLAY_TIMEOUT = 2003;
	private static final int PLAY_OVERLOAD = 2004;// 服务器繁忙可能流量超标
	/**
	 * Delay in milliseconds (20 s) before startPlayTimeout's PLAY_TIMEOUT message fires.
	 */
	private static int TIMEOUT = 20000;// 播放超时时间
	
	public static final String TAG = "LiveView";

	public static final String DATA = "data";

	/**
	 * Created in initView; its surface feeds the player, and the layout methods change its size,
	 * margins and rotation.
	 */
	private TextureView mContainer;
	private RelativeLayout mContainerLayout;// 播放器容器
	/**
	 * Replaced by a new instance on every openVideo and null until the first one, so every public
	 * control checks it for null.
	 */
	private LeMediaPlayerManager mediaManager;

	public LoadingView mLoadingView;

	// 状态栏高度
	private int mStatusBarHeigh = 0;
	protected int mNavigationBarHeigh = 0;

	// 视频窗口宽度
	private int mVideoWidth = 0;
	private int mVideoHeigh = 0;

	private Handler mHandler;
	/**
	 * Latest texture from MSurfaceTextureListener; null until available and reset to null on
	 * destroy, and openVideo does nothing while it is null.
	 */
	private SurfaceTexture mSurfaceTexture;
	private MSurfaceTextureListener mSurfaceTextureListener;
	private boolean isReadPlayLog = false;
	private boolean isClearBlockLog = false;

	private String preLoadingProgramId;

	private LeVideoView.OnPreparedListener onPreparedListener;
	private LeVideoView.OnCompletionListener outCompletionListener;
	private LeVideoView.OnErrorListener outErrorListener;
	/**
	 * Resume position in milliseconds: written by pause, destroyVideo, seekToVideo and surface
	 * loss, and used up by the first-picture listener in replay mode.
	 */
	private long mPlayedDuring = 0;// 已播放时长
	/**
	 * Play parameters passed to the player; its "programId" entry goes into the report info.
	 */
	private Bundle mBundle;

	private String playVideoPath;// 播放路径

	private LeVideoView.OnFirstPicListener outFirstPicListener;
	private OnLiveInfoListener outLiveInfoListener;

	private Constants.VideoType mVideoType;

	private int mCurrentOrientation = 0;

	/**
	 * Passed as the isAnim flag when a video opens with no resume position.
	 */
	private boolean useDefaultAnim = true;// 是否显示加载动画
	
	private boolean isBusinessPaused = false; //关闭业务内部自动处理暂停的逻辑,由外部程序来决定视频播放
	/**
	 * Set once by setVideoParameter and never cleared here, so later calls with isChange false
	 * only open the video again once it has completed.
	 */
	private boolean isRun = false;//用于控制同一时间只run一个mVideo

	private ProgressCallBack mProgressCallBack;
	/**
	 * Becomes true at the first picture of a stream.
	 */
	private boolean hasPlayed = false;//视频是否已开始播放
	private boolean isPauseStatusBefore = false;
	private int businessType = -1;
	
	/**
	 * Defaults to live; only "replay" turns on seek-resume at first picture and progress polling
	 * from that listener.
	 */
	private String uiFlag = UIFLAG_LIVE;
	private static final String UIFLAG_LIVE = "live";
	private static final String UIFLAG_REPLAY = "replay";
	/**
	 * Set by changeNewVideo outside replay mode; the hidden container is shown again at the new
	 * stream's first picture.
	 */
	private boolean mIsChange = false;//是否切换到新视频，是的话切换完视频后开启
	
	/**
	 * Reports position and duration, then reposts itself every 999 ms; the chain stops once the
	 * callback or manager is null or the status is complete. Each scheduler removes it first, so
	 * only one chain runs.
	 */
	private Runnable videoStateRunnable = new Runnable() {
		@Override
		public void run() {
			if (mProgressCallBack != null && mediaManager != null && !isComplete()) {
				mProgressCallBack.callback(true, mediaManager.getPosition(), mediaManager.getDuration());
				mHandler.postDelayed(this, 999);
			}
		}
	};

	private int position;// 窗口位置/序列
	/**
	 * Bound to the looper of the thread that constructs the view; handles the delayed timeout and
	 * overload codes by showing a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_TIMEOUT:
				showPlayErrorToast(PLAY_TIMEOUT);
				break;
			case PLAY_OVERLOAD:
				showPlayErrorToast(PLAY_OVERLOAD);
				break;
			}
		};
	};

	/**
	 * Child drawing order is enabled so getChildDrawingOrder is consulted.
	 */
	public LiveView(Context context) {
		super(context);
		initView();
		setChildrenDrawingOrderEnabled(true);
	}

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Bar heights are read once, when the callback is set; the same check in initView runs during
	 * construction while this field is still null.
	 */
	public void setOnLiveViewCallback(OnLiveViewCallback onLiveViewCallback) {
		this.onLiveViewCallback = onLiveViewCallback;
		if (onLiveViewCallback != null) {
			mStatusBarHeigh = onLiveViewCallback.getStatusHeight();
			mNavigationBarHeigh = onLiveViewCallback.getNavigationBarHeight();
		}
	}

	private OnLiveViewCallback onLiveViewCallback;

	/**
	 * 精彩回放窗口 或 直播
	 * @param uiFlag
	 */
	public void setUIFlag(String uiFlag){
		// Empty or null values are ignored; any other string is kept, but only "replay" changes
		// behaviour.
		if(!TextUtils.isEmpty(uiFlag)){
			this.uiFlag = uiFlag;
		}
	}


	public void setPosition(int position) {
		this.position = position;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public void setPlayVideoPath(String playVideoPath) {
		this.playVideoPath = playVideoPath;
	}

	/**
	 *  为了区分是否是通过暂停按钮停止播放
	 * @param isPause
	 */
	public synchronized void setPauseStatusBefore(boolean isPause) {
		this.isPauseStatusBefore = isPause;
	}

	public synchronized boolean isPauseStatusBefore() {
		return this.isPauseStatusBefore;
	}

	/**
	 * 供外界调用控制播放器播放或暂停
	 * @param isPause
	 */
	public synchronized void setBusinessPaused(boolean isPause) {
		// When true, the first-picture listener pauses the player right after it starts, leaving
		// playback to the caller.
		this.isBusinessPaused = isPause;
		DebugLog.log("LePlayer", "isBusinessPaused="+this.isBusinessPaused);
	}

	public synchronized boolean isBusinessPaused() {
		return this.isBusinessPaused;
	}

	public void setUseDefaultAnim(boolean isDefaultAnim) {
		useDefaultAnim = isDefaultAnim;
	}

	public long getPlayedDuring() {
		return mPlayedDuring;
	}

	/**
	 * Timestamp used only for cost-time logs; reset when the surface becomes available.
	 */
	private long tttme;

	// 获取屏幕和状态栏高度
	private void initView() {
		// Runs from the constructors after all field initializers, so orientationEventListener
		// already exists when it is enabled below.
		tttme = System.currentTimeMillis();
		// 获得状态栏高度
		if (onLiveViewCallback != null) {
			mStatusBarHeigh = onLiveViewCallback.getStatusHeight();
			mNavigationBarHeigh = onLiveViewCallback.getNavigationBarHeight();
		}
		mHandler = new Handler();
		// Inflates with the application context and attaches the layout directly to this view.
		View mRoot = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.layout_liveview, this, true);

		mContainerLayout = (RelativeLayout) mRoot.findViewById(R.id.layout_liveview_root);

		// Built in code and added match_parent; setLandScapeParams and setPortraitParams later
		// replace its layout params.
		mContainer = new TextureView(getContext().getApplicationContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainerLayout.addView(mContainer, lp);

		mLoadingView = (LoadingView) mRoot.findViewById(R.id.layout_liveview_loadingview);
		if (mSurfaceTextureListener == null) {
			mSurfaceTextureListener = new MSurfaceTextureListener();
		}
		mContainer.setSurfaceTextureListener(mSurfaceTextureListener);
		mContainer.setDrawingCacheEnabled(false);
		// Also enabled in onAttachedToWindow and disabled in onDetachedFromWindow.
		orientationEventListener.enable();
	}

	private void openVideo() {

		DebugLog.log("LePlayer", "ListView:openVideo:mBundle=" + mBundle);
		DebugLog.log("LePlayer", "ListView:openVideo:mVideoType=" + mVideoType);
		DebugLog.log("LePlayer", "ListView:openVideo:mSurfaceTexture=" + mSurfaceTexture);
		// Without both a texture and a Bundle this is a no-op; onSurfaceTextureAvailable and
		// setVideoParameter each call it, so whichever comes second starts playback.
		if (mSurfaceTexture != null && mBundle != null) {

			// 重新打开前释放旧的播放器
			if (mediaManager != null) {
				mediaManager.releasePlayer(false);
			}
			mediaManager = new LeMediaPlayerManager();

			int result = 0;
			// Replay and MultLive build an HLS player, Live and ReplayLive an RTMP one; a null or
			// other type leaves result at 0.
			if (mVideoType == Constants.VideoType.Replay) {
				result = mediaManager.build(getContext(), LeVideoViewBuilder.Type.HLS);
			} else if (mVideoType == Constants.VideoType.Live) {
				result = mediaManager.build(getContext(), LeVideoViewBuilder.Type.RTMP);
			} else if (mVideoType == Constants.VideoType.MultLive) {
				result = mediaManager.build(getContext(), LeVideoViewBuilder.Type.HLS);
			} else if (mVideoType == Constants.VideoType.ReplayLive) {
				result = mediaManager.build(getContext(), LeVideoViewBuilder.Type.RTMP);
			}

			// Only a build result of 1 configures and plays; otherwise the new manager stays
			// unconfigured and no listeners are attached.
			if(result == 1) {
				// APP_ID must parse as an int, or Integer.parseInt throws NumberFormatException.
				mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));
				if (WhiteListUtil.isSupportHardEncodeAndDecode(getContext())) {
					mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.HARD);
				} else {
					mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.SOFT);
				}
				mediaManager.setCmdHeader(new CmdHeader(getContext(), SPManager.getTimeCost(getContext(), "programDetail")));

				mediaManager.getReportInfo().setProgramId(mBundle.getString("programId"));
				// The device id is used here; setBusinissInfo replaces it with the login uid at
				// first picture when a user is logged in.
				mediaManager.getReportInfo().setUserId(CoreUtils.getUdid(getContext()));
				mediaManager.getReportInfo().setVideoType(mVideoType);
				mediaManager.getReportInfo().setVer(Utils.getVersionName(getContext()));

				initPlayerListener();

				// A resume position always shows the animated loading view; a fresh start follows
				// useDefaultAnim.
				if (mPlayedDuring > 0) {
					showLoading(true, true);
				} else {
					showLoading(true, useDefaultAnim);
				}
				// Each open wraps the current texture in a new Surface for the new player.
				mediaManager.setSurface(new Surface(mSurfaceTexture));
				mediaManager.playVideo(mBundle);
			}
		}
	}
	/**
	 * Repeats the report setup from openVideo with the application context, and uses the login uid
	 * when there is one; it runs at first picture, when mBundle has already been checked non-null
	 * by openVideo.
	 */
	private void setBusinissInfo(){
		// 统计需要的信息
		if (mediaManager != null) {
			mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));
			if (WhiteListUtil.isSupportHardEncodeAndDecode(getContext())) {
				mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.HARD);
			} else {
				mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.SOFT);
			}
			mediaManager.setCmdHeader(new CmdHeader(getContext().getApplicationContext(), SPManager.getTimeCost(getContext().getApplicationContext(), "programDetail")));
			mediaManager.getReportInfo().setProgramId(mBundle.getString("programId"));
			if (LoginUtil.getLoginUserInfo(getContext()) != null) {
				mediaManager.getReportInfo().setUserId(LoginUtil.getLoginUserInfo(getContext()).getUid());
			}
			mediaManager.getReportInfo().setVideoType(mVideoType);
			mediaManager.getReportInfo().setVer(Utils.getVersionName(getContext().getApplicationContext()));
		}
	}
	/**
	 * Called only after a successful build, so every callback below belongs to the current
	 * manager.
	 */
	private void initPlayerListener() {
		mediaManager.setOnLiveInfoListener(new OnLiveInfoListener() {
			@Override
			public void callback(LiveInfo liveInfo, String sourceData) {
				if (outLiveInfoListener != null) {
					outLiveInfoListener.callback(liveInfo, sourceData);
				}
			}
		});

		// Playback always starts automatically on prepare, after the external listener has run.
		mediaManager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "OnPreparedListener");
				if (onPreparedListener != null) {
					onPreparedListener.callBack();
				}
				mediaManager.start();

			}
		});

		mediaManager.setOnFirstFrameListener(new LeVideoView.OnFirstFrameListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnFirstFrameListener");
			}
		});

		mediaManager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView OnFirstPicListener:cost time=" + (System.currentTimeMillis() - tttme));
				hasPlayed = true;
				setBusinissInfo();

				// Shows the container that changeNewVideo hid, now that the new stream has a
				// frame.
				if(mIsChange) {
					mIsChange = false;
					mContainer.setVisibility(VISIBLE);
				}

				DebugLog.log("LePlayer", "seekTo:" + mPlayedDuring);
				// Replay resume: for example a pause at 125000 ms leaves mPlayedDuring at 125000,
				// so the reopened stream seeks there and the value is cleared so later first
				// pictures don't seek again.
				if (mPlayedDuring > 0 && UIFLAG_REPLAY.equals(uiFlag)) {
					mediaManager.seekTo(mPlayedDuring, 1);
					mPlayedDuring = 0;
					showLoading(true, true);
					DebugLog.log("LePlayer", "setOnFirstPicListener:mPlayedDuring set 0");
				} else {
					showLoading(false, true);
				}
				// Polling starts here only for the replay flag, while startVideo decides by video
				// type.
				if (UIFLAG_REPLAY.equals(uiFlag)) {
					mHandler.removeCallbacks(videoStateRunnable);
					mHandler.postDelayed(videoStateRunnable, 999);
				}
				// The timeout, if one is pending, is cancelled because a picture arrived.
				removePlayTimeout();
				hideLoading();
				if (outFirstPicListener != null) {
					outFirstPicListener.callBack();
				}

				// Re-pauses a stream that was paused from outside or by the pause button before it
				// started; exceptions are logged and swallowed.
				try {
					if (mediaManager != null && (isBusinessPaused() || isPauseStatusBefore())) {
						DebugLog.log("LePlayer", "setOnFirstPicListener:video has been paused");
						mediaManager.pause();
					}
				} catch (Exception e) {
					DebugLog.log("LePlayer", "setOnFirstPicListener:Activity has been destroyed");
				}

			}
		});

		mediaManager.setOnSeekCompleteListener(new LeVideoView.OnSeekCompleteListener() {

			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "OnSeekCompleteListener");
				// After a seek, polling restarts after 999 ms and the loading view shown for the
				// seek is hidden.
				mHandler.removeCallbacks(videoStateRunnable);
				mHandler.postDelayed(videoStateRunnable, 999);
				hideLoading();
			}
		});
		mediaManager.setOnVideoSizeChangedListener(new LeVideoView.OnVideoSizeChangedListener() {
			@Override
			public void callBack(int[] videoSize) {
				// videoSize holds width at index 0 and height at index 1.
				DebugLog.log("LePlayer", "LiveView:OnVideoSizeChangedListener,videoWidth=" + videoSize[0] + ",videoHeight=" + videoSize[1]);
				if (mContainer != null && mediaManager != null) {
					resetLayoutParams2(videoSize[0], videoSize[1]);
				}
			}
		});

		mediaManager.setOnErrorListener(new LeVideoView.OnErrorListener() {
			@Override
			public void callBack(String errMsg, int errCode) {
				DebugLog.log("LePlayer", "LiveView:OnErrorListener,errMsg=" + errMsg + ",errCode=" + errCode);
				removePlayTimeout();
				//直播无法提供观看
				showLoading(false, true);
				// Polling stops and PLAY_ERROR is queued at most once while one is pending; the
				// player is then released before the external listener is told.
				mHandler.removeCallbacks(videoStateRunnable);
				if (!handler.hasMessages(PLAY_ERROR)) {
					handler.sendEmptyMessage(PLAY_ERROR);
				}
				mediaManager.releasePlayer(true);
				if (outErrorListener != null) {
					outErrorListener.callBack(errMsg, errCode);
				}


			}
		});

		mediaManager.setOnBlockListener(new LeVideoView.OnBlockListener() {

			@Override
			public void onBlock() {
				DebugLog.log("LePlayer", "OnBlockListener");
			}
		});

		mediaManager.setOnBufferingStartListener(new LeVideoView.OnBufferingStartListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnBufferingStartListener");
				// Buffering stops polling and shows the loading view; the end callback restarts
				// polling after 1 ms whatever the uiFlag.
				mHandler.removeCallbacks(videoStateRunnable);
				showLoading(true, true);

			}
		});

		mediaManager.setOnBufferingEndListener(new LeVideoView.OnBufferingEndListener() {

			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnBufferingEndListener");
				mHandler.removeCallbacks(videoStateRunnable);
				mHandler.postDelayed(videoStateRunnable, 1);
				hideLoading();
			}
		});

		mediaManager.setOnCompletionListener(new LeVideoView.OnCompletionListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnCompletionListener");
				hideLoading();

				// Completion stops polling; isComplete then also stops any chain already running.
				mHandler.removeCallbacks(videoStateRunnable);
				if (outCompletionListener != null) {
					outCompletionListener.callBack();
				}
			}
		});
	}

	/**
	 * 外置监听器
	 *
	 * @param outLiveInfoListener
	 */
	public void setOutLiveInfoListener(OnLiveInfoListener outLiveInfoListener) {
		this.outLiveInfoListener = outLiveInfoListener;
	}

	/**
	 * 外置监听器
	 *
	 * @param outCompletionListener
	 */
	public void setOutCompletionListener(LeVideoView.OnCompletionListener outCompletionListener) {
		this.outCompletionListener = outCompletionListener;
	}

	/**
	 * 外置监听器
	 *
	 * @param outFirstPicListener
	 */
	public void setOutFirstPicListener(LeVideoView.OnFirstPicListener outFirstPicListener) {
		this.outFirstPicListener = outFirstPicListener;
	}

	/**
	 * 外置监听器
	 *
	 * @param outErrorListener
	 */
	public void setOutErrorListener(LeVideoView.OnErrorListener outErrorListener) {
		this.outErrorListener = outErrorListener;
	}

	/**
	 * 初始化监听
	 *
	 * @param onPreparedListener
	 */
	public void setOnPreparedListener(LeVideoView.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setLoadingBg(String bigUrl, String liveId, String smailUrl) {
		mLoadingView.setLoadingBg(bigUrl, liveId, smailUrl);
	}

	public void setProgressCallback(ProgressCallBack callback) {
		mProgressCallBack = callback;
	}

	public void setVideoParameter(Bundle bundle, Constants.VideoType videoType, boolean isChange) {
		// firstTime feeds only the surface-timing log.
		firstTime = System.currentTimeMillis();
		mVideoType = videoType;
		mBundle = bundle;

		// A completed or changed video always reopens; otherwise only the first call opens, and
		// isRun is set even if openVideo has to wait for the surface.
		if (isComplete() || isChange) {
			openVideo();

		} else {
		    if(!isRun){
		        isRun = true;
                openVideo();
            }

		}


	}

	/**
	 * The status codes follow the manager: this class reads 2 as playing, 3 as paused, 1 as
	 * prepared and 5 as complete; getPlayerStatus returns -1 when there is no manager.
	 */
	public boolean isPlaying() {
		if (mediaManager != null) {
			return mediaManager.getStatus() == 2;
		}
		return false;
	}

	public boolean isPaused() {
		if (mediaManager != null) {
			return mediaManager.getStatus() == 3;
		}
		return false;
	}
	
	public int getPlayerStatus() {
		if (mediaManager != null) {
			return mediaManager.getStatus();
		}
		return -1;
	}
	
	public boolean isPreparedDone() {
		if (mediaManager != null) {
			return mediaManager.getStatus() == 1;
		}
		return false;
	}

	public boolean isComplete() {
		if (mediaManager != null) {
			return mediaManager.getStatus() == 5;
		}
		return false;
	}

	public void setVolume(float volume) {
		// Volumes outside 0 to 1 are ignored.
		if (volume >= 0 && volume <= 1) {
			if (mediaManager != null) {
				mediaManager.setVolume(volume);
			}
		}
	}

	public void pauseVideo() {
		if (mediaManager != null) {
			mediaManager.pause();
		}
	}

	/**
	 * In replay mode the resume position is dropped so the next video starts at 0; otherwise the
	 * texture is hidden until the next stream's first picture.
	 */
	public void changeNewVideo() {
		if(UIFLAG_REPLAY.equals(uiFlag)) {
			mPlayedDuring = 0;
			DebugLog.log("LePlayer", "changeNewVideo:mPlayedDuring set 0");
		}else {
			mContainer.setVisibility(INVISIBLE);
			mIsChange = true;
		}
		DebugLog.log("lhq", "LiveView changeNewVideo mPlayedDuring ="+ mPlayedDuring);
	}

	public void startVideo() {
		if (mediaManager != null) {
			DebugLog.log("LePlayer", "startVideo:Current player status=" + mediaManager.getStatus());
		}
		// Does nothing while playing; Replay and ReplayLive types restart the progress poll after
		// 999 ms.
		if (mediaManager != null && !isPlaying()) {
			DebugLog.log("LePlayer", "startVideo:Current player status=" + mediaManager.getStatus());
			mediaManager.start();
			if (mVideoType == Constants.VideoType.Replay || mVideoType == Constants.VideoType.ReplayLive) {
				mHandler.removeCallbacks(videoStateRunnable);
				mHandler.postDelayed(videoStateRunnable, 999);
			}
		}
	}

	/**
	 * Saves the position before releasing, so a later open resumes from it; exceptions are logged
	 * and swallowed.
	 */
	public void destroyVideo() {
		try {
			if (mediaManager != null) {
				mPlayedDuring = mediaManager.getPosition();

				DebugLog.log("LePlayer", "LiveView destroyVideo mPlayedDuring ="+ mPlayedDuring);
				mediaManager.releasePlayer(true);
				mHandler.removeCallbacks(videoStateRunnable);
			}
		} catch (Exception e) {
			DebugLog.log("LePlayer", "destroyVideo error:" + e.getMessage());
		}
	}

	/**
	 * value is in seconds and multiplied by 1000, so 90 seeks to 90000 ms.
	 */
	public void seekToVideo(long value, boolean isShowLoading) {
		if (mediaManager != null) {
			DebugLog.log("LePlayer", "seekToVideo:mPlayedDuring----value=" + value);

			mPlayedDuring = value*1000;
			// For a completed stream the video is reopened first, so the seek goes to the new
			// mediaManager; mPlayedDuring stays set, and in replay mode the first picture seeks to
			// it again.
			if (mediaManager.getStatus() == 5) {
				setVideoParameter(mBundle, mVideoType, false);
				mediaManager.seekTo(value * 1000, 1);
			} else if(mediaManager.getStatus() == 2){
				DebugLog.log("lhq", "liveview seekToVideo mPlayedDuring="+mPlayedDuring);
				mediaManager.seekTo(value * 1000, 1);
				mPlayedDuring = 0;
				DebugLog.log("LePlayer", "seekToVideo1:mPlayedDuring set 0");
			}else{
				mediaManager.start();
				mediaManager.seekTo(value * 1000, 1);
				mPlayedDuring = 0;
				DebugLog.log("LePlayer", "seekToVideo2:mPlayedDuring set 0");
			}
			if (isShowLoading) {
				showLoading(true, true);
			}
		}
	}

	public long getBufferPercentage() {
		if (mediaManager != null) {

		}
		return -1;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		orientationEventListener.enable();
	}

	/**
	 * 暂停
	 */
	public void pause() {
		hidePlayErrorToast();
		if (mediaManager != null) {
			mPlayedDuring = mediaManager.getPosition();
			DebugLog.log("LePlayer", "LiveView pause mPlayedDuring ="+ mPlayedDuring);

			mHandler.removeCallbacks(videoStateRunnable);
		}
		removePlayTimeout();
		handler.sendEmptyMessage(PLAY_CANCEL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		orientationEventListener.disable();
	}

	public void showLoading(boolean isTransparent, boolean isAnim) {
		showLoading(isTransparent, isAnim, false);
	}

	public void showLoading(boolean isTransparent, boolean isAnim, boolean isShowDesc) {
		// Shows only when hidden, so repeated calls don't restart the animation; the description
		// is updated on every call.
		System.out.println("LiveView.showLoading() + " + mLoadingView.getState());
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			mLoadingView.bringToFront();
			mLoadingView.show(isTransparent, isAnim);
		}

		if (isShowDesc) {
			mLoadingView.showDescription();
		} else {
			mLoadingView.hideDescription();
		}
	}

	public void hideLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}

	protected void resetLayoutParams2(float videoWidth, float videoHeight) {
		// 横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int degress = 0;
			if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
				degress = 90;
				mDegree = degress;
				isSetLand180 = true;
			} else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
				degress = 270;
				mDegree = degress;
				isSetLand180 = true;
			} else {
				degress = mDegree;
			}
			setLandScapeParams(videoWidth, videoHeight, degress);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitParams(videoWidth, videoHeight);
		}
	}

    /**
     * Does nothing before a video size has been recorded.
     */
    public void switchSize() {

		if(mVideoHeigh != 0 && mVideoWidth !=0){
			resetLayoutParams2(mVideoWidth, mVideoHeigh);
		}
	}

	private void setLandScapeParams(float videoWidth, float videoHeight, int degress) {
		try {
			// isSetLayoutParams blocks nested calls and is cleared in finally even when an
			// exception is logged.
			if (isSetLayoutParams) {
				return;
			}
			isSetLayoutParams = true;
			float screenWidth=0;
			float screenHeight=0;
			// Full-screen width adds the navigation bar height; SMALL uses the window size from
			// getVideoViewSize.
			if (mSizeModel == SizeModel.MATCH) {
				screenWidth = Utils.getScreenWidth(getContext()) + Utils.getNavigationBarHeight(getContext());
				screenHeight = Utils.getScreenHeight(getContext());
			}else{
				screenWidth = getVideoViewSize()[0];
				screenHeight = getVideoViewSize()[1];

			}
			LayoutParams params = new LayoutParams((int) screenWidth, (int) screenHeight);
			mLoadingView.setLayoutParams(params);
			mLoadingView.setRotation(0);
			// A zero size, as before the first video size, only resizes the loading view.
			if (videoWidth != 0 && videoHeight != 0) {
				// 记录视频大小
				if (mVideoWidth == 0 || mVideoHeigh == 0) {
					mVideoWidth = (int) videoWidth;
					mVideoHeigh = (int) videoHeight;
				}
				float screenScale = screenHeight / screenWidth;
				float previewScale = videoWidth / videoHeight;
				// Portrait or square video is fitted with the box unrotated and then rotated by
				// degress: a 720x1280 video on 1920x1080 gives 0.5625 for both ratios, so the box
				// is 1080x1920 with top and bottom margins of -420 and side margins of 0.
				if (previewScale <= 1) {  //正常横屏
					int layoutWidth , layoutHeight;
					if (screenScale >= previewScale) {  //以高为基准
						layoutWidth = (int) screenHeight;
						layoutHeight = (int) (layoutWidth * videoHeight / videoWidth);
					} else {  // 以宽为基准
						layoutHeight = (int) screenWidth;
						layoutWidth = (int) (layoutHeight * videoWidth / videoHeight);

					}
					LayoutParams layoutParams = new LayoutParams(0, 0);
					layoutParams.width = layoutWidth;
					layoutParams.height = layoutHeight;
					DebugLog.log("lhq", "LiveView setLandScapeParams  layoutParams.width:" + layoutParams.width + " layoutParams.height:" + layoutParams.height + " screenScale :" + screenScale + " previewScale :" + previewScale + " screenHeight" + screenHeight + " screenWith" + screenWidth + " degress" + degress);
					if (screenScale >= previewScale) {  //以高为基准
						DebugLog.log("lhq", "LiveView setLandScapeParams  screenScale > previewScale");
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						int screenScale_turn = (int) (-(screenWidth - screenHeight) / 2);
						int mh = -(int) ((layoutWidth - screenHeight) / 2);
						layoutParams.topMargin = screenScale_turn;
						layoutParams.bottomMargin = screenScale_turn;
						layoutParams.leftMargin = mh;
						layoutParams.rightMargin = mh;
						mContainer.setLayoutParams(layoutParams);
						mContainer.setRotation(degress);
					} else {  // 以宽为基准
						DebugLog.log("lhq", "LiveView setLandScapeParams  screenScale < previewScale");
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						int screenScale_turn = (int) (-(screenWidth - screenHeight) / 2);
						int mh = -(int) ((layoutWidth - screenHeight) / 2);
						layoutParams.topMargin = screenScale_turn;
						layoutParams.bottomMargin = screenScale_turn;
						layoutParams.leftMargin = mh;
						layoutParams.rightMargin = mh;
						mContainer.setLayoutParams(layoutParams);
						mContainer.setRotation(degress);
					}

				} else {   //竖屏中含黑边
					LayoutParams layoutParams = new LayoutParams(0, 0);
					int layoutHeight , layoutWidth;
					int mh, mv;
					float screenScale_turn = 1 / screenScale;
					if (screenScale_turn >= previewScale) {  //以宽为基准
						layoutWidth = (int) screenWidth;
						layoutHeight = (int) (layoutWidth/previewScale);
					} else {    //以高为基准
						layoutHeight = (int) screenHeight;
						layoutWidth = (int) (layoutHeight * previewScale);
					}
					layoutParams.width = layoutWidth;
					layoutParams.height = layoutHeight;
					mh = (int) ((screenWidth - layoutWidth) / 2);
					mv = (int) ((screenHeight - layoutHeight) / 2);
					layoutParams.topMargin = mv;
					layoutParams.bottomMargin = mv;
					layoutParams.leftMargin = mh;
					layoutParams.rightMargin = mh;
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					mContainer.setLayoutParams(layoutParams);
					mContainer.setRotation(0);
				}
				printfInfo(mContainer);
			}
		} catch (Exception e) {
			DebugLog.log("LiveView", "setLandScapeParams:" + e.getMessage());
		} finally {
			isSetLayoutParams = false;
		}
	}

	private boolean isSetLayoutParams = false;

	private void setPortraitParams(float videoWidth, float videoHeight) {
		try {
			// Same guard as the landscape path, sharing the one flag.
			if (isSetLayoutParams) {
				return;
			}
			isSetLayoutParams = true;
			float screenWidth=0;
			float screenHeight=0;
			// Full-screen height adds the navigation bar height here, while the landscape path
			// adds it to the width.
			if (mSizeModel == SizeModel.MATCH) {
				screenWidth = Utils.getScreenWidth(getContext());
				screenHeight = Utils.getScreenHeight(getContext()) + Utils.getNavigationBarHeight(getContext());
			}else {
				screenWidth = getVideoViewSize()[0];
				screenHeight = getVideoViewSize()[1];
			}
			LayoutParams params = new LayoutParams((int) screenWidth, (int) screenHeight);
			mLoadingView.setLayoutParams(params);
			mLoadingView.setRotation(0);
			if (videoWidth != 0 && videoHeight != 0) {
				if (mVideoWidth == 0 || mVideoHeigh == 0) {
					mVideoWidth = (int) videoWidth;
					mVideoHeigh = (int) videoHeight;
				}
				mContainer.setRotation(0);
				float screenScale = screenWidth / screenHeight;
				float previewScale = videoWidth / videoHeight;
				// Portrait or square video always fills the screen width: a 720x1280 video at
				// width 1080 gets height 1080*1280/720 = 1920, centred.
				if (previewScale <= 1) {
					int layoutWidth = 0, layoutHeight = 0;
					if (screenScale > previewScale) {
						layoutWidth = (int) screenWidth;
						layoutHeight = (int) (videoHeight * screenWidth / videoWidth);
					} else {
						layoutWidth = (int) screenWidth;
						layoutHeight = (int) (layoutWidth * videoHeight / videoWidth);
					}
					LayoutParams layoutParams = new LayoutParams(0, 0);
					layoutParams.width = layoutWidth;
					layoutParams.height = layoutHeight;
					if (screenScale > previewScale) { // 以高为基准
						layoutParams.topMargin = (int) ((screenHeight - layoutHeight) / 2);
						layoutParams.bottomMargin = (int) ((screenHeight - layoutHeight) / 2);
					} else { // 以宽为基准
						layoutParams.leftMargin = (int) ((screenWidth - layoutWidth) / 2);
						layoutParams.rightMargin = (int) ((screenWidth - layoutWidth) / 2);
					}
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mContainer.setLayoutParams(layoutParams);
				} else { // 竖屏含有黑边，视图旋转90度
					LayoutParams layoutParams = new LayoutParams(0, 0);
					int layoutWidth = 0, layoutHeight = 0;
					float previewScale_turn = 1 / previewScale;
					if (screenScale >= previewScale_turn) { // 以宽为基准
						layoutHeight = (int) screenWidth;
						layoutWidth = (int) (layoutHeight * previewScale);
					} else { // 以高为基准
						// mStatusBarHeigh is subtracted from the screen height here; it is 0
						// unless supplied by an OnLiveViewCallback.
						layoutWidth = (int) (screenHeight-mStatusBarHeigh);
						layoutHeight = (int) (layoutWidth*(videoHeight/videoWidth));
					}
					int mh = (int) ((screenWidth - layoutWidth) / 2);
					int mv = 0;
					layoutParams.width = layoutWidth;
					layoutParams.height = layoutHeight;
					layoutParams.topMargin = mv;
					layoutParams.bottomMargin = mv;
					layoutParams.leftMargin = mh;
					layoutParams.rightMargin = mh;
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mContainer.setLayoutParams(layoutParams);
					mContainer.setRotation(90);
				}
				printfInfo(mContainer);
			}
		} catch (Exception e) {
			DebugLog.log("LiveView", "setPortraitParams:" + e.getMessage());
		} finally {
			isSetLayoutParams = false;
		}
	}

	public SizeModel getSizeModel() {
		return mSizeModel;
	}

	/**
	 * Same angle sectors as resetLayoutParams2, but other angles fall back to 0; going to portrait
	 * clears isSetLand180 so the next landscape flip is applied.
	 */
	public void onConfiguration(Configuration newConfig) {
		DebugLog.log("lhq", "LiveView onConfiguration:" + newConfig.orientation + " mOrientation: " + mCurrentOrientation);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏

			int degress = 0;
			if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
				degress = 90;
				mDegree = degress;
				isSetLand180 = true;
			} else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
				degress = 270;
				mDegree = degress;
				isSetLand180 = true;
			} else {
				degress = 0;
			}
			setLandScapeParams(mVideoWidth, mVideoHeigh, degress);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			setPortraitParams(mVideoWidth, mVideoHeigh);
			isSetLand180 = false;
		}
		mLoadingView.onConfiguration(newConfig);
	}

	public void clearLoadImage() {
		if (mLoadingView != null) {
			mLoadingView.clearImage();
		}
	}

	/**
	 * Sensor angle at which the last landscape flip was applied; a move of more than 90 degrees
	 * from it re-arms isSetLand180.
	 */
	private int mOrientation = 0;


	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Returns the default index order.
		super.getChildDrawingOrder(childCount, i);
		return super.getChildDrawingOrder(childCount, i);
	}

	/**
	 * Stops the sensor listener from reapplying the same landscape rotation on every event.
	 */
	private boolean isSetLand180 = false;
	private int mDegree = 270;
	public interface OnLiveViewCallback {
		public int getStatusHeight();

		public int getNavigationBarHeight();
	}
	private OrientationEventListener orientationEventListener = new OrientationEventListener(getContext()) {

		@Override
		public void onOrientationChanged(int orientation) {
			// Angles are 0 to 359, or -1 when unknown; -1 can re-arm the flag but falls in neither
			// range.
			mCurrentOrientation = orientation;


			if (Math.abs(mOrientation - orientation) > 90) {
				isSetLand180 = false;
			}

			// 横屏
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && orientation > 44 && orientation < 134 && !isSetLand180) {
				setLand180Degree(90);
				isSetLand180 = true;
				mOrientation = orientation;
			}
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && orientation > 224 && orientation < 324 && !isSetLand180) {
				setLand180Degree(270);
				isSetLand180 = true;
				mOrientation = orientation;
			}

		}
	};
	private long firstTime;
	private long textureTime;

	/**
	 * MATCH sizes the video from the whole screen; SMALL uses the fixed window from
	 * getVideoViewSize.
	 */
	public enum SizeModel {
		SMALL, MATCH
	}
	private SizeModel mSizeModel = SizeModel.MATCH;

	private void showPlayErrorToast(int what) {
		// Any toast already shown is removed first; the overload code shows play_forbidden, and
		// every other code shows play_error.
		hidePlayErrorToast();
		String error;
		if (what == PLAY_OVERLOAD) {
			error = getContext().getString(R.string.play_forbidden);
		} else {
			error = getContext().getString(R.string.play_error);
		}
		NoWifiSlideToastHelper.getToastHelper(getContext(), error, new SlideToastCallback() {

			@Override
			public void onShow() {
			}

			@Override
			public void onDismiss() {
			}
		}).show();

	}

	private void hidePlayErrorToast() {
		// Exceptions from removing the toast are swallowed.
		try {
			NoWifiSlideToastHelper.removeView();
		} catch (Exception e) {
		}
	}

	private void startPlayTimeout() {
		// Replaces any pending timeout; unless the first picture, an error or pause removes it
		// within TIMEOUT ms, the timeout toast appears.
		removePlayTimeout();
		handler.sendEmptyMessageDelayed(PLAY_TIMEOUT, TIMEOUT);
	}

	private void removePlayTimeout() {
		if (handler.hasMessages(PLAY_TIMEOUT)) {
			handler.removeMessages(PLAY_TIMEOUT);
		}
	}


	private void setLand180Degree(int degress) {
		DebugLog.log("lhq", "LiveView setLand180Degree");

		// Uses the recorded video size, so before the first size only the loading view is resized.
		setLandScapeParams(mVideoWidth, mVideoHeigh, degress);
	}

	void printfInfo(View layout) {
		String msg = "";
		// Works because the layout methods set RelativeLayout.LayoutParams, which extend
		// MarginLayoutParams.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();

		msg += (" mt" + params.topMargin + " mb" + params.bottomMargin);
		msg += (" ml" + params.leftMargin + " mr" + params.rightMargin);

		msg += (" \n width" + params.width + "heigh" + params.height);
		DebugLog.log("lhq", "LiveView printfInfo " + msg);
	}
	/**
	 * 设置视频view 的sizeModel
	 * @param sizeModel 视频view 小屏或者全屏
	 */
	public void setSizeModel(SizeModel sizeModel) {
		// Stored for the next layout pass without resizing; with no player yet, the volume change
		// below is skipped.
		mSizeModel = sizeModel;
		if (mediaManager == null) {
			return;
		}

		if(sizeModel == SizeModel.SMALL){
			//小屏 静音
			mediaManager.setVolume(0);

		}else{
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// Matches the music stream level: 9 of 15 gives a volume of 0.6.
			int volume =audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mediaManager.setVolume((float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
	}
	/**
	 * Keeps mSurfaceTexture current and ties the player's life to the texture: available opens the
	 * video, and destroyed saves the position and releases the player.
	 */
	public class MSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			mSurfaceTexture = surface;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			DebugLog.log("LePlayer", "onSurfaceTextureSizeChanged:width=" + width + ",height=" + height);
			mSurfaceTexture = surface;
			if (mediaManager != null) {
				// Forwards the new texture size to the player.
				mediaManager.sizeChanged(width, height);
			}

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

			DebugLog.log("LePlayer", "setVideoParameter onSurfaceTextureDestroyed");
			// 这里返回的是true，则SurfaceTexture会自动释放，该回调方法返回false该方法中必须手动销毁SurfaceTexture,否则会出现内存泄露
			if (mediaManager != null) {


				// A zero position keeps the resume point saved earlier.
				if (mediaManager.getPosition() > 0) {
					mPlayedDuring = mediaManager.getPosition();
				}


				mediaManager.pause();
				mediaManager.releasePlayer(false);
				mHandler.removeCallbacks(videoStateRunnable);
				DebugLog.log("LePlayer", "onSurfaceTextureDestroyed:mPlayedDuring=" + mPlayedDuring);
			}
			// The texture is released by the view, so a later openVideo waits for a new one.
			mSurfaceTexture = null;
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			DebugLog.log("LePlayer", "onSurfaceTextureAvailable:surface=" + surface);
			textureTime = System.currentTimeMillis();


			DebugLog.log("LePlayer", "video time:" + (textureTime - firstTime));
			DebugLog.log("LePlayer", "LiveView onSurfaceTextureAvailable:cost time=" + (System.currentTimeMillis() - tttme));
			tttme = System.currentTimeMillis();
			// Stored before openVideo, which needs a non-null texture.
			mSurfaceTexture = surface;

			openVideo();
			DebugLog.log("LePlayer", "mPlayedDuring:" + mPlayedDuring);

		}

	}



	/**
	 * 返回视频大小
	 * @return int[] w:width h:heigth
	 */
	private  int[] getVideoViewSize() {
		// MATCH returns the screen size; SMALL scales a 99x150 base by densityDpi/120 using
		// integer division with a minimum of 1, so 480 dpi gives 396x600 in portrait and 600x396
		// in landscape, and 320 dpi scales by 2.
		int[] size  = new int[2];
		if (mSizeModel == SizeModel.MATCH) {

			size[0] = Utils.getScreenWidth(getContext());
			size[1] = Utils.getScreenHeight(getContext());
		} else {

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


				// densityDpi / 120 is integer division, so 200 dpi scales by 1, not 1.67.
				float scaleScreen = getResources().getDisplayMetrics().densityDpi / 120;
				if (scaleScreen < 1) {
					scaleScreen = 1;
				}
				DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi ="+getResources().getDisplayMetrics().densityDpi);
				int w = 99;
				int h = 150;
				w = (int) (w * scaleScreen);
				h = (int) (h * scaleScreen);
				size[0] = h;
				size[1] = w;

			} else {

				float scaleScreen = getResources().getDisplayMetrics().densityDpi / 120;
				if (scaleScreen < 1) {
					scaleScreen = 1;
				}
				DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi ="+getResources().getDisplayMetrics().densityDpi);
				int w = 99;
				int h = 150;
				w = (int) (w * scaleScreen);
				h = (int) (h * scaleScreen);

				size[0] = w;
				size[1] = h;
			}
		}
		return size;
	}
	/**
	 * Receives true, the current position and the duration from videoStateRunnable about once a
	 * second.
	 */
	public interface ProgressCallBack {

		// 被调用时更新视频和直播时间
		public void callback(boolean isPlayVideo, long playTime, long lastTime);
	}
}
