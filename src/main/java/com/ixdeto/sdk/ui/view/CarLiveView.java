/*
 * A RelativeLayout that plays a stream from LeMediaPlayerManager onto a TextureView and shows a
 * LoadingView over it. It also sizes and rotates the TextureView to fit the screen and the device
 * angle. Playback opens only when both a SurfaceTexture (from MSurfaceTextureListener) and a
 * Bundle (from setVideoParameter) are present, so those two may arrive in either order. After
 * that, losing the surface suspends the player and a new surface resumes it. Player callbacks set
 * in initPlayerListener drive the loading view, a self-reposting progress runnable on mHandler,
 * error toasts and cover bitmaps through the message handler, and the caller's own listeners.
 * Layout is recomputed from the video size callback, configuration changes and sensor angles,
 * always through setLandScapeParams or setPortraitParams.
 */
package com.ixdeto.sdk.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.WhiteListUtil;

/**
 * Must be built with an Activity context, because initView casts getContext() to Activity and
 * would throw ClassCastException otherwise.
 */
@TargetApi(19)
public class CarLiveView extends RelativeLayout{
	
	public static final String TAG = "LiveView";
	private static final int PLAY_ERROR = 2001;
	private static final int PLAY_OVERLOAD = 2004;
	private static final int GET_COVER_SUCCESS = 2005;
	private static final int PLAY_TIMEOUT = 2003;
	private static int TIMEOUT = 20 * 1000;
	private static final int PLAY_CANCEL = 2002;
	
	/**
	 * Result of getSummaryPicYUV that counts as success. A negative result ends the frame grab,
	 * and a positive one is taken as the buffer size for a second request.
	 */
	private static int GET_YUV_SUCCESS = 0;
	
	private long startTimeMills;
	/**
	 * Shared by every instance and applied to the player on the first frame and on the first
	 * picture of each open.
	 */
	public static float currentVolum = 1;
	
	private Handler mHandler;
	private SurfaceTexture mSurfaceTexture;
	private TextureView mContainer;
	private LeMediaPlayerManager mediaManager;
	public LoadingView mLoadingView;
	private MSurfaceTextureListener mSurfaceTextureListener;
	private Constants.VideoType mVideoType;
	private Bundle mBundle;
	public static final String DATA = "data";
	private ProgressCallBack mProgressCallBack;

	private OutPreparedListener outPreparedListener;
	private OnCoverBitmapCallback onCoverBitmapCallback;
	private LeVideoView.OnPushEventListener onPushEventListener;
	private OnRecorderOpenCallback onRecorderOpenCallback;
	
	public static final int PLAYER_OVERLOAD = 10001;
	/**
	 * Static, filled from the player on first picture, so it stays null until some instance has
	 * shown a frame.
	 */
	public static String soVersion = null;
	private OnLiveInfoListener outLiveInfoListener;
	private LeVideoView.OnCompletionListener outCompletionListener;
	private LeVideoView.OnFirstPicListener outFirstPicListener;
	private LeVideoView.OnErrorListener outErrorListener;

	/**
	 * Scratch storage for frame grabs: buffer receives the YUV bytes and picParams the width and
	 * height reported with them.
	 */
	private byte[] buffer;
	private int[] picParams;
	
	/**
	 * Position saved by pause and destroyVideo, or the seek target set by seekToVideo; when it is
	 * above zero, openVideo shows the loading view with its image whatever useDefaultAnim says.
	 */
	private long mPlayedDuring = 0;
	
	private int mCurrentOrientation = 0;
	
	private boolean useDefaultAnim = true;
	/**
	 * Set by the first setVideoParameter call; from then on a new parameter set reopens playback
	 * only when the current player is complete.
	 */
	private boolean isRun = false;
	
	private boolean mIsChange = false;
	
	/**
	 * Last landscape rotation picked from the sensor angle; resetLayoutParams2 reuses it when the
	 * current angle is outside both rotation ranges.
	 */
	private int mDegree = 0;

	/**
	 * Guards the two layout methods against running inside each other; each one sets it before its
	 * work and clears it in finally.
	 */
	private boolean isSetLayoutParams = false;
	
	private boolean isActivityPause = false;
	
	/**
	 * Once called, onSurfaceTextureAvailable returns before touching the player, so a returning
	 * surface neither opens nor resumes playback.
	 */
	public void setActivityPause(){
		isActivityPause = true;
	}
	
	public CarLiveView(Context context) {
		super(context);
		
		initView();
		// Enables the getChildDrawingOrder override below, which keeps the superclass order.
		setChildrenDrawingOrderEnabled(true);
	}

