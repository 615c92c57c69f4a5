/*
 * Wraps an Android MediaCodec H.264 encoder, configured and started once in the constructor, that
 * encodes raw 4:2:0 semi-planar frames through offerEncoder. Each call blocks until it can queue
 * one frame but polls for output without waiting, so the returned data may belong to an earlier
 * frame and a null result can simply mean nothing is ready yet. getInstance shares one encoder
 * built on first use; close releases the codec and clears that reference so the next getInstance
 * builds a new one.
 */
package com.ixdeto.sdk.pushstream.util;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class AvcEncoder {
    private MediaCodec mediaCodec;
    private static AvcEncoder encoder = null;

    public static AvcEncoder getInstance() {
        if (encoder == null) {
            encoder = new AvcEncoder();
        }
        return encoder;
    }

    public AvcEncoder() {

        // Any failure here is logged, leaving mediaCodec null or unstarted. offerEncoder then
        // returns null for every frame through its catch.
        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Width is the hard-encode height and height is the preview width, so with the P480
            // defaults the encoder is set up for 360x640 frames; both are read only here, so a
            // later Constants.setResolution needs a new encoder.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD, Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 600 * 1024);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            // The camera's NV21 preview frames are 4:2:0 semi-planar.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // A key frame every 2 seconds, about every 30 frames at 15 fps.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            mediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            Log.e("AvcEncoder", "encoder setup failed", e);
        }

    }

    public void close() {
        // If stop or release throws, the catch skips resetting the shared instance.
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            encoder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object[] offerEncoder(byte[] input) {

        // A null input throws here, outside the try, so it is not turned into a null result.
        Log.i("camera data", "" + input.length);
        byte[] outData;

        int frame_type;
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            Log.i("java enc inputBufferIndex ", "" + inputBufferIndex);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(input);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Timeout 0 returns at once; any negative index, including format or buffer-change
            // notices, makes the call return null.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            Log.i("java enc outputBufferIndex ", "" + outputBufferIndex);
            if (outputBufferIndex < 0) {
                return null;
            }
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);

            frame_type = bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        // Element 0 holds the encoded bytes, element 1 an Integer that is nonzero only for key
        // frames.
        return new Object[]{outData, frame_type};
    }
}
