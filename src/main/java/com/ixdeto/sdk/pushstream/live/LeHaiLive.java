/*
 * Sends camera frames and audio samples to a native recorder that pushes them to a stream URL.
 * Calls need this order: initJNIRecorder creates the recorder if none was injected and sets up
 * video for the current encode type plus audio, then setPushUrl, then startPushStream opens the
 * stream and pushes the stored first frame. After that, dealFrameData and dealeAudio feed data,
 * and stopPushStream closes and releases the recorder. Audio and video timestamps are microseconds
 * measured from one shared recordBeginTime. Every write is also gated by the global cancel, stop
 * and start flags in Constants.
 */
package com.ixdeto.sdk.pushstream.live;

import android.content.Context;
import android.os.Handler;

import com.letv.whatslive.jni.LetvRecorderJNI;
import com.letv.whatslive.jni.MediaInfo;
import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.pushstream.util.AvcEncoder;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.DebugLog;

/**
 * 通过 LetvRecorderJNI 推送音视频数据
 */
public class LeHaiLive implements IPushStreamLive{
	protected final String TAG = "LeHaiLive";
    /**
     * Pushed once through dealFrameData right after open in startPushStream; a null value is
     * ignored there.
     */
    protected byte[] firstFrameData;
    protected int cropTop, cropBottom;
    /**
     * -1 means unset; the first audio sample or video frame sets it, so both tracks count from the
     * same origin.
     */
    private long recordBeginTime = -1;
    private int pushStreamTimeout = Constants.PUSH_STREAM_TIMEOUT;
    protected Context mContext;
    
    //音视频参数
	protected int currentAngle = 90;
	protected boolean isPreviewCallback = false;
    /**
     * 350*1024 = 358400 is passed unchanged to setVideoOptions, so setVideoBitrate only takes
     * effect if it is called before initJNIRecorder.
     */
    private int videoBitrate = 350*1024;
	/**
	 * True only while stopPushStream runs; it blocks startPushStream during teardown and is
	 * cleared in the finally block.
	 */
	private boolean isStoped = false;
	private int mVideoWidth = Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH;
    private int mVideoHeight = Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT;
    
    private LetvRecorderJNI mLetvRecorder;

	public LeHaiLive(Context context){
		this.mContext=context;
	}
    
    /**
     * A recorder injected here makes initJNIRecorder skip creating one and skip setting its
     * handler.
     */
    protected void setLetvRecorder(LetvRecorderJNI mLetvRecorder) {
		this.mLetvRecorder = mLetvRecorder;
	}
    