	public CarLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();	
		setChildrenDrawingOrderEnabled(true);
	}
	
	public void setUseDefaultAnim(boolean value){
		useDefaultAnim = value;
	}
	
	public long getPlayedDuring(){
		return mPlayedDuring;
	}

	/**
	 * Field initializers such as handler, orientationEventListener and the bar heights run after
	 * super() and before this body, so the listener exists when enabled here and the bar heights
	 * set here are not reset to 0 afterwards.
	 */
	private void initView() {
		mStatusBarHeigh = Utils.getStatusHeight((Activity) getContext());
		mNavigationBarHeigh = Utils.getNavigationBarHeight(getContext());
		mHandler = new Handler();
		View mRoot = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_liveview2, this, true);
		
		mContainer = (TextureView) mRoot.findViewById(R.id.layout_liveview_container);
		mLoadingView = (LoadingView) mRoot.findViewById(R.id.layout_liveview_loadingview);
		if (mSurfaceTextureListener == null) {
			mSurfaceTextureListener = new MSurfaceTextureListener();
		}
		
		mContainer.setSurfaceTextureListener(mSurfaceTextureListener);
		mContainer.setDrawingCacheEnabled(false);

		// Enabled again in onAttachedToWindow and disabled in onDetachedFromWindow.
		orientationEventListener.enable();
	}

	/**
	 * Keeps mSurfaceTexture pointing at the latest texture and ties the player to the surface
	 * lifecycle: the first surface opens the video, a later one reattaches and resumes, and
	 * destruction suspends.
	 */
	public class MSurfaceTextureListener implements TextureView.SurfaceTextureListener {
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			mSurfaceTexture = surface;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			DebugLog.log("LePlayer", "onSurfaceTextureSizeChanged:width=" + width + ",height=" + height);
			mSurfaceTexture = surface;
			if (mediaManager != null) {
				mediaManager.sizeChanged(width,height);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			DebugLog.log("LePlayer", "setVideoParameter onSurfaceTextureDestroyed");
			// A completed player is not suspended here, and onSurfaceTextureAvailable likewise
			// leaves a completed player alone.
			if (mediaManager != null && !isComplete()) {
				mediaManager.suspendPlayer();
			}
			// Returning true lets the view release the SurfaceTexture. mSurfaceTexture stays non-null,
			// so the next onSurfaceTextureAvailable resumes instead of reopening.
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			if(isActivityPause){
				DebugLog.log("LePlayer", "走到这里说明按下home或者电源键，而界面还在是错误状态");
				return;
			}
			
			DebugLog.log("LePlayer", "onSurfaceTextureAvailable:surface=" + surface);
			// textureTime and firstTime serve only the timing log from setVideoParameter to
			// surface arrival.
			textureTime = System.currentTimeMillis();
			DebugLog.log("LePlayer", "video time:" + (textureTime - firstTime));
			// The first surface triggers openVideo, which still needs mBundle; if
			// setVideoParameter has not run yet, nothing plays until it does.
			if (mSurfaceTexture == null) {
				mSurfaceTexture = surface;
				openVideo();
			} else {
				mSurfaceTexture = surface;
				if (!isComplete() && mediaManager != null) {
					// The player gets a Surface built on the new texture before it is resumed.
					mediaManager.setSurface(new Surface(mSurfaceTexture));
					mediaManager.resumePlayer();
				}
			}
			
			DebugLog.log("LePlayer", "mPlayedDuring:" + mPlayedDuring);
		}
	}
	
	/**
	 * Builds a new player for the stored bundle and starts it on the current surface; it does
	 * nothing unless both mSurfaceTexture and mBundle are set. Any existing manager is released
	 * first. If build does not return 1, the new manager is kept but never configured or started.
	 */
	private void openVideo() {
		DebugLog.log("LePlayer", "ListView:openVideo:mBundle=" + mBundle);
		DebugLog.log("LePlayer", "ListView:openVideo:mVideoType=" + mVideoType);
		DebugLog.log("LePlayer", "ListView:openVideo:mSurfaceTexture=" + mSurfaceTexture);
		if (mSurfaceTexture != null && mBundle != null) {
			if (mediaManager != null) {
				mediaManager.releasePlayer(false);
			}
			mediaManager = new LeMediaPlayerManager();
			int result = mediaManager.build(getContext(), LeVideoViewBuilder.Type.RTSPLIVE);
			if (result == 1) {
				// APP_ID must parse as an integer, otherwise parseInt throws NumberFormatException
				// out of openVideo.
				mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));

				// Only the decode type depends on the device check; both branches set the same
				// push type.
				if(WhiteListUtil.isSupportHardEncodeAndDecode(getContext())){
					mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.HARD);
					mediaManager.setPushEncodeType(com.ixdeto.sdk.player.util.Constants.PushEncodeType.RTSP2RTMP);
				}else{
					mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.SOFT);
					mediaManager.setPushEncodeType(com.ixdeto.sdk.player.util.Constants.PushEncodeType.RTSP2RTMP);
				}

				mediaManager.setCmdHeader(new CmdHeader(getContext(), SPManager.getTimeCost(getContext(), "programDetail") ) );
				
				// Report data come from the bundle key programId, the device id, the video type
				// and the app version name.
				mediaManager.getReportInfo().setProgramId(mBundle.getString("programId"));
				mediaManager.getReportInfo().setUserId(CoreUtils.getUdid(getContext()));
				mediaManager.getReportInfo().setVideoType(mVideoType);
				mediaManager.getReportInfo().setVer(Utils.getVersionName(getContext()));
				
				// Registered before playVideo, because the prepared listener is what calls
				// start().
				initPlayerListener();
				
				// For example, a view paused at 42000 has mPlayedDuring 42000, so reopening shows
				// the loading image even with useDefaultAnim false.
				if (mPlayedDuring > 0) {
					showLoading(true, true);
				} else {
					showLoading(true, useDefaultAnim);
				}
				
				mediaManager.setSurface(new Surface(mSurfaceTexture));
				
				// Read back through getStartTimeMills as the moment playback was requested.
				startTimeMills = System.currentTimeMillis();
				mediaManager.playVideo(mBundle);
				if (onRecorderOpenCallback != null) {
					onRecorderOpenCallback.recorderOpenCallback(true);
				}
			}
		}
	}
	
	public long getStartTimeMills() {
		return startTimeMills;
	}
	
	/**
	 * Runs only from openVideo on the manager it has just built, so mediaManager is non-null while
	 * the listeners are being set.
	 */
	private void initPlayerListener() {
		mediaManager.setOnLiveInfoListener(new OnLiveInfoListener() {
			
			@Override
			public void callback(LiveInfo liveInfo, String sourceData) {
				if (outLiveInfoListener != null) {
					outLiveInfoListener.callback(liveInfo, sourceData);
					DebugLog.log("LePlayer", "liveInfo:" + liveInfo + "----sourceData:" + sourceData);
				}
			}
		});
		
		
		// Playback starts here, not in openVideo; the caller's prepared listener runs after start.
		mediaManager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "OnPreparedListener");
				mediaManager.start();
				if (outPreparedListener != null) {
					outPreparedListener.callBack();
				}
				
			}
		});
		
		mediaManager.setOnFirstFrameListener(new LeVideoView.OnFirstFrameListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnFirstFrameListener");
				if (mediaManager != null) {
					mediaManager.setVolume(currentVolum);
				}
			}
		});
		
		// The first picture ends the loading phase: it stores the player version, clears the
		// pending timeout, hides the loading view, tells the caller, tries a cover grab and
		// reapplies the shared volume.
		mediaManager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnFirstPicListener");
				soVersion = mediaManager.getPlayerVersion();
				if(mIsChange){
					mContainer.setVisibility(View.VISIBLE);
					mIsChange = false;
				}
				DebugLog.log("LePlayer", "seekTo:" + mPlayedDuring);
				removePlayTimeout();
				hideLoading();
				if (outFirstPicListener != null) {
					outFirstPicListener.callBack();
				}
				
				if(onCoverBitmapCallback != null){
					// The frame is converted on the UI thread and handed back through the handler
					handler.post(new Runnable() {
						@Override
						public void run() {							
							Bitmap coverBitmap = getCoverBitmap();
							// A null bitmap sends no message, so a failed grab never reaches
							// onCoverBitmapCallback.
							if (coverBitmap != null) {
								Message msg = handler.obtainMessage();
								msg.what = GET_COVER_SUCCESS;
								msg.obj = coverBitmap;
								handler.sendMessage(msg);
							}
						}
					});
				}
				if (mediaManager != null) {
					mediaManager.setVolume(currentVolum);
				}
			}
		});
		
		mediaManager.setOnSeekCompleteListener(new LeVideoView.OnSeekCompleteListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "OnSeekCompleteListener");
				// Removing before posting keeps a single polling chain, and the runnable then
				// reposts itself every 999 ms.
				mHandler.removeCallbacks(videoStateRunnable);
				mHandler.postDelayed(videoStateRunnable, 999);
				hideLoading();
			}
		});
		
		mediaManager.setOnVideoSizeChangedListener(new LeVideoView.OnVideoSizeChangedListener() {
			@Override
			public void callBack(int[] wh) {
				DebugLog.log("LePlayer", "LiveView:OnVideoSizeChangedListener,videoWidth=" + wh[0]
						+ ",videoHeight=" + wh[1]);
				if (mContainer != null) {
					if (mediaManager != null) {
						
						resetLayoutParams2(wh[0], wh[1]);
					}
				}
				
			}
		});
		
		// On error the view cancels the timeout, shows the loading view, stops polling, queues the
		// error toast, releases the player and then forwards the error.
		mediaManager.setOnErrorListener(new LeVideoView.OnErrorListener() {
			@Override
			public void callBack(String errMsg, int errCode) {
				DebugLog.log("LePlayer", "LiveView:OnErrorListener,errMsg=" + errMsg + ",errCode=" + errCode);
				removePlayTimeout();
				showLoading(false, true);
				mHandler.removeCallbacks(videoStateRunnable);
				// hasMessages keeps a burst of errors down to one queued toast message.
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
				// Polling pauses while buffering so no progress is reported during the stall.
				mHandler.removeCallbacks(videoStateRunnable);
				showLoading(true, true);
			}
		});
		
		mediaManager.setOnBufferingEndListener(new LeVideoView.OnBufferingEndListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnBufferingEndListener");
				mHandler.removeCallbacks(videoStateRunnable);
				// A 1 ms delay makes progress reporting resume almost at once after buffering
				// ends.
				mHandler.postDelayed(videoStateRunnable, 1);
				hideLoading();
			}
		});
		
		mediaManager.setOnCompletionListener(new LeVideoView.OnCompletionListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "LiveView:OnCompletionListener");
				hideLoading();
				mHandler.removeCallbacks(videoStateRunnable);
				if (outCompletionListener != null) {
					outCompletionListener.callBack();
				}
			}
		});
		
		mediaManager.setPushEventListener(new LeVideoView.OnPushEventListener() {

			@Override
			public void callback(int event, Object data) {
				if (onPushEventListener != null) {
					onPushEventListener.callback(event, data);
				}
			}
		});
	}
	
	
	/**
	 * Fetches the current frame as YUV data from the player and converts it to a bitmap.
	 * A positive result from the first call is the required buffer size.
	 */
	public Bitmap getCoverBitmap() {
		Bitmap bitmap = null;
		int lenth_hard = 1280 * 720 * 3/2;
		int size = lenth_hard;
		// These start at 1280 by 720 and are replaced by picParams after a successful request.
		height = 720;
		 width = 1280;
		if(size >= 0){
			// The first request is a probe with an empty buffer; a positive result is the size
			// that reAllowSize allocates for a second request.
			buffer = new byte[0];
			picParams = new int[2];
			if (mediaManager != null) {
				int result1 = mediaManager.getSummaryPicYUV(buffer, buffer.length, picParams);
				
				DebugLog.log("getCoverBitmap", "result1:" + result1 + "size:" + size + "buffer.length:" + buffer.length);
			 if(GET_YUV_SUCCESS == result1) {
					try {
						 width = picParams[0];
						 height = picParams[1];
						 DebugLog.log("getCoverBitmap", "picParams[0]:" + picParams[0] + "picParams[1]:" + picParams[1]);
						// If the buffer length is not width*height*3/2, the conversion returns
						// null, decodeNV21 then throws, and the catch leaves bitmap null.
						buffer = yuv420spToYuv420p(buffer, width, height);
						int [] mbit = new int[width * height];
						decodeNV21(mbit, buffer, width, height);
						bitmap = Bitmap.createBitmap(mbit,0,width,width,height,Bitmap.Config.ARGB_8888);
					} catch (Exception e) {
						DebugLog.log("getCoverBitmap", "Error:" + e.getMessage());
					}
					
					DebugLog.log("LePlayer", "buffer.length:" + buffer.length);
				} else if(result1 < GET_YUV_SUCCESS) {
					return bitmap;
				}else if(result1 > GET_YUV_SUCCESS){
					bitmap = reAllowSize( result1);
				}
			}
		}
		return bitmap;
	}
	
	  /**
	   * Copies the w*h luma bytes, then interleaves the two quarter-size chroma planes, taking
	   * each pair from the plane at w*h*5/4 first and from the plane at w*h second. Returns null
	   * on null input or a length other than w*h*3/2.
	   */
	  private byte[] yuv420spToYuv420p(byte[] yuvDate, int w, int h) {
	        byte[] yuv420p = null;
	        int mPHeigh = w * h;
	        if (yuvDate != null && yuvDate.length == mPHeigh * 3 / 2) {
	        	yuv420p = new byte[yuvDate.length];
	            for (int i = 0; i < mPHeigh; i++) {
	            	yuv420p[i] = yuvDate[i];
	            }
	            // Example with w=4, h=2: mPHeigh=8 and length 12, so i=0 writes out[8]=src[10] and
	            // out[9]=src[8], and i=2 writes out[10]=src[11] and out[11]=src[9].
	            for (int i = 0; i < mPHeigh / 2; i += 2) {
	            	yuv420p[mPHeigh + i] = yuvDate[mPHeigh * 5 / 4 + i / 2];
	            	yuv420p[mPHeigh + i + 1] = yuvDate[i / 2 + mPHeigh];
	            }
	            return yuv420p;
	        }
	        return yuv420p;
	    }
	
		//YUV转为RGB格式
		 public void decodeNV21 (int [] dst, byte [] data, int width, int height) {
			    int frameSize = width * height;
			    for (int j = 0, yp = 0; j < height; j++) {
			        // Two luma rows share one chroma row: for j=2 and j=3 uvp starts at
			        // frameSize+width.
			        int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			        for (int i = 0; i < width; i++, yp++) {
			            int y = (0xff & ((int) data [yp])) - 16;
			            if (y < 0) y = 0;
			            // Each chroma pair serves two neighbouring pixels, so a new pair is read
			            // only on even columns, first as v and then as u.
			            if ((i & 1) == 0) {
			                v = (0xff & data [uvp++]) - 128;
			                u = (0xff & data [uvp++]) - 128;
			            }
			            int y1192 = 1192 * y;
			            int r = (y1192 + 1634 * v);
			            int g = (y1192 - 833 * v - 400 * u);
			            int b = (y1192 + 2066 * u);
			            // Each channel is clamped to 0..262143, the 18-bit range, so the shifts
			            // below can take the top 8 bits without overflow.
			            r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
			            g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
			            b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);
			            // The shifts pull bits 10 to 17 of each channel into the red, green and
			            // blue bytes, which divides each channel by 1024; alpha is forced opaque.
			            dst [yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			        }
			    }
			}
		
		

		/**
		 * Second and last attempt, with a buffer of exactly the size the first call returned. Any
		 * result other than success yields null, so there is never a third request. picParams is
		 * reused from the allocation in getCoverBitmap.
		 */
		private Bitmap reAllowSize(int result) {
			Bitmap bitmap = null;
			buffer = new byte[result];
			if (mediaManager != null) {
				int result2 = mediaManager.getSummaryPicYUV(buffer, buffer.length, picParams);
				DebugLog.log("LePlayer", "getSummaryPicYUV result2:" + result2);
			    if (GET_YUV_SUCCESS == result2) {
					try {
						 width = picParams[0];
						 height = picParams[1];
						buffer = yuv420spToYuv420p(buffer, width, height);
						DebugLog.log("getCoverBitmap---", "picParams[0]:" + picParams[0] + "picParams[1]:" + picParams[1]);
						int [] mbit = new int[width * height];
						decodeNV21(mbit, buffer, width, height);
						bitmap = Bitmap.createBitmap(mbit,0,width,width,height,Bitmap.Config.ARGB_8888);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(result2 < GET_YUV_SUCCESS) {
					bitmap = null;
				}else if(result2 > GET_YUV_SUCCESS){
					bitmap = null;
				}
			
			}
			return bitmap;
		}
	
	public void setOnRecorderOpenCallback(OnRecorderOpenCallback outCallback) {
		onRecorderOpenCallback = outCallback;
	}
	
	public void setOutLiveInfoListener(OnLiveInfoListener outListener) {
		outLiveInfoListener = outListener;
	}
	
	public void setOutCompletionListener(LeVideoView.OnCompletionListener outListener) {
		outCompletionListener = outListener;
	}
	
	public void setOutFirstPicListener(LeVideoView.OnFirstPicListener outListener) {
		outFirstPicListener = outListener;
	}
	
	public void setOutErrorListener(LeVideoView.OnErrorListener outListener) {
		outErrorListener = outListener;
	}
	
	public void setOnPushEventListener(LeVideoView.OnPushEventListener pushEventListener) {
		onPushEventListener = pushEventListener;
	}
	
	public void setOnCoverBitmapCallback(OnCoverBitmapCallback outListener) {
		onCoverBitmapCallback = outListener;
	}
	
	public void setLoadingBg(String thumbail, String bgBmpScala, String bgBmpFixedSize) {
		mLoadingView.setLoadingBg(thumbail, bgBmpScala, bgBmpFixedSize);
	}
	
	public void setProgressCallback(ProgressCallBack callBack) {
		mProgressCallBack = callBack;
	}
	private long firstTime;
	private long textureTime;
	public void setOutPreparedListener(OutPreparedListener outListener) {
		outPreparedListener = outListener;
	}
	
	/**
	 * The first call always tries to open. Later calls store the new bundle and type, but reopen
	 * only when isComplete is true; otherwise the stored values wait for the next open, such as a
	 * first surface arriving.
	 */
	public void setVideoParameter(Bundle bundle, Constants.VideoType videoType) { //设置播放器参数，为各项播放初始化参数
		firstTime = System.currentTimeMillis();
		mVideoType = videoType;
		mBundle = bundle;
		if (isComplete()) {
			openVideo();
		} else {
			if (!isRun) {
				isRun = true;
				openVideo();
			}
		}
	}

	/**
	 * isPlaying and isComplete compare the manager status with 2 and 5, and seekToVideo branches
	 * on the same two values.
	 */
	public boolean isPlaying() {
		return mediaManager != null && mediaManager.getStatus() == 2;
	}
	
	public boolean isComplete() {
		return mediaManager != null && mediaManager.getStatus() == 5;
	}
	
	public void pauseVideo() {
		if (mediaManager != null) {
			mediaManager.pause();
		}
	}
	
	/**
	 * Only logs the saved position.
	 */
	public void changeNewVideo() {
		DebugLog.log("dbg", "LiveView changeNewVideo mPlayedDuring =" + mPlayedDuring);
	}
	
	/**
	 * Progress polling restarts only for Replay and ReplayLive types.
	 */
	public void startVideo() {
		if (mediaManager != null) {
			mediaManager.start();
			if ((mVideoType == Constants.VideoType.Replay) || (mVideoType == Constants.VideoType.ReplayLive)) {
				mHandler.removeCallbacks(videoStateRunnable);
				mHandler.postDelayed(videoStateRunnable, 999);
			}
		}
	}
	
	/**
	 * The position is read before the release so mPlayedDuring holds the live player's value.
	 * Pending cover messages are dropped so the callback does not fire after destroy. Exceptions
	 * are only logged.
	 */
	public void destroyVideo() {
		try {
			if (mediaManager != null) {
				mPlayedDuring = mediaManager.getPosition();
				DebugLog.log("LePlayer", "LiveView destroyVideo mPlayedDuring =" + mPlayedDuring);
				mediaManager.releasePlayer(true);
				
				mHandler.removeCallbacks(videoStateRunnable);
				
				if (handler.hasMessages(GET_COVER_SUCCESS)) {
					handler.removeMessages(GET_COVER_SUCCESS);
				}
						
			}
		} catch (Exception e) {
			DebugLog.log("LePlayer", "destroyVideo error:" + e.getMessage());
		}
	}
	
	/**
	 * seekTime is multiplied by 1000 before use; for example 30 becomes 30000 for both
	 * mPlayedDuring and seekTo.
	 */
	public void seekToVideo(long seekTime) {
		if (mediaManager != null) {
			mPlayedDuring = seekTime * 1000;
			if (mediaManager.getStatus() == 5) {
				// At status 5 setVideoParameter builds a new manager because isComplete is true,
				// and the seek goes to that new manager. mPlayedDuring keeps the target, so
				// openVideo shows the loading image.
				setVideoParameter(mBundle, mVideoType);
				mediaManager.seekTo(seekTime * 1000, 1);
			} else if (mediaManager.getStatus() == 2) {
				DebugLog.log("dbg", "liveview seekToVideo mPlayedDuring=" + mPlayedDuring);
				mediaManager.seekTo(seekTime * 1000, 1);
				mPlayedDuring = 0;
			} else {
				// At any status other than 2 or 5, the player is started before it seeks.
				mediaManager.start();
				mediaManager.seekTo(seekTime * 1000, 1);
				mPlayedDuring = 0;
			}
			showLoading(true, true);
		}
	}
	
	/**
	 * Always returns -1; no buffer figure is tracked.
	 */
	public long getBufferPercentage() {
		return -1;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		orientationEventListener.enable();
	}
	/**
	 * Reports position and duration to mProgressCallBack and reposts itself every 999 ms. It stops
	 * once there is no callback, no player or the player is complete.
	 */
	private Runnable videoStateRunnable = new Runnable() {
		@Override
		public void run() {
			if (mProgressCallBack != null && mediaManager != null && !isComplete()) {
				mProgressCallBack.callback(true, mediaManager.getPosition(), mediaManager.getDuration());
				mHandler.postDelayed(videoStateRunnable, 999);
			}
		}
	};
	
	public void pause() {
		hidePlayErrorToast();
		if (mediaManager != null) {
			mPlayedDuring = mediaManager.getPosition();
			DebugLog.log("LePlayer", "LiveView pause mPlayedDuring =" + mPlayedDuring);
			mHandler.removeCallbacks(videoStateRunnable);
		}
		removePlayTimeout();
		// handleMessage has no case for PLAY_CANCEL, so this message reaches default.
		handler.sendEmptyMessage(PLAY_CANCEL);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		orientationEventListener.disable();
	}
	/**
	 * Acts only from the Hide state, so repeated calls while shown do not restart the loading
	 * view.
	 */
	public void showLoading(boolean Transparent, boolean showImg) {
		System.out.println("LiveView.showLoading() + " + mLoadingView.getState());
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			mLoadingView.show(Transparent, showImg);
		}
	}

	public void hideLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}
	
	
	/**
	 * Frame size from the latest cover grab. getVideoViewSize uses locals of the same names, not
	 * these fields.
	 */
	int height = -1; 
	int width = -1;

	public static interface OutPreparedListener {
		void callBack();
	}
	public static interface OnRecorderOpenCallback {
		void recorderOpenCallback(boolean isOpen);
	}
	public static interface ProgressCallBack {
		void callback(boolean playing, long current, long total);
	}
	public static interface OnCoverBitmapCallback {
		void bitmapCallback(Bitmap bitmap);
	}

	/**
	 * Set in initView; the status bar height shortens the rotated video in portrait layout.
	 */
	private int mStatusBarHeigh = 0;
	protected int mNavigationBarHeigh = 0;

	/**
	 * Keeps the first non-zero video size a layout method receives; later sizes do not replace it.
	 * switchSize, onConfiguration and the sensor-driven flip all lay out again with these values.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeigh = 0;
	private boolean isReadPlayLog = false;
	private boolean isClearBlockLog = false;

	
	/**
	 * In landscape the rotation comes from the sensor angle: for example 100 gives 90, 260 gives
	 * 270, and 10 keeps mDegree. Setting isSetLand180 stops the orientation listener from applying
	 * the same flip again.
	 */
	protected void resetLayoutParams2(float videoWidth, float videoHeight) {
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			int degress = 0;
			if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
				degress = 90;
				mDegree = 90;
				isSetLand180 = true;
			} else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
				degress = 270;
				mDegree = 270;
				isSetLand180 = true;
			} else {
				degress = mDegree;
			}
			setLandScapeParams(videoWidth, videoHeight, degress);

		} else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			setPortraitParams(videoWidth, videoHeight);
		}
	}
	
	/**
	 * Does nothing until a layout method has stored a video size.
	 */
	public void switchSize(){
		if(mVideoHeigh != 0 && mVideoWidth != 0){
			resetLayoutParams2(mVideoWidth, mVideoHeigh);
		}
	}
	/**
	 * Sizes the loading view to the full area, then sizes and places the TextureView.
	 * Portrait-shaped video is laid out as if turned and rotated by degress; landscape-shaped
	 * video is scaled to cover the area with rotation 0.
	 */
	private void setLandScapeParams(float videoWidth/* x */,
			float videoHeight/* y */, int degress) {
		try {
			if (isSetLayoutParams) {
				return;
			}

			int screenHeight;
			int screenWith;
			RelativeLayout.LayoutParams layoutParams;
			isSetLayoutParams = true;

			// In MATCH mode the navigation bar height is added to the width, so the video can
			// extend under the bar.
			if(mSizeModel == SizeModel.MATCH){
				screenWith = Utils.getScreenWidth(getContext()) + Utils.getNavigationBarHeight(getContext());
				screenHeight = Utils.getScreenHeight(getContext());
			}else{
				screenWith = getVideoViewSize()[0];
				screenHeight = getVideoViewSize()[1];
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWith, screenHeight);

			mLoadingView.setLayoutParams(params);
			mLoadingView.setRotation(0);

			// With no video size only the loading view is resized; the TextureView keeps its old
			// layout.
			if (videoWidth == 0 || videoHeight == 0) {

				return;
			}

			if (mVideoWidth == 0 || mVideoHeigh == 0) {
				mVideoWidth = (int) videoWidth;
				mVideoHeigh = (int) videoHeight;
			}

			float screenScale = (float) screenHeight / (float) screenWith;// 屏幕宽高比例
			float previewScale = videoWidth / videoHeight;

			// Example: a 1920x1080 area and a 720x1280 video give screenScale and previewScale of
			// 0.5625, so the view is 1080x1920. With mv=-420 and mh=0, its 90 or 270 degree
			// rotation fills the area.
			if (previewScale <= 1) {
				int layoutWidth;
				int layoutHeight;
				if (screenScale >= previewScale) {
					layoutWidth = screenHeight;
					layoutHeight = (int) (layoutWidth * videoHeight / videoWidth);
				} else {
					layoutHeight = screenWith;
					layoutWidth = (int) (layoutHeight * videoWidth / videoHeight);
				}

				layoutParams = new RelativeLayout.LayoutParams(0, 0);
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				DebugLog.log("dbg", "LiveView setLandScapeParams  layoutParams.width:" +layoutParams.width + " layoutParams.height:"+
						 layoutParams.height + " screenScale :" + screenScale + " previewScale :"+ previewScale 
						 +" screenHeight"+screenHeight+" screenWith"+screenWith + " degress"+ degress);
				if (screenScale >= previewScale) {
					DebugLog.log("dbg", "LiveView setLandScapeParams  screenScale > previewScale");
					int mv = (int) (-(screenWith - screenHeight) / 2f);
					int mh = -(int) ((layoutWidth - screenHeight) / 2f);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layoutParams.topMargin = mv;
					layoutParams.bottomMargin = mv;
					layoutParams.leftMargin = mh;
					layoutParams.rightMargin = mh;
					
					mContainer.setLayoutParams(layoutParams);	
					mContainer.setRotation(degress);				
				} else {
					DebugLog.log("dbg", "LiveView setLandScapeParams  screenScale < previewScale");
					int mv = (int)(-(screenWith  - screenHeight) / 2f);
					 int  mh = -(int) ((layoutWidth - screenHeight) / 2f);
					 layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					 layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					 layoutParams.topMargin = mv;
					 layoutParams.bottomMargin = mv;
					 layoutParams.leftMargin = mh;
					 layoutParams.rightMargin = mh;
						 
					 mContainer.setLayoutParams(layoutParams);	
					 mContainer.setRotation(degress);	
				}

			} else {
				layoutParams = new RelativeLayout.LayoutParams(0, 0);
				
				int layoutWidth;
				int layoutHeight;
				
				// Cover scaling, for example a 1920x1080 area and a 4:3 video: 1.778 >= 1.333, so
				// the view is 1920x1440 with margins of -180 above and below, which crops top and
				// bottom.
				if (1/screenScale >= previewScale) {
					layoutWidth = screenWith;
					layoutHeight = (int) (layoutWidth / previewScale);
				} else {
					layoutHeight = screenHeight;
					layoutWidth = (int) (layoutHeight * previewScale);
				}

				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				int mh = (int) ((screenWith - layoutWidth) / 2.0f);
				int mv = (int) ((screenHeight - layoutHeight) / 2.0f);
				layoutParams.topMargin = mv;
				layoutParams.bottomMargin = mv;
				layoutParams.leftMargin = mh;
				layoutParams.rightMargin = mh;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				mContainer.setLayoutParams(layoutParams);
				mContainer.setRotation(0);
			}
			printfInfo(mContainer);
		} catch (Exception e) {
			DebugLog.log("LiveView", "setLandScapeParams:" + e.getMessage());
		} finally {
			isSetLayoutParams = false;
		}
	}
	
	/**
	 * 竖屏
	 * 
	 * @param videoWidth
	 * @param videoHeight
	 */
	private void setPortraitParams(float videoWidth/* x */,
			float videoHeight/* y */) {
		// Portrait counterpart of setLandScapeParams: MATCH adds the navigation bar height to the
		// height instead of the width. Portrait-shaped video fills the width unrotated, and
		// landscape-shaped video is turned 90 degrees to run along the screen height.
		try {

			if (isSetLayoutParams) {
				return;
			}

			int screenHeight;
			int screenWith;
			RelativeLayout.LayoutParams layoutParams;
			isSetLayoutParams = true;
			
			if(mSizeModel == SizeModel.MATCH){
				screenWith = Utils.getScreenWidth(getContext());
				screenHeight = Utils.getScreenHeight(getContext()) + Utils.getNavigationBarHeight(getContext());
			}else{
				screenWith = getVideoViewSize()[0];
				screenHeight = getVideoViewSize()[1];
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWith, screenHeight);

			mLoadingView.setLayoutParams(params);
			mLoadingView.setRotation(0);
			if (videoWidth == 0 || videoHeight == 0) {
				return;
			}

			if (mVideoWidth == 0 || mVideoHeigh == 0) {
				mVideoWidth = (int) videoWidth;
				mVideoHeigh = (int) videoHeight;
			}
			mContainer.setRotation(0);

			float screenScale = (float) screenWith / (float) screenHeight;// 屏幕宽高比例
			float previewScale = videoWidth / videoHeight;
			
			// Both branches give the same size: full screen width, with height scaled by the video
			// ratio. Only the margins below differ.
			if (previewScale <= 1) {

				int layoutWidth;
				int layoutHeight;
				if (screenScale > previewScale) {
					layoutWidth = screenWith;
					layoutHeight = (int) (videoHeight * screenWith / videoWidth);

				} else {
					layoutWidth = screenWith;
					layoutHeight = (int) (videoHeight * screenWith / videoWidth);
				}
				layoutParams = new RelativeLayout.LayoutParams(0, 0);
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;

				if (screenScale > previewScale) {

					layoutParams.topMargin = (int) ((screenHeight - layoutHeight) / 2f);
					layoutParams.bottomMargin = (int) ((screenHeight - layoutHeight) / 2f);

					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else {

					layoutParams.leftMargin = (int) ((screenWith - layoutWidth) / 2f);
					layoutParams.rightMargin = (int) ((screenWith - layoutWidth) / 2f);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				mContainer.setLayoutParams(layoutParams);

			} else {

				layoutParams = new RelativeLayout.LayoutParams(0, 0);

				float inverseScale = 1 / previewScale;

				int layoutWidth;
				int layoutHeight;
				
				// Example: a 1080x1920 area and a 1920x1080 video give screenScale and
				// inverseScale of 0.5625, so the view is 1920x1080 with mh=-420, and after the 90
				// degree rotation it spans the full 1080 width.
				if (screenScale >= inverseScale) {
					layoutHeight = screenWith;
					layoutWidth = (int) (layoutHeight * previewScale);
				} else {
					// Otherwise the rotated length is the screen height less the status bar, with
					// the height scaled to keep the ratio.
					layoutWidth = screenHeight - mStatusBarHeigh;
					layoutHeight = (int) (layoutWidth * (videoHeight / videoWidth));
				}

				int mh = (int) ((screenWith - layoutWidth) / 2.0f);
			
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin = 0;
				layoutParams.leftMargin =  mh;
				layoutParams.rightMargin  = mh;
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mContainer.setLayoutParams(layoutParams);
				mContainer.setRotation(90);
			}
			printfInfo(mContainer);
		} catch (Exception e) {
			DebugLog.log("LiveView", "setPortraitParams:" + e.getMessage());
		} finally {
			isSetLayoutParams = false;
		}
	}

	/**
	 * Relays out with the stored video size. Unlike resetLayoutParams2, an angle outside both
	 * ranges gives 0 degrees here rather than mDegree. Portrait clears isSetLand180 so the next
	 * landscape flip is applied.
	 */
	public void onConfiguration(Configuration newConfig) {
		DebugLog.log("dbg", "LiveView onConfiguration:" + newConfig.orientation + " mOrientation: " + mCurrentOrientation);
		// 2 and 1 are the values of Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT.
		if (newConfig.orientation == 2) {
			int degrees = 0;
			if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
				degrees = 90;
				mDegree = 90;
				isSetLand180 = true;
			}

			else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
				degrees = 270;
				mDegree = 270;
				isSetLand180 = true;
			} 
				
			setLandScapeParams(mVideoWidth, mVideoHeigh, degrees);
		} else if (newConfig.orientation == 1) {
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
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		super.getChildDrawingOrder(childCount, i);
		return super.getChildDrawingOrder(childCount, i);
	}
	
	/**
	 * Flips the landscape rotation when the device turns upside down without a configuration
	 * change. mOrientation holds the angle of the last applied flip, and isSetLand180 blocks a
	 * repeat until the angle moves more than 90 degrees from it.
	 */
	private OrientationEventListener orientationEventListener = new OrientationEventListener(
			getContext()) {
		@Override
		public void onOrientationChanged(int orientation) {
			mCurrentOrientation = orientation;
			
			// Example: a flip at 100 stores mOrientation=100; a later 260 differs by 160, which
			// clears the flag, and 260 then applies 270.
			if (Math.abs(mOrientation - orientation) > 90) {
				isSetLand180 = false;
			}
			
			if ((getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				// 左翻转到右翻转
				if (orientation > 44 && orientation < 134 && !isSetLand180) {
						setLand180Degree(90);
						isSetLand180 = true;
						mOrientation = orientation;
				}
			}
			
			//右翻转回左翻转
			if ((getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				if (orientation > 224 && orientation < 324 && !isSetLand180) {
					setLand180Degree(270);
					isSetLand180 = true;
					mOrientation = orientation;
				}
			}

		}
	};
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the view. The cover grab is posted here, and error toasts and bitmaps are delivered through
	 * it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_OVERLOAD:					
				showPlayErrorToast(PLAY_OVERLOAD);
				break;
			case PLAY_ERROR:
				showPlayErrorToast(PLAY_ERROR);
				break;
			case GET_COVER_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				DebugLog.log("LePlayer", "getCoverBitmap():" + bitmap);
				if (onCoverBitmapCallback != null) {
					onCoverBitmapCallback.bitmapCallback(bitmap);
					
				}
				// Drops any further queued bitmaps so only one callback fires per batch.
				if (handler.hasMessages(GET_COVER_SUCCESS)) {
					handler.removeMessages(GET_COVER_SUCCESS);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Removes any toast already shown, then shows play_forbidden for PLAY_OVERLOAD and play_error
	 * for everything else.
	 */
	private void showPlayErrorToast(int type) {
		hidePlayErrorToast();
		String error;
		if (type == PLAY_OVERLOAD) {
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
		// Any exception from removing the toast is swallowed.
		try {
			NoWifiSlideToastHelper.removeView();
		} catch (Exception e) {
		}
		
	}
	
	private void removePlayTimeout() {
		if (handler.hasMessages(PLAY_TIMEOUT)) {
			handler.removeMessages(PLAY_TIMEOUT);
		}
	}
	
	/**
	 * isSetLand180 and mOrientation are shared between the orientation listener,
	 * resetLayoutParams2 and onConfiguration.
	 */
	private boolean isSetLand180 = false;
	private int mOrientation = 0;
	/**
	 * Relays out the stored video size in landscape with the given rotation.
	 */
	private void  setLand180Degree(int degrees){
		DebugLog.log("dbg", "LiveView setLand180Degree");
		setLandScapeParams(mVideoWidth, mVideoHeigh, degrees);
	}
	
	void printfInfo(View tv){
		String info = "";
		
		// The cast requires MarginLayoutParams; the layout methods give mContainer
		// RelativeLayout.LayoutParams, which qualify.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		
		info += " mt" + lp.topMargin + " mb" + lp.bottomMargin;
		info += " ml" + lp.leftMargin + " mr" + lp.rightMargin;
		
		info += " \n width" + lp.width + "heigh" + lp.height;
		
		DebugLog.log("dbg", "LiveView printfInfo " + info);
	}
	
	/**
	 * MATCH lays the video out over the whole screen, and SMALL over a fixed density-scaled box
	 * from getVideoViewSize.
	 */
	public static enum SizeModel{
		SMALL,MATCH
	}
	
	private SizeModel mSizeModel = SizeModel.MATCH;
	
	/**
	 * Needs an open player, because mediaManager is used without a null check. SMALL mutes; MATCH
	 * sets volume from the music stream, for example 7 of 15 gives about 0.467. currentVolum is
	 * left unchanged.
	 */
	public void setSizeModel(SizeModel sizeModel){
		mSizeModel = sizeModel;

		if(mSizeModel == SizeModel.SMALL){
			mediaManager.setVolume(0);
		}else{
			AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mediaManager.setVolume((float) volum / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
	}
	
	public SizeModel  getSizeModel(){
		return mSizeModel;
	}
	
	/**
	 * MATCH returns the screen size without the navigation bar. SMALL uses densityDpi/120 in
	 * integer division, with a minimum of 1: 480 dpi gives 4 and 396 by 600, while 320 dpi gives 2
	 * and 198 by 300. Landscape swaps the two values.
	 */
	private int[] getVideoViewSize(){
		int[] mVideoViewSize = new int[2];
		if(mSizeModel == SizeModel.MATCH){
			mVideoViewSize[0] = Utils.getScreenWidth(getContext());
			mVideoViewSize[1] = Utils.getScreenHeight(getContext());
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			float ratio = 1.f;
			float d_dip = getResources().getDisplayMetrics().densityDpi/120;
			if(d_dip<1.0){
				ratio = 1.0f;
			}else{
				ratio = d_dip;
			}
			DebugLog.log("dbg", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);						
			int width = (int)(99*ratio);
			int height = (int)(150*ratio);
			mVideoViewSize[0] = height;
			mVideoViewSize[1] = width;
		}else{
			float ratio = 1.f;
			float d_dip = getResources().getDisplayMetrics().densityDpi/120;
			if(d_dip<1.0){
				ratio = 1.0f;
			}else{
				ratio = d_dip;
			}
			DebugLog.log("dbg", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);						
			int width = (int)(99*ratio);
			int height = (int)(150*ratio);
			mVideoViewSize[0] = width;
			mVideoViewSize[1] = height;
		}
		
		
		return mVideoViewSize;
	}
}
