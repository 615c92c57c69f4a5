/*
 * A RelativeLayout that plays a live RTMP stream into a TextureView through LeMediaPlayerManager,
 * then sizes and rotates that view to fit the screen orientation and size model. Playback starts
 * only once two things exist: a SurfaceTexture, reported by the texture listener, and a Bundle,
 * passed to setVideoPath. Either may come first, and whichever arrives second triggers openVideo.
 * Player callbacks record the stream size and send it through setVideoLayout, which picks the
 * landscape or portrait sizing routine. The shared uiFlag decides whether the buttons show,
 * whether the orientation listener runs, and whether onResume and onPause touch the player. The
 * host must forward its lifecycle calls and configuration changes.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.player.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.WhiteListUtil;

/**
 * Live video box with close and switch buttons; clicks are reported through OnLiveViewSubCallback,
 * and layout depends on mSizeModel plus the last sensor orientation.
 */
public class LiveViewSub extends RelativeLayout implements View.OnClickListener {
    /**
     * Default frame size; setVideoLayout uses these swapped, as 360 wide by 640 tall, when the
     * stream size is still zero.
     */
    private static final float mWidth = 640f;
    private static final float mHeight = 360f;
    /**
     * Stream size in pixels, filled by the size-changed callback or by the first layout pass that
     * sees a non-zero size; the getters report 0 while no player exists.
     */
    private int mVideoWidth = 0;
    private int mVideoHeigh = 0;
    private TextureView mPlayView;
    private int mStatusBarHeigh;
    private View mCloseImageView;
    private View mChangeImageView;
    private TextView blackBg;
    /**
     * Last screen box handed to setVideoLayout; in UIFLAG_START_LIVE mode later size callbacks lay
     * out against this box again.
     */
    private float videoScreenWidth, videoScreenHeight;
    private SizeModel mSizeModel = SizeModel.SMALL;
    private static final String UIFLAG_VIEW_LIVE = "videoLive";
    private static final String UIFLAG_START_LIVE = "startLive";
    private String uiFlag = UIFLAG_START_LIVE;
    private LeMediaPlayerManager mediaManager;
    /**
     * Sensor reading at which the listener last applied a 90 or 270 rotation; later readings are
     * compared to it to detect a large turn.
     */
    private int mOrientation = 0;
    /**
     * Latch that stops the orientation listener from re-applying the same landscape rotation on
     * every sensor event; onConfiguration and setVideoLayout also set or clear it.
     */
    private boolean isSetLand180 = false;
    private SurfaceTexture mSurfaceTextureSub;
    private Bundle mBundle;
    private OnLiveViewSubCallback onLiveViewSubCallback;
    /**
     * True while a player has been built and told to play; it blocks openVideo from rebuilding
     * until release, an error or surface loss clears it.
     */
    private boolean isOpenVideo;
    /**
     * Rotates the view when the device turns over in landscape. It ignores portrait, and it fires
     * at most once until the reading moves more than 90 degrees from the last applied one.
     */
    private OrientationEventListener orientationEventListener = new OrientationEventListener(
            getContext()) {

        @Override
        public void onOrientationChanged(int orientation) {
            DebugLog.log("lhq", "LiveView OrientationEventListener orientation" + orientation);
            mCurrentOrientation = orientation;
            // Example: rotation last applied at 100 and a new reading of 210 gives a gap of 110,
            // so the latch clears and a reading of 260 can then apply 270.
            if (Math.abs(mOrientation - orientation) > 90) {
                isSetLand180 = false;
            }
            // Readings 45 to 133 in landscape map to a 90-degree view rotation; 225 to 323 map to
            // 270 below.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (orientation > 44 && orientation < 134) && !isSetLand180) {
                setLand180Degree(90);
                isSetLand180 = true;
                mOrientation = orientation;
            }
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (orientation > 224 && orientation < 324) && !isSetLand180) {
                setLand180Degree(270);
                isSetLand180 = true;
                mOrientation = orientation;
            }
        }
    };
    private TextView mDesciptionTextView;
    private int mDegree = 0;
    private boolean isSmallWindow = false;
    /**
     * Latest orientation in degrees, written both by the sensor listener and by the argument of
     * setVideoLayout.
     */
    private int mCurrentOrientation;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerSub;

    public LiveViewSub(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewSub(Context context) {
        super(context);
        initView();
    }

    public void setUIFlag(String uiFlag) {
        this.uiFlag = uiFlag;
    }

    public void setOnLiveViewSubCallback(OnLiveViewSubCallback callback) {
        this.onLiveViewSubCallback = callback;
    }

    public int getVideoWidth() {
        if (mediaManager == null) {
            return 0;
        }
        return mVideoWidth;
    }

    public int getVideoHeight() {
        if (mediaManager == null) {
            return 0;
        }
        return mVideoHeigh;
    }

    /**
     * Runs inside the constructors, after field initializers, so uiFlag still holds
     * UIFLAG_START_LIVE here; a later setUIFlag affects only checks made afterwards.
     */
    private void initView() {
        setChildrenDrawingOrderEnabled(true);
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_liveviewsub, this, true);
        mPlayView = (TextureView) rootView.findViewById(R.id.subliveview_playerview);
        rootView.findViewById(R.id.subliveview_close_img).setOnClickListener(this);
        rootView.findViewById(R.id.subliveview_switch_img).setOnClickListener(this);

        mCloseImageView = rootView.findViewById(R.id.subliveview_close);
        mCloseImageView.setOnClickListener(this);
        // The context is cast to Activity, so this view must be created with an Activity context
        // or the cast throws.
        mStatusBarHeigh = Utils.getStatusHeight((Activity) getContext());
        mDesciptionTextView = (TextView) rootView.findViewById(R.id.subliveview_description);
        blackBg = (TextView) rootView.findViewById(R.id.biack_bg);
        mChangeImageView = findViewById(R.id.subliveview_switch);
        mChangeImageView.setOnClickListener(this);
        if (!UIFLAG_START_LIVE.equals(uiFlag)) {
            mCloseImageView.setVisibility(View.GONE);
            mChangeImageView.setVisibility(View.GONE);
        }

        // The texture listener is what starts and stops playback when the view's surface comes and
        // goes; the other two callbacks only refresh the stored texture.
        mSurfaceTextureListenerSub = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                mSurfaceTextureSub = surfaceTexture;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
                mSurfaceTextureSub = surfaceTexture;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

                DebugLog.log("LePlayer", "LiveViewSub onSurfaceTextureDestroyed");
                // Releases with false here, unlike destroyVideo, and clears isOpenVideo so the
                // next onSurfaceTextureAvailable opens the stream again.
                if (mediaManager != null) {
                    mediaManager.releasePlayer(false);
                }
                isOpenVideo = false;
                mSurfaceTextureSub = null;
                // Returning true lets the TextureView release the SurfaceTexture itself, which is
                // why the stored reference is dropped.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
                DebugLog.log("LePlayer", "LiveViewSub onSurfaceTextureAvailable openVideo");
                mSurfaceTextureSub = surfaceTexture;
                // Does nothing yet if setVideoPath has not supplied a Bundle; setVideoPath then
                // opens the stream.
                openVideo();
            }
        };

        mPlayView.setSurfaceTextureListener(mSurfaceTextureListenerSub);

        initCloseView();
        mDesciptionTextView.setVisibility(View.GONE);
        // With the default flag at construction this does not enable the listener;
        // onAttachedToWindow handles the other modes.
        if (UIFLAG_VIEW_LIVE.equals(uiFlag)) {
            orientationEventListener.enable();
        }
    }


    private void initCloseView() {
        if (UIFLAG_START_LIVE.equals(uiFlag)) {
            mCloseImageView.setVisibility(View.VISIBLE);
        } else {
            mCloseImageView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, and turning off clickability stops an
     * invisible button from taking taps.
     */
    public void hideCloseView() {
        if (mCloseImageView != null) {
            mCloseImageView.setVisibility(View.INVISIBLE);
            mCloseImageView.setClickable(false);
        }
    }

    public void showCloseView() {
        if (mCloseImageView != null) {
            mCloseImageView.setVisibility(View.VISIBLE);
            mCloseImageView.setClickable(true);
        }
    }


    public void hideChangeImageView() {
        if (mChangeImageView != null) {
            mChangeImageView.setVisibility(View.INVISIBLE);
            mChangeImageView.setClickable(false);
        }
    }

    public void showChangeImageView() {
        if (mChangeImageView != null) {
            mChangeImageView.setVisibility(View.VISIBLE);
            mChangeImageView.setClickable(true);
        }
    }


    /**
     * Stores the stream description and plays at once if the surface is ready. While a stream is
     * open (isOpenVideo true), a new Bundle is only stored, and it is played on the next open
     * after a release.
     */
    public void setVideoPath(Bundle bundle) {
        mBundle = bundle;
        openVideo();
    }

    public void onStart() {

    }

    /**
     * Enables sensor tracking only in modes other than UIFLAG_START_LIVE, paired with the disable
     * in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!UIFLAG_START_LIVE.equals(uiFlag)) {
            orientationEventListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!UIFLAG_START_LIVE.equals(uiFlag)) {
            orientationEventListener.disable();
        }
    }

    /**
     * Resumes the existing player only outside UIFLAG_START_LIVE, mirroring onPause; in that mode
     * the host must drive playback itself.
     */
    public void onResume() {
        if (!UIFLAG_START_LIVE.equals(uiFlag) && mediaManager != null) {
            mediaManager.start();
        }
    }

    public void onPause() {
        if (!UIFLAG_START_LIVE.equals(uiFlag)) {
            pauseVideo();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyVideo();
    }

    public void pauseVideo() {
        if (mediaManager != null) {
            mediaManager.pause();
        }
    }

    /**
     * Clears isOpenVideo first so a later openVideo can rebuild, and shows the black cover so the
     * last frame stays hidden until the next stream's first picture. The manager reference is
     * kept; openVideo releases the old instance again before it builds a new one. Exceptions are
     * swallowed.
     */
    public void destroyVideo() {
        try {
            DebugLog.log("LePlayer", "LiveViewSub destroyVideo");
            isOpenVideo = false;
            if (mediaManager != null) {
                blackBg.setVisibility(View.VISIBLE);
                mediaManager.releasePlayer(true);
            }
        } catch (Exception e) {
        }
    }

    private void openVideo() {
        DebugLog.log("LePlayer", "LiveViewSub openVideo:mSurfaceTexture=" + mSurfaceTextureSub + ",isOpenVideo=" + isOpenVideo);
        // All three conditions are needed: a surface to draw on, a Bundle naming the stream, and
        // no stream already open.
        if (mSurfaceTextureSub != null && mBundle != null && !isOpenVideo) {
            if (mediaManager != null) {
                DebugLog.log("LePlayer", "LiveViewSub:releasePlayer");
                mediaManager.releasePlayer(false);
                mediaManager = null;
            }
            // A fresh manager is built for every open, so listeners and report info never carry
            // over from an earlier stream.
            mediaManager = new LeMediaPlayerManager();

            // Only a build result of 1 sets up and plays. Any other result leaves isOpenVideo
            // false, so a later setVideoPath or surface event can try again.
            int building = mediaManager.build(getContext(), LeVideoViewBuilder.Type.RTMP);

            if (building == 1) {
                // Integer.parseInt throws NumberFormatException if the configured app id is not
                // numeric.
                mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));
                // Picks hardware or software coding from a per-device support check.
                if (WhiteListUtil.isSupportHardEncodeAndDecode(getContext())) {
                    mediaManager.setEncodeType(Constants.EncodeType.HARD);
                } else {
                    mediaManager.setEncodeType(Constants.EncodeType.SOFT);
                }
                // Header and report fields are set before playVideo so that reports for this
                // stream carry the program id, the user id (when someone is logged in), the type
                // and the app version.
                mediaManager.setCmdHeader(new CmdHeader(getContext(), SPManager.getTimeCost(getContext(), "programDetail")));
                mediaManager.getReportInfo().setProgramId(mBundle.getString("programId"));
                if (LoginUtil.getLoginUserInfo(getContext()) != null) {
                    mediaManager.getReportInfo().setUserId(LoginUtil.getLoginUserInfo(getContext()).getUid());
                }
                mediaManager.getReportInfo().setVideoType(com.ixdeto.sdk.player.manager.util.Constants.VideoType.Live);
                mediaManager.getReportInfo().setVer(Utils.getVersionName(getContext()));
                // Listeners are attached before the surface is set and playback is requested, so
                // callbacks fired during playVideo reach them.
                initPlayerListener();
                mediaManager.setSurface(new Surface(mSurfaceTextureSub));
                if (mBundle != null) {
                    DebugLog.log("LePlayer", "LiveViewSub:mBundle=" + mBundle);
                    mediaManager.playVideo(mBundle);
                }
                isOpenVideo = true;
            }
        }
    }

    /**
     * Wires player events to the UI. Prepared starts playback, the first picture removes the black
     * cover, size changes re-run layout, and buffering and errors show or hide the tip text.
     */
    private void initPlayerListener() {
        mediaManager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
            @Override
            public void callBack() {
                mediaManager.start();
            }
        });
        mediaManager.setOnFirstFrameListener(new LeVideoView.OnFirstFrameListener() {
            @Override
            public void callBack() {
            }
        });
        // The black cover shown by destroyVideo or stopAndReleaseSub is removed only here, once
        // real pixels exist.
        mediaManager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
            @Override
            public void callBack() {
                DebugLog.log("LePlayer", "LiveViewSub:OnFirstPicListener");
                blackBg.setVisibility(View.GONE);
                hideLoading();
            }
        });
        // size holds width at index 0 and height at index 1. In UIFLAG_START_LIVE mode the layout
        // reuses the host's last screen box; other modes use the resource-based box from
        // getVideoViewSize.
        mediaManager.setOnVideoSizeChangedListener(new LeVideoView.OnVideoSizeChangedListener() {
            @Override
            public void callBack(int[] size) {
                hideLoading();
                if (mPlayView != null && mediaManager != null) {
                    mVideoWidth = size[0];
                    mVideoHeigh = size[1];
                    if (UIFLAG_START_LIVE.equals(uiFlag)) {
                        setVideoLayout(videoScreenWidth, videoScreenHeight, size[0], size[1], isSmallWindow, mCurrentOrientation);
                    } else {
                        setVideoLayout(getVideoViewSize()[0], getVideoViewSize()[1], size[0], size[1], isSmallWindow, mCurrentOrientation);
                    }
                }
            }
        });
        // Shows the connecting tip, fully releases the player and clears isOpenVideo. No retry is
        // made here; playback resumes only when openVideo runs again, through setVideoPath or a
        // new surface.
        mediaManager.setOnErrorListener(new LeVideoView.OnErrorListener() {
            @Override
            public void callBack(String msg, int code) {
                showLoading(getContext().getResources().getString(R.string.connecting_holdon), 0);
                mediaManager.releasePlayer(true);
                isOpenVideo = false;
            }
        });
        mediaManager.setOnBlockListener(new LeVideoView.OnBlockListener() {
            @Override
            public void onBlock() {

            }
        });
        // Buffering start and end toggle the same connecting tip used for errors.
        mediaManager.setOnBufferingStartListener(new LeVideoView.OnBufferingStartListener() {
            @Override
            public void callBack() {
                showLoading(getContext().getResources().getString(R.string.connecting_holdon), 0);
            }
        });
        mediaManager.setOnBufferingEndListener(new LeVideoView.OnBufferingEndListener() {
            @Override
            public void callBack() {
                hideLoading();
            }
        });
        mediaManager.setOnCompletionListener(new LeVideoView.OnCompletionListener() {
            @Override
            public void callBack() {
                hideLoading();
            }
        });
    }

    /**
     * Same release as destroyVideo, with the black cover shown, but isOpenVideo is left as is, so
     * openVideo stays blocked afterwards.
     */
    private void stopAndReleaseSub() {
        DebugLog.log("lhq", "LiveViewSub stopAndReleaseSub mPlayerSub == null?" + (mediaManager == null));
        try {
            if (mediaManager != null) {
                DebugLog.log("lhq", "LiveViewSub stopAndRelease ");
                blackBg.setVisibility(View.VISIBLE);
                mediaManager.releasePlayer(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The host forwards configuration changes here. Landscape defaults to a 270 rotation, and a
     * reading of 46 to 134 picks 90; the latch is set so the sensor listener does not re-apply it.
     * Example: a reading of 80 gives 90. Sizing uses the size model's own screen box, not a passed
     * one.
     */
    public void onConfiguration(Configuration newConfig) {
        DebugLog.log("lhq", "LiveViewSub onConfiguration:" + newConfig.orientation + " mOrientation: " + mCurrentOrientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = 270;
            if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
                orientation = 90;
                isSetLand180 = true;
            } else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
                orientation = 270;
                isSetLand180 = true;
            }
            setLandScapeParams(mVideoWidth, mVideoHeigh, orientation);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitParams(mVideoWidth, mVideoHeigh);
            isSetLand180 = false;
        }
    }

    /**
     * Re-runs landscape sizing with an explicit rotation, reusing the recorded stream size.
     */
    private void setLand180Degree(int degree) {
        DebugLog.log("lhq", "LiveView setLand180Degree");
        setLandScapeParams(mVideoWidth, mVideoHeigh, degree);
    }

    /**
     * Records the box, window mode and orientation for later size callbacks, then sizes for the
     * current configuration. In landscape, a reading outside both ranges (for example 0) leaves
     * rotation at 0 here, unlike onConfiguration's default of 270.
     */
    public void setVideoLayout(float screenWidth, float screenHeight, int videoWidth, int videoHeight, boolean small, int currentOrientation) {
        isSmallWindow = small;
        videoScreenWidth = screenWidth;
        videoScreenHeight = screenHeight;
        mCurrentOrientation = currentOrientation;
        // Example: a zero size becomes 360 by 640, so the view is laid out as a portrait stream
        // until real dimensions arrive.
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = (int) mHeight;
            videoHeight = (int) mWidth;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = 0;
            DebugLog.log("LiveViewSubRotationScreen", "mCurrentOrientation=" + mCurrentOrientation);
            if (mCurrentOrientation > 45 && mCurrentOrientation < 135) {
                orientation = 90;
                isSetLand180 = true;
            } else if (mCurrentOrientation > 225 && mCurrentOrientation < 315) {
                orientation = 270;
                isSetLand180 = true;
            }
            setLandScapeParams(screenWidth, screenHeight, videoWidth, videoHeight, orientation, small);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitParams(screenWidth, screenHeight, videoWidth, videoHeight, small);
            isSetLand180 = false;
        }
    }

    /**
     * Re-lays out for the current mSizeModel once the stream size is known; call it after
     * setSizeModel, which changes only the volume.
     */
    public void switchSize() {
        if (mVideoHeigh != 0 && mVideoWidth != 0) {
            setVideoLayout(getVideoViewSize()[0], getVideoViewSize()[1], mVideoWidth,
                    mVideoHeigh, mSizeModel == SizeModel.SMALL ? true : false,
                    mCurrentOrientation);
        }
    }

    /**
     * Landscape sizing against the size model's box. MATCH uses the full screen, with the
     * navigation bar height added to the width. A portrait stream is laid out tall and then
     * rotated by degress; a landscape stream is fitted unrotated.
     */
    private void setLandScapeParams(float videoWidth, float videoHeight, int degress) {
        DebugLog.log("LiveViewSub", "LiveViewSub setLandScapeParams");
        float screenWith, screenHeight;
        if (mSizeModel == SizeModel.MATCH) {
            screenWith = Utils.getScreenWidth(getContext()) + Utils.getNavigationBarHeight(getContext());
            screenHeight = Utils.getScreenHeight(getContext());
        } else {
            screenWith = getVideoViewSize()[0];
            screenHeight = getVideoViewSize()[1];
        }
        LayoutParams lp = new LayoutParams((int) screenWith, (int) screenHeight);
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Adopts the passed size as the stream size if none has been recorded yet.
        if (mVideoWidth == 0 || mVideoHeigh == 0) {
            mVideoWidth = (int) videoWidth;
            mVideoHeigh = (int) videoHeight;
        }
        // screenScale is height over width here, while previewScale is width over height. This
        // lets a portrait stream, which will be turned sideways, be compared against the box
        // directly.
        float screenScale = screenHeight / screenWith;
        float previewScale = videoWidth / videoHeight;
        if (previewScale <= 1) {
            // 、视频比例小于等于一的，是竖屏。
            int width, height;
            // Example: box 1920 by 1080 and stream 360 by 640 give 0.5625 for both ratios, so
            // width = 1080 and height = 1080 * 640 / 360 = 1920; once rotated, this fills 1920 by
            // 1080.
            if (screenScale >= previewScale) {
                width = (int) screenHeight;
                height = (int) (width * videoHeight / videoWidth);
            } else {
                height = (int) screenWith;
                width = (int) (height * videoWidth / videoHeight);
            }
            LayoutParams rl = new LayoutParams(0, 0);
            rl.width = width;
            rl.height = height;
            DebugLog.log("lhq", "LiveViewsub setLandScapeParams  layoutParams.width:" + rl.width + " layoutParams.height:" + rl.height + " screenScale :" + screenScale + " previewScale :" + previewScale + " screenHeight" + screenHeight + " screenWith" + screenWith + " degress" + degress);
            if (screenScale >= previewScale) {

                DebugLog.log("lhq", "LiveViewsub setLandScapeParams  screenScale > previewScale");
                rl.addRule(ALIGN_PARENT_TOP);
                rl.addRule(CENTER_HORIZONTAL);
                // Negative margins let the unrotated tall box spill past the parent. In the
                // example, top = -(1920 - 1080) / 2 = -420, so the 1920-tall box spans -420 to
                // 1500 and is centred on 540. Rotation about its centre then lands it on the
                // screen.
                int tm = -(int) ((screenWith - screenHeight) / 2);
                int lm = -(int) ((width - screenHeight) / 2);
                DebugLog.log("lhq", "LiveViewsub setLandScapeParams tm = " + tm + " lm =" + lm);
                rl.topMargin = tm;
                rl.bottomMargin = tm;
                rl.leftMargin = lm;
                rl.rightMargin = lm;
                mPlayView.setLayoutParams(rl);
                mPlayView.setRotation(degress);
            } else {
                DebugLog.log("lhq", "LiveViewsub setLandScapeParams  screenScale < previewScale");
                rl.addRule(ALIGN_PARENT_TOP);
                rl.addRule(CENTER_HORIZONTAL);
                int tm = -(int) ((screenWith - screenHeight) / 2);
                int lm = -(int) ((width - screenHeight) / 2);
                DebugLog.log("lhq", "LiveViewsub setLandScapeParams  tm:" + tm + " lm:" + lm);
                rl.topMargin = tm;
                rl.bottomMargin = tm;
                rl.leftMargin = lm;
                rl.rightMargin = lm;
                mPlayView.setLayoutParams(rl);
                mPlayView.setRotation(degress);
            }
        } else {
            // 横屏
            LayoutParams rl = new LayoutParams(0, 0);
            // Example: box 1920 by 1080 with a 1440 by 1080 stream gives a screen ratio of 1.78
            // against a video ratio of 1.33. That takes the else branch: height 1080, width 1440,
            // and 240 pixels of margin on each side.
            float screenScale_turn = 1 / screenScale;
            int width, height;
            if (screenScale_turn >= previewScale) {
                // 1、屏幕比例大于/等于视频比例，放大宽度至充满屏幕宽度。
                width = (int) screenWith;
                height = (int) (width / previewScale);
            } else {
                // 2、屏幕比例小于视频比例，放大高度至充满屏幕高度。
                height = (int) screenHeight;
                width = (int) (height * previewScale);
            }
            rl.width = width;
            rl.height = height;
            int h = (int) ((screenWith - width) / 2);
            int v = (int) ((screenHeight - height) / 2);
            rl.topMargin = v;
            rl.bottomMargin = v;
            rl.leftMargin = h;
            rl.rightMargin = h;
            rl.addRule(ALIGN_PARENT_TOP);
            mPlayView.setLayoutParams(rl);
            mPlayView.setRotation(0);
        }
    }

    /**
     * Portrait sizing against the size model's box. MATCH adds the navigation bar height to the
     * screen height. Rotation is reset first, so a rotation left over from landscape never sticks.
     */
    private void setPortraitParams(float videoWidth, float videoHeight) {
        float screenWith, screenHeight;
        if (mSizeModel == SizeModel.MATCH) {
            screenWith = Utils.getScreenWidth(getContext());
            screenHeight = Utils.getScreenHeight(getContext()) + Utils.getNavigationBarHeight(getContext());
        } else {
            screenWith = getVideoViewSize()[0];
            screenHeight = getVideoViewSize()[1];
        }
        LayoutParams lp = new LayoutParams((int) screenWith, (int) screenHeight);
        if (videoWidth == 0 || videoHeight == 0) {
            Log.e("lhq", "LiveViewsub setPortraitParams videoWidth = " + videoWidth + " videoHeight =" + videoHeight);
            return;
        }
        if (mVideoWidth == 0 || mVideoHeigh == 0) {
            mVideoWidth = (int) videoWidth;
            mVideoHeigh = (int) videoHeight;
        }
        mPlayView.setRotation(0);
        float screenScale = screenWith / screenHeight;
        float previewScale = videoWidth / videoHeight;
        if (previewScale <= 1) {
            // 、视频比例小于等于一的，是竖屏。
            int width, height;
            // Both branches scale to the full box width and differ only in the margins below.
            // Example: box 1080 by 1920 and stream 360 by 640 give a height of 1920 and a
            // horizontal margin x of 0.
            if (screenScale > previewScale) {
                width = (int) screenWith;
                height = (int) (videoHeight * screenWith / videoWidth);
            } else {
                width = (int) screenWith;
                height = (int) (videoHeight * screenWith / videoWidth);
            }
            LayoutParams rl = new LayoutParams(0, 0);
            rl.width = width;
            rl.height = height;
            int y = (int) ((screenHeight - height) / 2);
            int x = (int) ((screenWith - width) / 2);
            // A box relatively wider than the stream centres it vertically with top and bottom
            // margin y; otherwise horizontal margin x and top alignment are used.
            if (screenScale > previewScale) {
                rl.topMargin = y;
                rl.bottomMargin = y;
                rl.leftMargin = 0;
                rl.rightMargin = 0;
                rl.addRule(ALIGN_PARENT_LEFT);
            } else {
                rl.leftMargin = x;
                rl.rightMargin = x;
                rl.topMargin = 0;
                rl.bottomMargin = 0;
                rl.addRule(ALIGN_PARENT_TOP);
            }
            mPlayView.setLayoutParams(rl);
        } else {
            // 横屏
            LayoutParams rl = new LayoutParams(0, 0);
            // A landscape stream is laid out along the screen height and rotated 90 degrees.
            // Example: box 1080 by 1920 with a 1280 by 720 stream gives 0.5625 on both sides, so
            // height = 1080, width = 1920, and the side margins are -420 each, centring the box
            // before it turns.
            float previewScale_turn = 1 / previewScale;
            int width, height;
            if (screenScale >= previewScale_turn) {
                height = (int) screenWith;
                width = (int) (height * previewScale);
            } else {
                // When the box is relatively narrower, the stream length is capped at the box
                // height minus the status bar.
                width = (int) (screenHeight - mStatusBarHeigh);
                height = (int) (width * (videoHeight / videoWidth));
            }
            int h = (int) ((screenWith - width) / 2);
            rl.width = width;
            rl.height = height;
            rl.topMargin = 0;
            rl.bottomMargin = 0;
            rl.leftMargin = h;
            rl.rightMargin = h;
            rl.addRule(CENTER_IN_PARENT);
            mPlayView.setLayoutParams(rl);
            mPlayView.setRotation(90);
        }
    }

    /**
     * Landscape sizing against an explicit box, centred in the parent rather than top-aligned. In
     * the portrait-stream branch, lm feeds the top and bottom margins and tm feeds the side
     * margins.
     */
    private void setLandScapeParams(float screenWidth, float screenHeight, float videoWidth, float videoHeight, int degress, boolean small) {
        DebugLog.log("LiveViewSub", "LiveViewSub setLandScapeParams");
        if (videoWidth == 0 || videoHeight == 0) {
            DebugLog.log("lhq", "LiveViewSub setLandScapeParams videoWidth == 0");
            return;
        }
        float screenScale = screenHeight / screenWidth;
        float previewScale = videoWidth / videoHeight;
        if (previewScale <= 1) {
            // 、视频比例小于等于一的，是竖屏。
            int width, height;
            // Example: box 400 by 300 and stream 360 by 640 give 0.75 against 0.5625, so width 300
            // and height 533, with top and bottom margins of -(400 - 300) / 2 = -50 and side
            // margins of 0, before rotation.
            if (screenScale >= previewScale) {
                width = (int) screenHeight;
                height = (int) (width * videoHeight / videoWidth);
            } else {
                height = (int) screenWidth;
                width = (int) (height * videoWidth / videoHeight);
            }
            LayoutParams rl = new LayoutParams(width, height);
            if (screenScale >= previewScale) {
                int lm = (int) (-(screenWidth - screenHeight) / 2);
                int tm = -(int) ((width - screenHeight) / 2);
                rl.addRule(CENTER_IN_PARENT);
                rl.topMargin = lm;
                rl.bottomMargin = lm;
                rl.leftMargin = tm;
                rl.rightMargin = tm;
            } else {
                rl.addRule(CENTER_IN_PARENT);
                int lm = (int) (-(screenWidth - screenHeight) / 2);
                int tm = -(int) ((width - screenHeight) / 2);
                rl.topMargin = lm;
                rl.bottomMargin = lm;
                rl.leftMargin = tm;
                rl.rightMargin = tm;
            }
            mPlayView.setLayoutParams(rl);
            mPlayView.setRotation(degress);
        } else {
            // Despite its name, this value is the box width over its height, compared against the
            // stream's width over its height.
            float previewScale_turn = 1 / screenScale;

            int width, height;
            if (previewScale_turn >= previewScale) {
                width = (int) screenWidth;
                height = (int) (width / previewScale);
            } else {
                height = (int) screenHeight;
                width = (int) (height * previewScale);
            }
            int h = (int) ((screenWidth - width) / 2);
            int v = (int) ((screenHeight - height) / 2);
            // 横屏
            LayoutParams rl = new LayoutParams(width, height);
            rl.topMargin = v;
            rl.bottomMargin = v;
            rl.leftMargin = h;
            rl.rightMargin = h;
            rl.addRule(CENTER_IN_PARENT);
            mPlayView.setLayoutParams(rl);
            mPlayView.setRotation(0);
        }
    }

    /**
     * Portrait sizing against an explicit box. Here small decides whether the status bar height is
     * taken off when a landscape stream is capped by the box height.
     */
    private void setPortraitParams(float screenWith, float screenHeight, float videoWidth,
                                   float videoHeight, boolean small) {
        if (videoWidth == 0 || videoHeight == 0) {
            DebugLog.log("lhq", "LiveViewSub setPortraitParams videoWidth == 0");
            return;
        }
        mPlayView.setRotation(0);
        float screenScale = screenWith / screenHeight;
        float previewScale = videoWidth / videoHeight;
        if (previewScale <= 1) {
            // 、视频比例小于等于一的，是竖屏。
            int width, height;
            if (screenScale > previewScale) {
                width = (int) screenWith;
                height = (int) (videoHeight * screenWith / videoWidth);
            } else {
                width = (int) screenWith;
                height = (int) (videoHeight * screenWith / videoWidth);
            }
            LayoutParams rl = new LayoutParams(0, 0);
            rl.width = width;
            rl.height = height;
            int y = (int) ((screenHeight - height) / 2);
            int x = (int) ((screenWith - width) / 2);
            if (screenScale > previewScale) {
                rl.topMargin = y;
                rl.bottomMargin = y;
                rl.leftMargin = 0;
                rl.rightMargin = 0;
            } else {
                rl.leftMargin = x;
                rl.rightMargin = x;
                rl.topMargin = 0;
                rl.bottomMargin = 0;
            }
            // Centring in the parent is added in both branches on top of the margins chosen above.
            rl.addRule(CENTER_IN_PARENT);
            mPlayView.setLayoutParams(rl);
        } else {
            // 横屏
            LayoutParams rl = new LayoutParams(0, 0);
            float previewScale_turn = 1 / previewScale;
            int width, height;
            if (screenScale >= previewScale_turn) {
                height = (int) screenWith;
                width = (int) (height * previewScale);
            } else {
                // In the small window the full box height is used; full-size layout leaves room
                // for the status bar.
                if (small) {
                    width = (int) (screenHeight);
                } else {
                    width = (int) (screenHeight - mStatusBarHeigh);
                }
                height = (int) (width * (videoHeight / videoWidth));
            }

            int h = (int) ((screenWith - width) / 2);
            rl.width = width;
            rl.height = height;
            rl.topMargin = 0;
            rl.bottomMargin = 0;
            rl.leftMargin = h;
            rl.rightMargin = h;
            rl.addRule(CENTER_IN_PARENT);
            mPlayView.setLayoutParams(rl);
            mPlayView.setRotation(90);
        }
    }

    public void switchLive() {


    }

    /**
     * 显示文字提示
     *
     * @param text   文字内容
     * @param length 红字长度
     */
    public void showLoading(CharSequence text, int length) {
        // Makes the tip visible if needed. A positive length colours that many leading characters,
        // so length must not exceed the text length or setSpan throws.
        if (mDesciptionTextView != null) {
            if (mDesciptionTextView.getVisibility() != View.VISIBLE) {
                mDesciptionTextView.setVisibility(View.VISIBLE);
            }
            if (length > 0) {
                SpannableStringBuilder styledText = new SpannableStringBuilder(text);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#e05348"));
                styledText.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDesciptionTextView.setText(styledText);
            } else {
                mDesciptionTextView.setText(text);
            }
        }
    }

    /**
     * Skips the call when the tip is already GONE, so repeated buffering-end or first-frame events
     * cost nothing.
     */
    private void hideLoading() {
        if (mDesciptionTextView != null && mDesciptionTextView.getVisibility() != View.GONE) {
            mDesciptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Each button registers both its container and its image, so either id triggers the same
     * callback; nothing happens without a registered callback.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.subliveview_close || view.getId() == R.id.subliveview_close_img) {
            if (onLiveViewSubCallback != null) {
                onLiveViewSubCallback.onSubLiveViewClose();
            }
        } else if (view.getId() == R.id.subliveview_switch || view.getId() == R.id.subliveview_switch_img) {
            if (onLiveViewSubCallback != null) {
                onLiveViewSubCallback.onSubLiveViewSwitch();
            }
        }
    }

    /**
     * Only changes text that is already showing, so it never reveals a hidden tip.
     */
    public void setTipText(CharSequence text) {
        if (mDesciptionTextView != null && mDesciptionTextView.getVisibility() == View.VISIBLE) {
            mDesciptionTextView.setText(text);
        }
    }

    /**
     * Changing the model adjusts only the volume. Example: music volume 5 of a maximum of 15 sets
     * the player volume to about 0.33. Layout is redone only by switchSize or the next size
     * callback.
     */
    public void setSizeModel(SizeModel sizeModel) {
        mSizeModel = sizeModel;
        try {
            if (mediaManager != null) {
                if (sizeModel == SizeModel.SMALL) {
                    // SMALL mutes the stream. Other models pass the current music stream volume,
                    // as a share of its maximum, to the player. Errors are swallowed.
                    mediaManager.setVolume(0.0f);
                } else {
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mediaManager.setVolume((float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                }
            }
        } catch (Exception e) {
        }
    }

    public SizeModel getSizeModel() {
        return mSizeModel;
    }

    /**
     * Returns the box the video is fitted into, width at index 0 and height at index 1. MATCH uses
     * the screen size; otherwise two dimension resources are used, swapped between landscape and
     * portrait so the small window turns with the screen.
     */
    private int[] getVideoViewSize() {
        int[] size = new int[2];
        if (mSizeModel == SizeModel.MATCH) {
            size[0] = Utils.getScreenWidth(getContext());
            size[1] = Utils.getScreenHeight(getContext());
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float f = getResources().getDisplayMetrics().densityDpi / 120;
            if (f < 1) {
                f = 1;
            }
            DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
            int width = (int) (99 * f);
            int height = (int) (150 * f);
            int screenWidth = getResources().getDimensionPixelSize(R.dimen.subliveview_window_heigh);
            int screenHeight = getResources().getDimensionPixelSize(R.dimen.subliveview_window_width);
            size[0] = screenWidth;
            size[1] = screenHeight;
        } else {
            float f = getResources().getDisplayMetrics().densityDpi / 120;
            if (f < 1) {
                f = 1;
            }
            DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
            int width = (int) (99 * f);
            int height = (int) (150 * f);
            int screenWidth = getResources().getDimensionPixelSize(R.dimen.subliveview_window_width);
            int screenHeight = getResources().getDimensionPixelSize(R.dimen.subliveview_window_heigh);
            size[0] = screenWidth;
            size[1] = screenHeight;
        }
        return size;
    }

    /**
     * Selects the fitting box, from the screen size or from resources, and the volume behaviour in
     * setSizeModel.
     */
    public enum SizeModel {
        SMALL, // 小画面
        MATCH, // 充满全屏
    }

    public enum VideoType {
        VIEWER, // 观众
        LIVE_MASTER, // 主播
        LIVE_DEPUTY, // 副主播
    }

    /**
     * Implemented by the host to react to the close and switch buttons; the view itself neither
     * closes nor switches anything.
     */
    public interface OnLiveViewSubCallback {

        public void onSubLiveViewClose();

        public void onSubLiveViewSwitch();
    }
}
