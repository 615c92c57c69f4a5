/*
 * Shared settings for the streaming code: fixed audio and video encode parameters, handler message
 * codes and preference keys, plus a few mutable statics. The capture-size fields change through
 * setVideoSize and setResolution and are read elsewhere, as AvcEncoder does once when it is built.
 * mState holds one process-wide stream state whose writes go through setState, which lets nothing
 * but STOPED replace CANCEL.
 */
package com.ixdeto.sdk.pushstream.util;

public class Constants {
	public static final int AUDIO_ENCODE_BITRATE = 64 * 1024;
	public static final int SAMPLE_RATE = 44100;
	public static final int SAMPLES_PER_FRAME = 1024;
	/**
	 * 43 frames of SAMPLES_PER_FRAME samples make 44032 samples, just under one second at
	 * SAMPLE_RATE (44100 / 1024 is about 43.07).
	 */
	public static final int FRAMES_PER_BUFFER = 43;
	public static final int DOUBLE_CHANNEL_COUNT = 2;
	public static final int SINGLE_CHANNEL_COUNT = 1;
	public static final String SPECIAL_PHONE_CONFIG_KEY = "recorder-special";

	// 水平镜像
	public static final int FLIP_HORIZONTALLY = 0; 
	// 垂直镜像
	public static final int FLIP_VERTICALLY = 1;
	// 顺时针90度旋转
	public static final int ROTATE90 = 2; 
	// 顺时针270度旋转
	public static final int ROTATE270 = 3;
	public static final int MIN_FRAME_RATE = 15; 
	public static final int MAX_FRAME_RATE = 25;
	public static final int DEFAULT_ROCATE_ANGLE = 90;

	// 视频码率350Kbps
	public static final int VIDEO_ENCODE_BITRATE = 350 * 1024;

	public static final int DAJIANG_VIDEO_WIDTH = 720;
	public static final int DAJIANG_VIDEO_HEIGHT = 1280;

	public enum EncodeType{
	    softEncode,
	    hardEncode
    }

    public enum ResolutionType{
	    P480,
        P720
    }
	/**
	 * Mutable defaults, software encoding at 480p until changed.
	 */
	public static EncodeType type = EncodeType.softEncode;
	public static ResolutionType resolutionType = ResolutionType.P480;

	/**
	 * Exactly three quarters of the DAJIANG video size: 540 = 720 * 3/4 and 960 = 1280 * 3/4.
	 */
	public static final int DAJIANG_CROP_WIDTH = 540;
	public static final int DAJIANG_CROP_HEIGHT = 960;
	// 乐海与大疆区别字段
	public static final int LIVE_MODE_LEHAI = 1;
	public static final int LIVE_MODE_DAJIANG = 2;
	
	// 音视频数据超时时间
	public static final int NO_AV_TIMEOUT = 25;
	// 无关键帧超时时间
	public static final int NO_KEYFRAME_TIMEOUT = 18;

	public static final int TIMER_TASK_RATE = 60 * 1000;// 60s
	
	public static int PUSH_STREAM_TIMEOUT = 35000000;
	
	/**
	 * 开启推流成功
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_START_SUCCESS = 800;
	/**
	 * 开启推流失败
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_START_FAILED = 802;
	
	/**
	 * 关闭推流成功
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_STOP_SUCCESS = 804;
	/**
	 * 关闭推流失败
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_STOP_FAILED = 803;
	/**
	 * 打开推流地址失败
	 */
	public static final int HANDLER_MSG_OPEN_PUSH_URL_FAILED = 801;
	
	/**
	 * 开启预览成功
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_PREVIEW_SUCCESS = 805;
	/**
	 *开启预览失败
	 */
	public static final int HANDLER_MSG_PUSH_STREAM_PREVIEW_FAILED = 806;
	