    @Override
    public void initJNIRecorder(int mVideoWidth,int mVideoHeight,int currentAngle,Handler messageHandler){
    	this.mVideoWidth=mVideoWidth;
    	this.mVideoHeight=mVideoHeight;
		// Sized for 12 bits per pixel, so 640x480 gives 460800 bytes; it is only read in
		// recorderWirter's logging.
		yuvBuffer = new byte[mVideoWidth * mVideoHeight * 3 / 2];
		if(mLetvRecorder == null) {
			DebugLog.log("LeHaiPushSteram", "------------------create JNIRecorder");
			mLetvRecorder = new LetvRecorderJNI();
			mLetvRecorder.setHandler(messageHandler);
		}
		DebugLog.log("LeHaiPushSteram", "------------------init JNIRecorder");
		// The hard path ignores the width and height arguments and uses fixed Constants sizes with
		// NV21 input.
		if(Constants.type == Constants.EncodeType.hardEncode){
			MediaInfo minfo = new MediaInfo();
			minfo.mode = 3;
			minfo.crop_height = Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH;
			minfo.crop_width = Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD;
			// This is the parameter, not the field; the angle passed in is never stored.
			minfo.rocate_angle = currentAngle;
			mLetvRecorder.setup2(minfo);
			// Width and height are given swapped, matching the crop fields above.
			mLetvRecorder.setVideoOptions(Constants.VideoFrameFormat.VideoFrameFormatNV21.ordinal(),Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD, Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH, videoBitrate);
			
		}else if(Constants.type == Constants.EncodeType.softEncode){
			mLetvRecorder.setup();
			DebugLog.log("LePushStream", "mVideoWidth＝" + this.mVideoWidth);
			DebugLog.log("LePushStream", "mVideoHeight＝" + this.mVideoHeight);
			// switchAngle reads the field currentAngle set by setAngle, not the angle argument.
			switchAngle(mVideoWidth,mVideoHeight);
		}
		// Audio gets the same fixed settings under both encode types.
		mLetvRecorder.setAudioOptions(Constants.AudioSampleFormat.AudioSampleFormatS16.ordinal(), 2, 44100, 64*1024);
    	
    }
    private void switchAngle(int mVideoWidth,int mVideoHeight) {
        if(mLetvRecorder == null){
        	return;
        }
		// At 0 and 180 the width and height are passed swapped, so a 640x480 frame gives
		// (480,640). At 90 and 270 they pass as given, (640,480). Any other angle sets rotation 0
		// and calls no setVideoOptions.
		switch (currentAngle){
			case 0:
				mLetvRecorder.setVideoRotateAngle(0);
				mLetvRecorder.setVideoOptions(Constants.VideoFrameFormat.VideoFrameFormatYUV420P.ordinal(),mVideoHeight, mVideoWidth, videoBitrate);
				break;
			case 90:
				mLetvRecorder.setVideoRotateAngle(90);
				mLetvRecorder.setVideoOptions(Constants.VideoFrameFormat.VideoFrameFormatYUV420P.ordinal(),mVideoWidth, mVideoHeight, videoBitrate);
				break;
			case 180:
				mLetvRecorder.setVideoRotateAngle(180);
				mLetvRecorder.setVideoOptions(Constants.VideoFrameFormat.VideoFrameFormatYUV420P.ordinal(),mVideoHeight, mVideoWidth, videoBitrate);
				break;
			case 270:
				mLetvRecorder.setVideoRotateAngle(270);
				mLetvRecorder.setVideoOptions(Constants.VideoFrameFormat.VideoFrameFormatYUV420P.ordinal(),mVideoWidth, mVideoHeight, videoBitrate);
				break;
			default:
				mLetvRecorder.setVideoRotateAngle(0);
				break;
		}
	}
    
    private String pushUrl;
    @Override
    public void setPushUrl(String pushUrl) {
    	DebugLog.log("LeHaiPushSteram", "------------------setPushUrl:" + pushUrl);
        this.pushUrl = pushUrl;
    }
    
    @Override
    public void setPushStreamTimeout(int pushStreamTimeout) {
    	this.pushStreamTimeout = pushStreamTimeout;
    }
    
