package com.ixdeto.sdk.player;

import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.util.Constants;

/**
 * 播放接口.
 *
 */
public interface LeMediaPlayerControl {
	/**
	 * prepare a video for play
	 */
	public void prepare();
	/**
	 * Start play video with the options passed in Bundle.
	 */
	public void playVideo(Bundle bundle);
	/**
	 * start to play video
	 */
	public void start();

	/**
	 * pause the video
	 */
	public void pause();

	/**
	 * get current player status.
	 * 
	 * @see #isInPlaybackState()
	 * @see #isPaused()
	 */
	public int getStatus();

	/**
	 * get current position in ms
	 */
	public long getPosition();

	/**
	 * get video duration in millisecond,-1 should return when it's Live.
	 */
	public long getDuration();

	/**
	 * get the download position if it's a VOD video,-1 should return
	 * when it's Live.
	 */
	public long getCacheDuration();

	/**
	 * get average fps of live stream
	 */
	public long getFps();

	/**
	 * get average bitrate of live stream
	 */
	public long getSpeed();

	/**
	 * set error listener
	 */
	public void setOnErrorListener(LeVideoView.OnErrorListener listener);

	/**
	 * set on prepared listener
	 */
	public void setOnPreparedListener(LeVideoView.OnPreparedListener listener);

	/**
	 * set on buffering update listener
	 */
	public void setOnBufferingUpdateListener(LeVideoView.OnBufferingUpdateListener listener);

	/**
	 * set on video size changed listener
	 */
	public void setOnVideoSizeChangedListener(LeVideoView.OnVideoSizeChangedListener listener);

	/**
	 * set on completion listener
	 */
	public void setOnCompletionListener(LeVideoView.OnCompletionListener listener);

	/**
	 * set on seek complete listener
	 */
	public void setOnSeekCompleteListener(LeVideoView.OnSeekCompleteListener listener);

	/**
	 * set on first frame listener
	 */
	public void setOnFirstFrameListener(LeVideoView.OnFirstFrameListener listener);

	/**
	 * set on first picture listener
	 */
	public void setOnFirstPicListener(LeVideoView.OnFirstPicListener listener);

	/**
	 * set on buffering start listener
	 * 
	 */
	public void setOnBufferingStartListener(LeVideoView.OnBufferingStartListener listener);

	/**
	 * set on buffering end listener
	 */
	public void setOnBufferingEndListener(LeVideoView.OnBufferingEndListener listener);

	/**
	 * set on block listener
	 */
	public void setOnBlockListener(LeVideoView.OnBlockListener listener);

	/**
	 * set on push event listener
	 */
	public void setPushEventListener(LeVideoView.OnPushEventListener listener);
	
	/**
	 * set push encode type
	 */
	public void setPushEncodeType(Constants.PushEncodeType type);

	/**
	 * get the surface view
	 */
	public View getView();

	/**
	 * snapshot
	 * 
	 * @param dst
	 * @param size
	 * @param dstSize
	 */
	public int getSummaryPicYUV(byte[] dst, int size, int[] dstSize);

	/**
	 * set surface,call it after {@link com.ixdeto.sdk.player.LeMediaPlayerControl#setOnPreparedListener(LeVideoView.OnPreparedListener listener) OnPreparedListener} called.
	 */
	public void setSurface(Surface surface);

	/**
	 * set volume value between 0 ~ 1.0F; 
	 * 
	 */
	public void setVolume(float volume);

	/**
	 * check if player can seek, live or VoD.
	 * 
	 */
	public boolean isCanSeek();

	/**
	 * check if player is in playback state , pause and start will change it.
	 * 
	 */
	public boolean isInPlaybackState();
	
	/**
	 * Check is player paused.
	 * 
	 * @return whether player is paused
	 */
	public boolean isPaused();

	/**
	 * 画面尺寸改变时调用。
	 */
	public void sizeChanged(int width, int height);

	/**
	 * 释放播放器，所有的播放变量都会不可逆的置空。lastFrameRemained为true，最后一帧会停留在屏幕上。
	 */
	public void releasePlayer(boolean lastFrameRemained);

	/**
	 * 切到后台时调用。
	 */
	public void suspendPlayer();

	/**
	 * 回到前台时调用。
	 */
	public void resumePlayer();

	/**
	 * seek to position in ms, time is relative to the whole duration of video
	 * 
	 * @param pos
	 * @param confirmSeekable use it to certain if target position is seekable
	 * 
	 */
	public void seekTo(long pos, int confirmSeekable);

	/**
	 * 获取{@link com.ixdeto.sdk.player.LeMediaPlayerControl#releasePlayer(boolean)} 调用之前的位置点，若未调用过releasePlayer，返回当前位置。
	 */
	public long getLastSeekWhenDestoryed();

	/**
	 * 设置解码模式。
	 */
	public void setEncodeType(Constants.EncodeType type);

	/**
	 * 设置调试日志路径。
	 */
	public void setLogFile(String path);
	
	/**
	 * 获取播放器版本号。
	 */
	public String getPlayerVersion();

	/**
	 * 使用代理服务器需要设置的参数  host
	 * @param host
	 */
	public void setProxHost(String host);

	/**
	 * 使用代理服务器需要设置的参数  port
	 * @param port
	 */
	public void setProxPort(String port);
}
