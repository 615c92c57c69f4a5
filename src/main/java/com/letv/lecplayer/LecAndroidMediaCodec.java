/*
 * Wraps an Android MediaCodec video decoder for a caller that pushes one encoded frame at a time
 * and gets back the timestamps of decoded frames. The caller creates the codec, can set a surface,
 * configures it with SPS/PPS and a size, starts it, then calls decode repeatedly. flush resets the
 * timestamp and end-of-stream state, and stop releases the codec. Each decode call queues at most
 * one input buffer and drains at most one output buffer to the surface. A static counter shared by
 * all instances limits how many decoders can be configured at once on one device model.
 */
package com.letv.lecplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ixdeto.sdk.player.util.DebugLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("NewApi")
public class LecAndroidMediaCodec {
	private static final String TAG = "LecAndroidMediaCodec";
	/**
	 * Status flags are distinct bits, so one decode call can OR several together, e.g. RETRY_INPUT
	 * and GOT_PIC give 9.
	 */
	private static final int GOT_PIC = 1;
	private static final int FORMAT_CHANGED = 2;
	private static final int EOS = 4;
	private static final int RETRY_INPUT = 8;
	private static final int DECODER_ERROR = 16;
	/**
	 * Dequeue timeout in microseconds, so each dequeue waits up to 10 ms.
	 */
	private static final int TIMW_OUT_US = 10000;

	/**
	 * Static, so the cap and the live count cover every instance in the process; 0 means no cap.
	 */
	private static int maxCount = 0;
	private static int count = 0;
	private Surface surface;
	private MediaCodec decoder;
	// FIXME can't use other type now
	private String type = MediaFormat.MIMETYPE_VIDEO_AVC;

	private ByteBuffer[] inputBuffers = null;
	private ByteBuffer[] outputBuffers = null;

	private MediaFormat format = null;
	/**
	 * Timestamps are rebased against first_pts before queueing and shifted back on output.
	 */
	private long presentationTime = -1;
	private long first_pts = -1;
	// FIXME need a semaphore here? for surfaceview we don't need to use
	// semaphore
	boolean isEOS = false;
	/**
	 * Rebuilt from 0 on every decode call.
	 */
	private int status = 0;
	private int height = 0;
	private int width = 0;
	private Boolean canFlush = false;

