/*
 * Exposes a player implemented in the native library "lecplayer" through Java methods that each
 * forward to one native method. Loading the class loads the library and runs the native setup
 * once. Control goes one way into native code for playback, seeking, recording and preview
 * options. Native results are either returned unchanged or dropped, and event codes come back
 * through postEventFromNative to the registered callback. The only state kept in Java is the
 * callback and two flags set after start and stop.
 */
package com.letv.lecplayer;

import android.view.Surface;

import com.ixdeto.sdk.player.Interface.PlayerCallback;
import com.ixdeto.sdk.player.util.DebugLog;

public class LecPlayer {
	private static final String TAG = "LECPlayer";

	/**
	 * No Java method of this class reads or writes this field.
	 */
	private long mNativeConetxt;
	private PlayerCallback mPlayerCallback;
	/**
	 * Both flags are only ever set to true here and never cleared, so they record that start or
	 * stop was called at least once.
	 */
	private boolean isStop = false;
	private boolean isStart = false;

	private static native void _native_setup();
	private static native void _setLogLevel(int loglevel);
	private native void _release();
	private native int _create();
	private native int _create(LecAndroidMediaCodec mediaCodecDriver);
	private native void _setSurface(Surface surface);
	private native void _seek(long position, int mode);
	private native void _stop();
	private native void _pause();
	private native void _setOpt(String name, String value);
	private static native String _getVersion();
	private native void _setUrl(String url);
	private native int _set_volume(float volume);
	private native int _start();
	private native int _prepare();
	private native long _getCacheDuration();
	private native long _getDuration();
	private native long _getPosition();
	private native int _suspend(int on);
	private native int _getStatus();
	private native void _recorderSetup(int bitmask);
	private native int _recorderOpen(String filename, boolean overwrite, int time_length_seconds,
			int time_delay_seconds);
	private native void _recorderSetAudioOptions(int fmt,int channels, long samplerate, long bitrate);
	private native void _recorderSetVideoOptions(int fmt,int width, int height, long bitrate);
	private native void _recorderClose();
	private native void _previewVideoOptions(int width, int height);
	private native void _previewAudioOptions(int fmt, int channels, long samplerate, long bitrate);
	private native void _setNavieListener();
	private native void _setMode(int mode);
	private native int _getSummaryPicYUV(byte[] yuvbuf, int buffer_size, int[] widthAndheight);
	private native void _setLogFile(String path);
	private native void _setParameter(int type, int param1, int param2);
	private native long _getParameter(int type);
	static native void print_native(int level, String tag, String str);

	static {
		// The library must be loaded before _native_setup, which is a native method itself.
		System.loadLibrary("lecplayer");
		_native_setup();
	}

	public void setPlayerCallback(PlayerCallback cb) {
		mPlayerCallback = cb;
	}

	public void set_opt(String name, String value) {
		_setOpt(name, value);
	}

	/**
	 * Hands the event code and payload to the registered callback unchanged; with no callback set,
	 * the event is only logged.
	 */
	public void postEventFromNative(int what, Object obj) {
		DebugLog.log(TAG, "callback event:" + what);
		if (mPlayerCallback != null)
			mPlayerCallback.callback(what, obj);
	}

	public static String get_version() {
		return _getVersion();
	}

	/**
	 * The int returned by _create is discarded.
	 */
	public void create() {
		_create();
	}


	public void release() {
		_release();
	}

	/**
	 * isStart is set after the native call no matter what _start returns.
	 */
	public void start() {
		_start();
		isStart = true;
	}

	/**
	 * Only one volume value is passed, and the native int result is not returned.
	 */
	public void set_volume(float left) {
		_set_volume(left);
	}

	/**
	 * isStop is set after the native call whatever its outcome.
	 */
	public void stop() {
		_stop();
		isStop = true;
	}

	public int prepare() {
		return _prepare();
	}

	public void setSurface(Surface surface) {
		_setSurface(surface);
	}

	public void setUrl(String url) {
		_setUrl(url);
	}

	public void setParameter(int type, int param1, int param2) {
		_setParameter(type, param1, param2);
	}

	public boolean isStop() {
		return isStop;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setNavieListener() {
		_setNavieListener();
	}

	public void seek(long position, int mode) {
		_seek(position, mode);
	}

	public long getCacheDuration() {
		return _getCacheDuration();
	}

	public long getDuration() {
		return _getDuration();
	}

	public long getPosition() {
		return _getPosition();
	}

	public long getParameter(int type) {
		return _getParameter(type);
	}

	public void pause() {
		_pause();
	}

	public int suspend(int on) {
		return _suspend(on);
	}

	public int getStatus() {
		return _getStatus();
	}

	public void recorderSetup(int bitmask) {
		_recorderSetup(bitmask);
	}

	public int recorderOpen(String filename, boolean overwrite, int time_length_seconds, int time_delay_seconds) {
		return _recorderOpen(filename, overwrite, time_length_seconds, time_delay_seconds);
	}

	public void recorderSetAudioOptions(int fmt, int channels, long samplerate, long bitrate) {
		_recorderSetAudioOptions(fmt, channels, samplerate, bitrate);
	}
	
	public void recorderSetVideoOptions(int fmt,int width, int height, long bitrate) {
		_recorderSetVideoOptions(fmt, width, height, bitrate);
	}

	public void recorderClose() {
		_recorderClose();
	}

	public void previewVideoOptions(int width, int height) {
		_previewVideoOptions(width, height);
	}

	public void previewAudioOptions(int fmt, int channels, long samplerate, long bitrate) {
		_previewAudioOptions(fmt, channels, samplerate, bitrate);
	}

	public void setMode(int mode) {
		_setMode(mode);
	}

	/**
	 * The caller owns both arrays and passes the buffer size separately; the native return value
	 * comes back unchanged.
	 */
	public int getSummaryPicYUV(byte[] yuvbuf, int buffer_size, int[] widthAndheight) {
		return _getSummaryPicYUV(yuvbuf, buffer_size, widthAndheight);
	}

	public void setLogFile(String path) {
		_setLogFile(path);
	}

}