	/**
	 *关闭预览成功
	 */
	public static final int HANDLER_MSG_STOP_PREVIEW_SUCCESS = 807;
	/**
	 *关闭预览失败
	 */
	public static final int HANDLER_MSG_STOP_PREVIEW_FAILED = 808;
	/**
	 *没有摄像头权限失败
	 */
	public static final int HANDLER_MSG_NO_CAMERA_PERMISSION = 809;
       /**
       *重连推流
        */
    public static final int HANDLER_MSG_JNI_REPUSH_STREAM = 810;
    /**
     *停止推流
     */
    public static final int HANDLER_MSG_JNI_STOP_PUSH_STREAM = 811;
    /**
     * 上次推流成功参数
     */
    public static final String PREFERENCE_PUSH_STREAM_KEY = "pushStreamContext";
    /**
     * 上次推流成功参数
     */
    public static final String PREFERENCE_PUSH_STREAM_PARAMETER_IN_KEY = "pushStreamParameterIn";

    /**
     * 不支持前置摄像头
     */
    public static final int NOT_SURPPORT_FRONT_CAMERA = 400;

    /**
     * 支持前置摄像头
     */
    public static final int SURPPORT_FRONT_CAMERA = 200;

    /**
     * 摄像头的宽度
     */
    public static int CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
    /**
     * 摄像头的高
     */
    public static int CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
    /**
     * 硬编码时的高
     */
    public static int CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;

    public enum AudioSampleFormat {
        AudioSampleFormatU8,
        AudioSampleFormatS16,
        AudioSampleFormatS32,
        AudioSampleFormatFLT,
        AudioSampleFormatDBL,

        AudioSampleFormatMax
    }

    public enum VideoFrameFormat {
        VideoFrameFormatYUV420P,
        VideoFrameFormatYUV420V,
        VideoFrameFormatYUV420F,
        VideoFrameFormatNV12,
        VideoFrameFormatNV21,
        VideoFrameFormatRGB24,
        VideoFrameFormatBGR24,
        VideoFrameFormatARGB,
        VideoFrameFormatRGBA,
        VideoFrameFormatABGR,
        VideoFrameFormatBGRA,
        VideoFrameFormatRGB565LE,
        VideoFrameFormatRGB565BE,
        VideoFrameFormatBGR565LE,
        VideoFrameFormatBGR565BE,

        VideoFrameFormatMax
    }

    public enum State {
        UNINIT, INIT, PREPAREING, STARTED, CANCEL, STOPED
    }

    /**
     * Being volatile lets the unsynchronized is* checks see the latest value written by setState.
     */
    private static volatile State mState = State.UNINIT;

    public static boolean isInit() {
        return mState == State.INIT;
    }

    public static boolean isPreparing() {
        return mState == State.PREPAREING;
    }

    public static boolean isStarted() {
        return mState == State.STARTED;
    }

    public static boolean isCancel() {
        return mState == State.CANCEL;
    }

    /**
     * The parameter shadows the field, so the field is written through the class name. Once the
     * state is CANCEL, only STOPED is accepted: from CANCEL, setState(STARTED) is ignored,
     * setState(STOPED) applies, and after that any state may follow again. From every other state
     * any transition is taken, including back to UNINIT.
     */
    public static synchronized void setState(State mState) {
        if (!Constants.isCancel() || (mState == State.STOPED)) {
            Constants.mState = mState;
        }
    }

    public static boolean isStoped() {
        return mState == State.STOPED;
    }

    public static synchronized State getState() {
        return mState;
    }

    /**
     * 设置摄像头采集宽 高
     * @param width
     * @param height
     */
    public static synchronized void setVideoSize(int width,int height){
        // Leaves CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD and resolutionType unchanged, and a later
        // setResolution overwrites both sizes set here.
        CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = width;
        CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = height;
    }

    /**
     * 设置分辨率
     * @param resolution 分辨率 720/480
     */
    public static void setResolution(ResolutionType resolution){
        // Every value other than P720, null included, gets the 480p sizes, yet resolutionType
        // keeps exactly what was passed. Unlike setVideoSize this method is not synchronized.
        resolutionType = resolution;
        if(resolution == ResolutionType.P720){
            CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 1280;
            CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 720;
            // For 720p the hard-encode height equals the preview height, while 480p uses 360
            // instead of 480.
            CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 720;
        }
        else{
            CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
            CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
            CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;
        }
    }
}
