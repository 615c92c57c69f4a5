/*
 * Records microphone audio as 44.1 kHz stereo 16-bit PCM on a background thread and hands each
 * chunk to the attached live pusher. startPolling raises the volatile flag and starts a new thread
 * that runs the shared RecorderTask. The task builds the AudioRecord, reads 2048-byte chunks while
 * the flag holds, and finally calls stop. stopPolling clears the flag and also calls stop, so both
 * threads may reach the recorder. stop is synchronized and nulls the field, so whichever call
 * comes second finds nothing to release.
 */
package com.ixdeto.sdk.pushstream.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.live.IPushStreamLive;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LeHaiAudio implements IAudioBuffer{
	
	public static final String			TAG  			= "LeHaiAudio";
	
	private AudioRecord					audio_recorder;
	
	/**
	 * Volatile so that the loop on the recording thread sees the write made by stopPolling.
	 */
	public volatile boolean				is_recording 	= false;
	
	/**
	 * One task instance is reused by every thread that startPolling starts, so buffer_size is
	 * shared among them.
	 */
	public RecorderTask					recorderTask 	= new RecorderTask();
	
	private OnPushStreamCallbackListener																	listener		= null;
	private  IPushStreamLive pushStreamLive;

	@Override
	public void setPushStreamLive(IPushStreamLive pushStreamLive) {
		this.pushStreamLive=pushStreamLive;
	}

	@Override
	public void setRecordListener(OnPushStreamCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void startPolling() {
		DebugLog.log(TAG, "--->>startPolling");
		is_recording = true;
		// Starts a new thread on each call; the task reads is_recording to know when to end.
		new Thread(recorderTask).start();
	}

	@Override
	public void stopPolling() {
		DebugLog.log(TAG, "--->>stopPolling");
		is_recording=false;
		DebugLog.log(TAG, "--->>stopPolling:is_recording:" + is_recording);
		stop();
	}

	private synchronized void stop() {
		DebugLog.log(TAG, "--->>RecorderStopTask");
		if (audio_recorder != null) {
			try {
				audio_recorder.stop();
			} catch (Exception localException) {
				localException.printStackTrace();
			} finally {
				// Released and nulled even if stop throws, so a repeated stop is a no-op.
				audio_recorder.release();
				audio_recorder = null;
			}
		}
	}

	/**
	 * RecorderTask run.
	 */
	private class RecorderTask implements Runnable {

		/**
		 * Base size in bytes; the recorder is given twice this value.
		 */
		public int	buffer_size;

		/**
		 * Instantiates a new recorder task.
		 */
		public RecorderTask() {
		}

		/**
		 * Initializes the audio recorder.
		 */
		private void init() {
			DebugLog.log("PushStreamCrash", "3333333333state:"+Constants.getState());
			if (audio_recorder != null) {
				audio_recorder.stop();
				audio_recorder.release();
			}
			int min_buffer_size = AudioRecord.getMinBufferSize(
					44100,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			DebugLog.log(TAG, "min_buffer_size = " + min_buffer_size);

			// 44032 is 43 x 1024. If the device minimum is larger, it is rounded up past the next
			// multiple of 1024 and doubled: a minimum of 50000 gives (48 + 1) x 1024 x 2 = 100352.
			buffer_size = 44032;
			if (buffer_size < min_buffer_size) {
				buffer_size = ((min_buffer_size / 1024) + 1) * 1024 * 2;
			}

			try {
				// The internal buffer is buffer_size * 2, which is 88064 bytes by default.
				audio_recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC,
						44100,
						AudioFormat.CHANNEL_IN_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, buffer_size * 2);

				DebugLog.log(TAG, "init ok!\n");
			} catch (IllegalArgumentException localIllegalArgumentException) {
				localIllegalArgumentException.printStackTrace();

				DebugLog.log(TAG, "--- 初始化audio record失败");

				if (audio_recorder != null) {
					audio_recorder.release();
				}
				System.gc();
			}
		} // end init().

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			DebugLog.log(TAG, "--->>RecorderTask");

			init(); // 初始化录音
			DebugLog.log("PushStreamCrash", "444444444444state:"+Constants.getState());
			// A recorder that failed to build or to initialize is never started, and run still
			// falls through to stop.
			if (audio_recorder != null
					&& audio_recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				try {
					DebugLog.log("PushStreamCrash", "55555555555555state:"+Constants.getState());
					audio_recorder.startRecording();
					while (is_recording) {
						if (audio_recorder != null) {
							try {
								// Each pass allocates a new direct buffer and a new array, so a
								// chunk already handed on is never overwritten by a later read.
								ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2048)
										.order(ByteOrder.nativeOrder());
								byteBuffer.position(0);
								// k is the byte count read, at most 2048. It can be a negative
								// error code, and it is passed on unchanged as the length. The
								// samples are copied out: a direct buffer need not have an array.
								int k = audio_recorder.read(byteBuffer, 2048);
								byte[] samples = new byte[Math.max(k, 0)];
								byteBuffer.position(0);
								byteBuffer.get(samples);
								if (pushStreamLive != null) {
									pushStreamLive.dealeAudio(samples, k);
								} // end if.
							} catch (Exception e) {
								DebugLog.log(TAG, "--->>audio_recorder.read fault" + e.toString());
								e.printStackTrace();
							} // end try...catch.
						}
					} // end while.
				} catch (IllegalStateException localIllegalStateException) {
					localIllegalStateException.printStackTrace();
				}
			} else {
				DebugLog.log(TAG, "audio record start recording failed");
			}
			// Reached when the flag is cleared or startup failed, and releases the recorder from
			// this thread.
			stop();
		} // end run().
	} // end class RecorderTask.




}