	@Override
	public boolean startPushStream() throws Exception {
		boolean ret = false;
		try {
			// A stop in progress, a global cancel or stop, or a missing URL returns false without
			// touching the recorder.
			if((!Constants.isCancel() && !Constants.isStoped() && !isStoped) && pushUrl != null){
				DebugLog.log("LeHaiPushSteram", "------------------pushStreamTimeout:" + pushStreamTimeout);
				mLetvRecorder.setPushStreamTimeout(pushStreamTimeout);
				mLetvRecorder.setPushUrl(pushUrl);
				// Only a non-negative open result makes this return true, but the first frame
				// below is still pushed either way.
				if(mLetvRecorder.open(pushUrl, true, 25, 18) >= 0){
					ret = true;
				}
				DebugLog.log("LeHaiLive", "------------------>第一帧数据：" + firstFrameData);
				dealFrameData(firstFrameData);
				// Cleared after the first frame, which dealFrameData marks true whenever a push is
				// started.
				isPreviewCallback = false;
			}
			
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
    
	@Override
	public void stopPushStream() throws Exception {
		try {
				// Set before teardown so a concurrent startPushStream cannot reopen while the
				// recorder is being closed.
				isStoped = true;
				DebugLog.log("LeHaiLive", "stopPushStream()");
				recordEndTime = System.currentTimeMillis();
				DebugLog.log("LeHaiLive", "sourceData:close before0");
				
				if(isPreviewCallback == false){
				}
				DebugLog.log("LeHaiLive", "sourceData:close before1");
				
				if (mLetvRecorder != null) {
					
					DebugLog.log("LePushStream", "release mLetvRecorder");
					// Closed before release, then nulled so later audio, video and report calls
					// see no recorder and skip it.
					mLetvRecorder.close();
					// JNI 资源释放
					mLetvRecorder.release();
					mLetvRecorder = null;
					DebugLog.log("LePushStream", "release ok");
				}
				
				if(Constants.type == Constants.EncodeType.hardEncode){
					AvcEncoder.getInstance().close();
				}
				DebugLog.log("LeHaiLive", "sourceData:close after");
		} catch (Exception e) {
			throw e;
		}finally{
			isStoped = false;
		}
	}
	
    @Override
    public void dealeAudio(byte[] sample,int size) throws Exception {
		// 处理声音数据
		if (sample != null && sample.length !=0) {
			if (Constants.isStarted()) {
				if(mLetvRecorder!=null){
					// Microseconds, from nanoTime divided by 1000.
					if(recordBeginTime < 0){
						recordBeginTime = System.nanoTime() / 1000;
					}
					mLetvRecorder.supplyAudioSamples(sample, size, System.nanoTime() / 1000 - recordBeginTime);
				}
			}
		}

	}
    
    private byte[] lastData;
    private long recordEndTime ;

    @Override
	public void dealFrameData(byte[] data) throws Exception {
    	if(!Constants.isCancel() && !Constants.isStoped() && data != null){
    		// Kept even when not started, so the latest frame is stored before the push begins.
    		lastData = data;
			if (Constants.isStarted()) {
				isPreviewCallback = true;
				try {
					// Errors are swallowed here, so a failed write does not reach the caller even
					// though recorderWirter rethrows it.
					recorderWirter(data);
				} catch (Exception e) {
				}
			}
    	}
	}
   
    byte[] yuvBuffer;
    protected void recorderWirter(byte[] rawData) throws Exception{
    	 	try {
				if((!Constants.isCancel() && !Constants.isStoped()) && rawData != null && rawData.length != 0){
					if(recordBeginTime < 0){
						recordBeginTime = System.nanoTime() / 1000;
					}
					if (Constants.isStarted() && mLetvRecorder!=null) {
																	
						if(Constants.EncodeType.hardEncode == Constants.type){
							// A result holds the H.264 bytes at index 0 and an Integer frame type
							// at index 1; a null result or null bytes means nothing is sent for
							// this frame.
							Object[] frame_info = AvcEncoder.getInstance().offerEncoder(rawData);
                            if (frame_info != null) {
                                byte[] h264 = (byte[]) frame_info[0];
                                int frame_type = (Integer) frame_info[1];
                                if (h264 != null) {
                                    mLetvRecorder.supplyEncodedVideoFrame(h264, h264.length,System.nanoTime() / 1000-recordBeginTime, frame_type);
                                }
                            } 
						} else {																									
							if (rawData != null && mLetvRecorder!= null ) {
								 DebugLog.log("LePushStream","handleYUV start");  
								// The raw frame goes to the recorder as-is, and rotation is left
								// to the angle set by switchAngle.
								mLetvRecorder.supplyVideoFrame(rawData, rawData.length, System.nanoTime() / 1000
																									- recordBeginTime);
								 DebugLog.log("LePushStream","frameData[0]="+rawData[0]);  
								 DebugLog.log("LePushStream","tmp2[0]="+yuvBuffer[0]);  
								 DebugLog.log("LePushStream","handleYUV end");  
							}
						}
					}
				}
			} catch (Exception e) {
				DebugLog.log("LeHaiLive", "异常："+e.getMessage());
				throw e;
			}
    }
    
	@Override
	public void setAngle(int angle) {
		// Only the soft encode path reads this, and only inside initJNIRecorder, so it must be set
		// first.
		currentAngle=angle;
	}

	@Override
	public void setVideoBitrate(int Bitrate) {
		videoBitrate=Bitrate;
	}

	@Override
	public void setFirstPreview(byte[] data){
	}

	@Override
	public ReportInfo getReportInfo(){
		// Without a recorder (before init or after stop) this returns null; otherwise it returns
		// whatever the recorder returns for a new ReportInfo.
		if(mLetvRecorder!=null){
              ReportInfo info = new ReportInfo();
              return  mLetvRecorder.getReportInfo(info);      
		}else{
			return null;
		}
		
	}

}
