/*
 * Cuts a stretch out of a video file by building an ffmpeg stream-copy command and handing it to
 * native code on a background thread. getVideoOfCutting measures the input with MediaPlayer,
 * converts the start and duration strings to seconds, passes duration over total to native code as
 * a scale, checks the window fits, stores the four parameters in fields and starts FFmpegThread,
 * which reads those fields. Native code reports back through postEventFromNative, which only logs.
 */
package com.media;

import android.media.MediaPlayer;

import com.letv.component.player.utils.LogTag;

public class NativeFfmpegCmd {

    private static final String TAG = "NativeFfmpegCmd";
    static {
    	
        try {
			// Runs once, when the class is first initialised, so it comes before any native call;
			// an exception here is printed and not rethrown.
			new NativeLib();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private native int nativeFfmpegCmdInit(Object recoder_ref);
    private native int nativeFfmpegCmdRelease();
    private native int nativeFfmpegCmdSetRunover();
    private native int nativeFliterFun(int cmdnum, String[] cmdline);
    private native int nativeSetScale(double scale);

    private String inputFile;
    private String mStartTime;
    private String mDuration;
    private String outputFile;          //output file 
    private int mDurationTotal;

    private final static int MEDIA_PLAYBACK_COMPLETE = 2;
    private  static final int MEDIA_VIDEO_PERCENT = 6;
    private  static final int MEDIA_VIDEO_ERROR = 100;
    private MediaPlayer mMediaPlayer = null;

    public NativeFfmpegCmd() {
        // Registers this instance with the native side before any other native call; the returned
        // status is ignored.
        nativeFfmpegCmdInit(this);
    }
    
    /**
     * This method is used to get the input parameters.
	 * @param inputFile: video file path
	 * @param mStartTime: start time of the cut, as "hh:mm:ss"
	 * @param mDuration: cutting time length, as "hh:mm:ss"
	 * @param outputFile: The video output file path after clipping
     */
	public void getVideoOfCutting(String inputFile, String mStartTime,
			String mDuration, String outputFile) {
		double totalTimeTemp = this.getDuration(inputFile);
		double startTimeTemp = mStartTime != null ? this.parseTime(mStartTime) : 0;
		double mDurationTemp = mDuration != null ? this.parseTime(mDuration) : 0;
		// Example: cutting 30 seconds from a 120-second file gives a scale of 0.25, which is sent
		// even when a later check rejects the call.
		double scale = mDurationTemp / totalTimeTemp;

		nativeSetScale(scale);
		if (inputFile != null && mStartTime != null && mDuration != null
				&& outputFile != null) {

			// Example: total 120, start 100, duration 30 gives an end of 130, which is past the
			// total, so nothing runs.
			if (startTimeTemp >= totalTimeTemp
					|| (startTimeTemp + mDurationTemp) > totalTimeTemp) {
				LogTag.i(TAG, "The parameter of time  is error!!!");
				return;
			}

			// The thread reads these fields, so they must be set before it starts.
			setParameters(inputFile, mStartTime, mDuration, outputFile);
			FFmpegThread videoCutting = new FFmpegThread();
			videoCutting.start();
		} else {
			LogTag.i(TAG, "The parameter of function  is null!!!");
		}

	}

	/**
	 * Runs the given ffmpeg command line natively.
	 * @param cmdnum
	 * @param cmdline
	 */
    public void setCmdLine(int cmdnum, String[] cmdline) {

		// cmdnum is the argument count, as FFmpegThread passes the array length.
		if (0 < cmdnum && null != cmdline)
			try {
				nativeFliterFun(cmdnum, cmdline);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 else {
			LogTag.i(TAG, "please check  parameter!!!");
		}

    }

    /**
     * Called from native
     */
    private static void postEventFromNative(Object recoder_ref, int what, int arg1, int arg2,
            Object obj) {
        // Only codes 2 and 6 are logged; any other value, such as 100, is ignored.
        switch (what) {
            case MEDIA_PLAYBACK_COMPLETE:
            {
            	LogTag.i(TAG,"Have received MEDIA_PLAYBACK_COMPLETE signal!");
			}
                break;
            case MEDIA_VIDEO_PERCENT:
            {
            	LogTag.i(TAG,"Percent "+arg1);
			}
                break;
        }
    }

	class FFmpegThread extends Thread {
		@Override
		public void run() {
			try { 
				// Splitting on "&&" instead of spaces keeps paths with spaces as single arguments;
				// the copy codecs copy streams without re-encoding.
				String cmdline ="ffmpeg&&-i&&%s&&-ss&&%s&&-vcodec&&copy&&-acodec&&copy&&-scodec&&copy&&"
						+ "-t&&%s&&%s"; 
				String cmd = String.format(cmdline, inputFile, mStartTime,
						mDuration, outputFile);
				String[] mycmd = cmd.split("&&");
				nativeFliterFun(mycmd.length, mycmd);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Get the video time
	 * @param filePath video file path
	 * @return video time, unit is 'sec'
	 */
	public int getDuration(String filePath) {
		if (filePath == null) {
			return -1;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();

		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			return -1;
		}

		// MediaPlayer gives milliseconds; integer division truncates, so 125800 becomes 125
		// seconds.
		mDurationTotal = mMediaPlayer.getDuration();
		mMediaPlayer.release();
		mMediaPlayer = null;
		mDurationTotal/=1000;

		LogTag.i(TAG, "getDuration()=" + mDurationTotal);
		return mDurationTotal;
	}

	public int parseTime(String time) {
		int totalTime = 0;
		int timeBase = 3600;
		String[] argv = time.split(":");
		// Fields are weighted 3600, 60, 1 from the left: "01:02:03" gives 3723, while "02:03" is
		// read as hours and minutes, giving 7380; non-numeric fields throw NumberFormatException.
		for (int i = 0; i < argv.length; i++) {

			totalTime += Integer.valueOf(argv[i]) * timeBase;
			timeBase = (timeBase / 60);

		}
		LogTag.i(TAG, "totalTime=" + totalTime);
		return totalTime;

	}

	// Set the parameters
	public void setParameters(String input, String start, String duration,
			String output) {

		this.inputFile = input;
		this.mStartTime = start;
		this.mDuration = duration;
		this.outputFile = output;

	}

	// Forced termination of the video cutting
	public void forcedTermination() {
		// Asks the native side to stop the command that is running.
		nativeFfmpegCmdSetRunover();
	} 
	// Release the native resources
	public void Release() {
		nativeFfmpegCmdRelease();
	} 

}