	/**
	 * Any failure from createDecoderByType, including a checked exception, reaches the caller
	 * unwrapped through rethrow.
	 */
	public void createMediaCodec() {
		try {
			decoder = MediaCodec.createDecoderByType(type);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void createMediaCodec(Surface s) {
		try {
			surface = s;
			decoder = MediaCodec.createDecoderByType(type);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void setSurface(Surface s) {
		surface = s;
	}
	private synchronized static void addCount(){
		count++;
	}
	private synchronized static void decCount(){
		count--;
	}

	// FIXME sps/pps should be without 0x00000001
	public int configMediaCodec(String t, byte[] sps, byte[] pps, int w, int h) {
		if (decoder == null)
			return -1;
		else {
			DebugLog.log(TAG, "model is " + android.os.Build.MODEL);
			// The cap is set only on one device model and only once, since maxCount stays nonzero
			// after that.
			if (maxCount == 0 && android.os.Build.MODEL.equals("Letv X50 Air")) {
				maxCount = 2;
			}
			// At the cap, the call is refused before counting, so count is unchanged.
			// Counted before configure, so a failed configure still holds a slot until stop().
			synchronized (LecAndroidMediaCodec.class) {
				if (maxCount > 0 && count >= maxCount) {
					return -1;
				}
				addCount();
			}
			// t is the MIME type used for the format; the decoder itself was created from the type
			// field.
			MediaFormat mf = MediaFormat.createVideoFormat(t, w, h);

			// Codec data is added only when both SPS and PPS are given; with either one null the
			// format carries only type and size.
			if (sps != null && pps != null) {
				byte[] zero = { 0, 0, 0, 1 };

				// Each parameter set gets a 4-byte 0,0,0,1 start code in front, so a 10-byte SPS
				// becomes 14 bytes.
				byte[] sps_temp = new byte[sps.length + 4];
				byte[] pps_temp = new byte[pps.length + 4];
				System.arraycopy(zero, 0, sps_temp, 0, 4);
				System.arraycopy(sps, 0, sps_temp, 4, sps.length);

				System.arraycopy(zero, 0, pps_temp, 0, 4);
				System.arraycopy(pps, 0, pps_temp, 4, pps.length);		
				DebugLog.log(TAG, "sps:" + Arrays.toString(sps_temp));
				DebugLog.log(TAG, "pps:" + Arrays.toString(pps_temp));

				ByteBuffer spsb = ByteBuffer.wrap(sps_temp);
				ByteBuffer ppsb = ByteBuffer.wrap(pps_temp);

				// csd-0 and csd-1 are the MediaFormat keys for codec-specific data, here the SPS
				// and the PPS.
				mf.setByteBuffer("csd-0", spsb);
				mf.setByteBuffer("csd-1", ppsb);

			}

			DebugLog.log(TAG, "currentSurface:" + surface);
			try {
				// A null surface configures the decoder without a render target.
				decoder.configure(mf, surface, null, 0);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.logErr(TAG, "failed to set surface ret:" + e.getMessage());
				return -1;
			}
			decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}

		return 0;
	}

	/**
	 * Must follow a successful configMediaCodec; returns -1 when there is no decoder, when start
	 * throws, or when either buffer array is missing.
	 */
	public int start() {
		if (decoder == null) {
			DebugLog.logErr(TAG, "no decoder created");
			return -1;
		} else {
			DebugLog.log(TAG, "decoder start");
			try {
				decoder.start();
				inputBuffers = decoder.getInputBuffers();
				outputBuffers = decoder.getOutputBuffers();
			} catch (Exception e) {
				e.printStackTrace();
				// getInputBuffers will throw exception after stop()/release()
				DebugLog.logErr(TAG, "start error\n");
				return -1;
			}

			if (inputBuffers == null || outputBuffers == null) {
				DebugLog.logErr(TAG, "Can't get buffers");
				return -1;
			}

			// Clears the state from any earlier run, so the next decode takes its pts as the new
			// base.
			first_pts = -1;
			isEOS = false;
			return 0;
		}
	}

	/**
	 * data null sends end of stream; ignore nonzero drops the decoded frame instead of rendering
	 * it. Returns the frame's original pts when a picture came out, else 0.
	 */
	public long decode(byte[] data, long pts, int ignore) {
		status = 0;
		long ret = 0;

		boolean get_pic = false;

		// The first pts seen, or any smaller one later, becomes the base.
		if (first_pts == -1) {
			first_pts = pts;
		}
		if (pts < first_pts) {
			first_pts = pts;
		}

		try {
			// After end of stream has been queued, no more input is sent until start or flush
			// clears isEOS, but output is still drained.
			if (!isEOS) {
				int inIndex = decoder.dequeueInputBuffer(TIMW_OUT_US);

				if (inIndex >= 0) {
					if (data == null) {
						// An empty buffer with the end-of-stream flag tells the codec no more
						// input follows.
						decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						isEOS = true;
					} else {
						ByteBuffer buffer = inputBuffers[inIndex];

						buffer.clear();
						buffer.put(data);
						// Example: base 90000 and pts 90040 queue at 40; the output 40 is returned
						// as 40 + 90000 = 90040.
						presentationTime = pts - first_pts;
						decoder.queueInputBuffer(inIndex, 0, data.length, presentationTime, 0);
					}
				} else {
					DebugLog.log(TAG, "dequeueInputBuffer timeout");
					status = status | RETRY_INPUT;
				}
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int outIndex = decoder.dequeueOutputBuffer(info, TIMW_OUT_US);

			switch (outIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
				DebugLog.log(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
				decoder.getOutputBuffers();
				break;
			}
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				try {
					format = decoder.getOutputFormat();
				} catch (Exception e) {
					DebugLog.log(TAG, "couldn't get output format");
				}
				DebugLog.log(TAG, "New format " + format);
				height = format.getInteger(MediaFormat.KEY_HEIGHT);
				width = format.getInteger(MediaFormat.KEY_WIDTH);
				status = status | FORMAT_CHANGED;
				canFlush = true;
				// Returns early, so the end-of-stream check below is skipped on this call.
				return 0;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				DebugLog.log(TAG, "dequeueOutputBuffer timed out!");
				break;
			default:
				if (outIndex < 0) {
					DebugLog.logErr(TAG, "dequeueOutputBuffer error!" +outIndex);
				} else {
					canFlush = true;

					// releaseOutputBuffer with false frees the buffer without drawing it.
					boolean doRender = (ignore == 0);

					if (surface != null && surface.isValid()) {
						decoder.releaseOutputBuffer(outIndex, doRender);
					} else {
						DebugLog.logErr(TAG, "render failed");				
						decoder.releaseOutputBuffer(outIndex, doRender);		
					}
					get_pic = true;
					break;
				}
			}

			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				DebugLog.log(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
				ret = 0;
				status = status | EOS;
			} else if (get_pic) {
				status = status | GOT_PIC;
				if (first_pts != -1)
					ret = info.presentationTimeUs + first_pts;
				else
					ret = info.presentationTimeUs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// dequeueInput/OutputBuffer() will throw exception if codec is not
			// in the executing state, eg after release()
			status = status | DECODER_ERROR;
			ret = 0;
		}

		return ret;
	}

	@SuppressLint("Assert")
	public void flush() {
		try {
			if (decoder != null) {
				// The assert is evaluated only when assertions are enabled at run time.
				assert canFlush == true : "decoder Can't be flush now";
				decoder.flush();
			}
			// Resetting the base means the next decode after a flush rebases timestamps from its
			// own pts.
			first_pts = -1;
			isEOS = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slot is given back only if the decoder existed and release succeeded.
	 */
	public void stop() {
		DebugLog.log(TAG, "decoder stop");
		try {
			if (decoder != null) {
				DebugLog.log(TAG, "decoder stop");
				try {
					// A failing stop is swallowed so release is still attempted.
					decoder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				DebugLog.log(TAG, "release");
				decoder.release();
				DebugLog.log(TAG, "release out");
				// With decoder null, later configMediaCodec and start calls return -1.
				decoder = null;
				surface = null;
				decCount();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
