/*
 * Java side of a native recorder and stream pusher. Native methods set the video and audio
 * options, take raw or encoded video frames and audio samples, and open and close the push to a
 * URL. The static block loads four native libraries when the class is first initialized, so a
 * missing library raises UnsatisfiedLinkError at that point. postNativeError logs every event and
 * forwards the listed event states to the Handler given to setHandler, as message 810. mPushUrl is
 * only stored.
 */
package com.letv.whatslive.jni;

import android.os.Handler;

import com.ixdeto.sdk.pushstream.util.DebugLog;

public class LetvRecorderJNI {
	
	private static final String TAG = "LetvRecorderJNI";

    /**
     * While this is null, native events are only logged and are not forwarded.
     */
    private Handler mHandler;
    private String mPushUrl;
    
    static {
		System.loadLibrary("fdk-aac");
		System.loadLibrary("ffmpeg_neon");
		System.loadLibrary("recorder");
		System.loadLibrary("transmitter");
	}

	public native void setup();
	public native void setup2(MediaInfo info);
	public native int supplyVideoFrame(byte[] data,long pts,long timeStamp);
	public native int supplyEncodedVideoFrame(byte[] data,long pts,long timeStamp,int flag);
	public native int supplyAudioSamples(byte[] data,long pts,long timeStamp);
	public native int open(String descUrl,Boolean notNeedWriteHead,int outFps,int rate);
	public native int close();
	public native void release();
	public native int setVideoOptions(int width, int height, int bitRate, long frameRate);  
	public native int setAudioOptions(int audioBitRate, int audioSampleRate, long audioBitsPreSampel, long audioChannels);
	public native void setVideoRotateAngle(int angle);
	public native void setVideoCacheDuration(int time);
	public native int setPushStreamTimeout(int time);
	public native ReportInfo getReportInfo(ReportInfo info);
	public native int getCurrentMaxRwTime();

    // Called from native code; forwards known error codes to the handler as message 810
    public void postNativeError(String descUrl, int event_state, int event_code) {
    	DebugLog.log(TAG, "Received native event : " + descUrl + " parent code : " + event_state + " child_code : " + event_code);
        // Both case groups do the same thing; event states that are not listed are only logged.
        switch (event_state) {
            case 101:
            case 102:
            case 105:
            case 106:
            case 111:
                if (mHandler != null) {
                    // The array layout is {event_code, event_state}, so the handler reads the
                    // child code at index 0 and the parent state at index 1.
                    final int msgData[] = new int[2];
                    msgData[0] = event_code;
                    msgData[1] = event_state;
                    // obtainMessage with an object sets the message's what and obj, and
                    // sendToTarget queues the message on the handler's thread.
                    mHandler.obtainMessage(810, msgData).sendToTarget();
                }
                break;
            case 103:
            case 104:
            case 107:
            case 108:
            case 109:
            case 110:
                if (mHandler != null) {
                    final int msgData[] = new int[2];
                    msgData[0] = event_code;
                    msgData[1] = event_state;
                    mHandler.obtainMessage(810, msgData).sendToTarget();
                }
                break;
        }
    }
    
    /**
     * Can be set at any time; the events that follow use the new handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    public void setPushUrl(String pushUrl) {
        mPushUrl = pushUrl;
    }
}
