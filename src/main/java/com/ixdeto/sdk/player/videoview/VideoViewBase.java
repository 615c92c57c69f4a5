/*
 * A SurfaceView that owns one LecPlayer instance and turns its native events into calls on the
 * app's listeners. playVideo stores the URL and calls createPlayer. createPlayer tears down any
 * earlier player, then builds and configures a new one. prepare binds the surface and URL and
 * starts preparing. Player callbacks are re-posted to a main-looper Handler, and handlerEvent
 * sends each one to the matching listener if one is set. The surface's own lifecycle suspends,
 * resumes or recreates the player. A seek asked for before playback is kept and replayed later
 * from start or from a surface size change.
 */
package com.ixdeto.sdk.player.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.letv.lecplayer.LecPlayer;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.Interface.PlayerCallback;
import com.ixdeto.sdk.player.LeMediaPlayerControl;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.util.Constants;
import com.ixdeto.sdk.player.util.DebugLog;

public class VideoViewBase extends SurfaceView implements LeMediaPlayerControl {
  private final static String TAG = "LePlayer";
  /**
   * Null whenever no player exists; every player-facing method checks it first, and createPlayer
   * and releasePlayer reset it.
   */
  protected LecPlayer mLecPlayer;
  /**
   * Surface passed in through setSurface; while null, the holder's own surface is given to the
   * player instead.
   */
  private Surface mSurface;
  /**
   * Proxy host and port are joined only when createPlayer runs, so changing them later does not
   * affect a player that already exists.
   */
  private String mProxHost;
  private String mProxPort;
  protected String playUrl;
  /**
   * Passed to the player as the software-decoder parameter; for RTSP types it also picks the
   * maximum cache size.
   */
  protected Constants.EncodeType mEncodeType = Constants.EncodeType.SOFT;
  protected Constants.PushEncodeType mPushEncodeType = Constants.PushEncodeType.SOFT;
  /**
   * Picks the caching profile in createPlayer; a null type falls through to the final else branch.
   */
  private LeVideoViewBuilder.Type type;
  /**
   * Playback position recorded by suspendPlayer; any seekTo call sets it back to 0.
   */
  protected long lastSeekWhenDestoryed = 0;
  /**
   * Pending seek target that seekBuffer replays; 0 means there is none, so a pending seek to
   * position 0 cannot be stored.
   */
  private long mSeekWhenPrepared = 0;
  /**
   * Kept so the volume can be applied once prepareDone arrives; setVolume calls made before a
   * player is ready are not lost.
   */
  private float mVolume = 1;

  /**
   * Each listener is optional; handlerEvent skips any that is null.
   */
  private LeVideoView.OnPreparedListener mOnPreparedListener;
  private LeVideoView.OnSeekCompleteListener mOnSeekCompleteListener;
  private LeVideoView.OnCompletionListener mOnCompletionListener;
  private LeVideoView.OnErrorListener mOnErrorListener;
  private LeVideoView.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
  private LeVideoView.OnBufferingUpdateListener mOnBufferingUpdateListener;
  private LeVideoView.OnBlockListener mOnBlockListener;
  private LeVideoView.OnPushEventListener onPushEventListener;
  private LeVideoView.OnFirstPicListener mOnFirstPicListener;
  private LeVideoView.OnBufferingEndListener mOnBufferingEndListener;
  private LeVideoView.OnBufferingStartListener mOnBufferingStartListener;
  private LeVideoView.OnFirstFrameListener onFirstFrameListener;

  /**
   * Registering the holder callback in each constructor lets surface create, change and destroy
   * drive resume, resize and suspend from the start.
   */
  public VideoViewBase(Context context) {
    super(context);
    addVideoViewCallback();
  }

  public VideoViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    addVideoViewCallback();
  }

  /**
   * Read only inside createPlayer, so it must be set before playVideo to change the caching
   * profile.
   */
  public void setType(LeVideoViewBuilder.Type type) {
    this.type = type;
  }

  private void addVideoViewCallback() {
    SurfaceHolder sh = getHolder();
    sh.addCallback(mCallback);
  }

  @Override
  public void playVideo(Bundle paramsBundle) {
    if (paramsBundle == null) {
      if (mOnErrorListener != null) {
        mOnErrorListener.callBack("paramsBundle is null", Constants.ERROR_URL_IS_NULL);
      }
    } else {
      Object obj = paramsBundle.get("playUrl");
      if ((obj != null) && (obj instanceof String)) {
        try {
          playUrl = (String) obj;
          // Clears the pending seek so a new URL does not inherit a seek target from the previous
          // one.
          mSeekWhenPrepared = 0;
          createPlayer();
        } catch (Exception e) {
          DebugLog.logErr(TAG, e.getMessage());
          createPlayer();
        }
      } else {
        if (mOnErrorListener != null) {
          mOnErrorListener.callBack("must set the value of PlayProxy.PLAY_URL_KEY", Constants.ERROR_URL_IS_NULL);
        } else {
          DebugLog.log(TAG, "must set the value of PlayProxy.PLAY_URL_KEY,errCode=800");
        }
      }
    }
  }

  @SuppressLint("NewApi")
  private void createPlayer() {
    if (playUrl != null) {
      DebugLog.log(TAG, "createPlayer");
      if (mLecPlayer != null) {
        try {
          // Queued events and the callback are dropped before stop and release, so late events
          // from the old player are not dispatched while the new one is in use.
          removePlayerHandlerMsg();
          mLecPlayer.setPlayerCallback(null);
          mLecPlayer.stop();
          mLecPlayer.release();
        } catch (Exception e) {
          DebugLog.log(TAG, "release player error:" + e.getMessage());
        }
        // Cleared even if release threw, so the old instance is never reused.
        mLecPlayer = null;
      }
      mLecPlayer = new LecPlayer();
      // The callback does not act on events directly; it posts them to the main-looper handler, so
      // listeners always run on the main thread.
      mLecPlayer.setPlayerCallback(new PlayerCallback() {

        @Override
        public void callback(int event, Object obj) {
          Log.d(TAG, "callback event:" + event);
          Message msg = handler.obtainMessage();
          // push events start at 500; arg1 carries the offset from that base
          if (event >= Constants.lec_player_event_push) {
            msg.what = Constants.lec_player_event_push;
            msg.arg1 = event - Constants.lec_player_event_push;
          } else {
            msg.what = event;
          }
          msg.obj = obj;
          msg.arg2 = 1;
          handler.sendMessage(msg);
        }
      });
      // create must come before any getParameter or setParameter call below, and before the
      // subclass hook.
      mLecPlayer.create();
      // Subclass hook that runs before the caching parameters are set; the base version does
      // nothing.
      initPushParam(mLecPlayer);
      long port = mLecPlayer.getParameter(Constants.lec_player_parameter_http_port);
      Log.v(TAG, "http server port is " + port);

      mLecPlayer.setParameter(Constants.lec_player_parameter_decoder_software, mEncodeType.getType(), 0);

      // For RTSP and RTSPLIVE, HARD or SOFT decoding gives a max cache of 4 * 1000 = 4000; any
      // other encode type gives 2000.
      if (type == LeVideoViewBuilder.Type.RTSP
              || type == LeVideoViewBuilder.Type.RTSPLIVE) {
        mLecPlayer.setParameter(Constants.lec_player_parameter_precache_ms, 200, 0);
        mLecPlayer.setParameter(Constants.lec_player_parameter_max_cache_ms,
                (mEncodeType == Constants.EncodeType.HARD || mEncodeType == Constants.EncodeType.SOFT) ? 4 * 1000
                        : 2 * 1000, 0);
        mLecPlayer.setParameter(Constants.lec_player_parameter_cache_watermark_ms, 0, 1500);
      } else if (type == LeVideoViewBuilder.Type.RTMP) {
        mLecPlayer.setParameter(Constants.lec_player_parameter_precache_ms, 200, 0);
        mLecPlayer.setParameter(Constants.lec_player_parameter_max_cache_ms, 1500, 0);
        mLecPlayer.setParameter(Constants.lec_player_parameter_cache_watermark_ms, 100, 1000);
        mLecPlayer.setParameter(Constants.lec_player_parameter_max_delay_ms, 1500, 0);
      } else {
        // When the duration reads 0, a max cache and max delay of 10000 each are added; otherwise
        // only precache and watermark are set.
        if (mLecPlayer.getDuration() == 0) {
          mLecPlayer.setParameter(Constants.lec_player_parameter_precache_ms, 200, 0);
          mLecPlayer.setParameter(Constants.lec_player_parameter_max_cache_ms, 10000, 0);
          mLecPlayer.setParameter(Constants.lec_player_parameter_cache_watermark_ms, 100, 2000);
          mLecPlayer.setParameter(Constants.lec_player_parameter_max_delay_ms, 10000, 0);
        } else {
          mLecPlayer.setParameter(Constants.lec_player_parameter_precache_ms, 200, 0);
          mLecPlayer.setParameter(Constants.lec_player_parameter_cache_watermark_ms, 100, 2000);
        }
      }
      mLecPlayer.recorderSetAudioOptions(1, 1, 44100L, 44100L);
      mLecPlayer.setNavieListener();
      // Proxy needs a host; the port is optional. For example, host "proxy.local" with port "8080"
      // gives "proxy.local:8080", and an empty port gives just "proxy.local".
      if (!TextUtils.isEmpty(mProxHost)) {
        String poxyUri = mProxHost;
        if (!TextUtils.isEmpty(mProxPort)) {
          poxyUri += ":" + mProxPort;
        }
        if (poxyUri != null) {
          mLecPlayer.set_opt("http_proxy", poxyUri);
        } else {
          DebugLog.logErr(TAG, "poxyUri is null,not useing proxy");
        }

      }
    } else {
      DebugLog.logErr(TAG, "createPlayer:try to create player failed,playUrl is null");
    }
  }

  /**
   * Empty hook; RTMP and RTSP views override it to configure the new player.
   */
  public void initPushParam(LecPlayer lecPlayer) {

  }

  /**
   * Does nothing unless createPlayer has made a player; the surface is bound before the URL and
   * prepare. Completion arrives later as a prepareDone event.
   */
  public void prepare() {
    try {
      if (mLecPlayer != null) {
        setSurfaceToPlayer();
        mLecPlayer.setUrl(playUrl);
        mLecPlayer.prepare();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
  }

  /**
   * An explicitly set surface wins over the holder's surface.
   */
  private void setSurfaceToPlayer() {
    if (mLecPlayer != null) {
      if (mSurface != null) {
        mLecPlayer.setSurface(mSurface);
      } else {
        mLecPlayer.setSurface(getHolder().getSurface());
      }
    }
  }

  @Override
  public void releasePlayer(boolean isResetUrl) {
    try {
      removePlayerHandlerMsg();
      if (mLecPlayer != null) {
        DebugLog.log(TAG, "releasePlayer");
        mLecPlayer.setPlayerCallback(null);
        mLecPlayer.stop();
        mLecPlayer.release();
        mLecPlayer = null;
        playUrl = null;
        mSurface = null;
      }
    } catch (Exception e) {
      // The exception path clears the same state, so the view never keeps a half-released player.
      mLecPlayer = null;
      playUrl = null;
      mSurface = null;
      DebugLog.log(TAG, "release player error:" + e.getMessage());
    }
  }

  /**
   * Removes queued messages by what-code; every push event shares one what-code, so a single call
   * drops all of them.
   */
  private void removePlayerHandlerMsg() {
    handler.removeMessages(Constants.lec_player_event_prepareDone);
    handler.removeMessages(Constants.lec_player_event_eos);
    handler.removeMessages(Constants.lec_player_event_video_size);
    handler.removeMessages(Constants.lec_player_event_first_frame);
    handler.removeMessages(Constants.lec_player_event_first_pic);
    handler.removeMessages(Constants.lec_player_event_seek_completely);
    handler.removeMessages(Constants.lec_player_event_buffering_start);
    handler.removeMessages(Constants.lec_player_event_buffering_end);
    handler.removeMessages(Constants.lec_player_event_buffering_update);
    handler.removeMessages(Constants.lec_player_event_error_unknown);
    handler.removeMessages(Constants.lec_player_event_error_prepare);
    handler.removeMessages(Constants.lec_player_event_error_decoder);
    handler.removeMessages(Constants.lec_player_event_try_soft_decoder);
    handler.removeMessages(Constants.lec_player_event_network_finished);
    handler.removeMessages(Constants.lec_player_event_push);
  }

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      handlerEvent(msg);
    }
  };

  /**
   * Events that arrive after release, when mLecPlayer is null, are dropped. Exceptions thrown by
   * listeners are caught and logged here.
   */
  private void handlerEvent(Message msg) {
    try {

      if (mLecPlayer != null) {
        final int event = msg.what;
        switch (event) {
          case Constants.lec_player_event_first_pic:
            Log.d(TAG, "first render");
            if (mOnFirstPicListener != null) {
              mOnFirstPicListener.callBack();
            }
            break;
          case Constants.lec_player_event_first_frame:
            Log.d(TAG, "first frame");
            if (onFirstFrameListener != null) {
              onFirstFrameListener.callBack();
            }
            break;

          case Constants.lec_player_event_buffering_start:
            Log.d(TAG, "buffering start");
            if (mOnBufferingStartListener != null) {
              mOnBufferingStartListener.callBack();
            }
            break;
          case Constants.lec_player_event_buffering_end:
            Log.d(TAG, "buffering end");
            if (mOnBufferingEndListener != null) {
              mOnBufferingEndListener.callBack();
            }
            break;
          case Constants.lec_player_event_prepareDone:
            if (mLecPlayer != null) {
              // The remembered volume is applied before onPrepared fires, so a listener that reads
              // or changes volume sees the stored value in effect.
              mLecPlayer.set_volume(mVolume);
            }
            if (mOnPreparedListener != null) {
              mOnPreparedListener.callBack();
            }
            break;
          case Constants.lec_player_event_seek_completely:
            Log.d(TAG, "seek completely");
            if (mOnSeekCompleteListener != null) {
              mOnSeekCompleteListener.callBack();
            }
            break;
          case Constants.lec_player_event_eos:
            if (mOnCompletionListener != null) {
              mOnCompletionListener.callBack();
            }

            break;
          case Constants.lec_player_event_network_finished:
          case Constants.lec_player_event_stream_error_miss_audio:
          case Constants.lec_player_event_read_stream_timeout:
          case Constants.lec_player_event_error_rtmp_nostream:
          case Constants.lec_player_event_error_recorderopen:
            // These events always reach the error listener; if obj is not a String, the message is
            // an empty string.
            if ((msg.obj != null) && (msg.obj instanceof String)) {
              String err = (String) msg.obj;
              DebugLog.log(TAG, "err" + err);
              if (mOnErrorListener != null) {
                mOnErrorListener.callBack(err, event);
              }
            } else {
              if (mOnErrorListener != null) {
                mOnErrorListener.callBack("", event);
              }
            }
            DebugLog.log(TAG, "lec_player_event_network_finished");

            break;
          case Constants.lec_player_event_error_unknown:
          case Constants.lec_player_event_error_prepare:
          case Constants.lec_player_event_error_decoder:
            // Unlike the group above, these are reported only when obj is a String; otherwise they
            // are dropped without a callback.
            if ((msg.obj != null) && (msg.obj instanceof String)) {
              String err = (String) msg.obj;
              Log.e(TAG, "err" + err);
              if (mOnErrorListener != null) {
                mOnErrorListener.callBack(err, event);
              }
            }

            break;
          case Constants.lec_player_event_video_size:
            if ((msg.obj != null) && (msg.obj instanceof int[])) {
              int[] size = (int[]) msg.obj;
              if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.callBack(size);
              }
            }
            break;
          case Constants.lec_player_event_buffering_update:
            // Only the first array element is used, as the percentage; an empty array is ignored.
            if ((msg.obj != null) && (msg.obj instanceof int[])) {
              int[] percent = (int[]) msg.obj;
              if ((percent != null) && (percent.length > 0)) {
                Log.d(TAG, "buffering %" + percent[0]);
                if (mOnBufferingUpdateListener != null) {
                  mOnBufferingUpdateListener.callBack(percent[0]);
                }
              }

            }
            break;
          case Constants.lec_player_event_push:
            DebugLog.log(TAG, "lec_player_event_push");
            if (onPushEventListener != null) {
              // arg1 is the offset computed in the player callback, not the raw event code.
              onPushEventListener.callback(msg.arg1, msg.obj);
            }
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  /**
   * Seeks at once when the player is in any playback state and clears the pending target;
   * otherwise it stores the target for seekBuffer. Both paths reset lastSeekWhenDestoryed.
   */
  public void seekTo(long mesc, int action) {
    try {
      if (isInPlaybackState()) {
        mLecPlayer.seek(mesc, action);
        mSeekWhenPrepared = 0;
        lastSeekWhenDestoryed = 0;
      } else {
        mSeekWhenPrepared = mesc;
        lastSeekWhenDestoryed = 0;
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  /**
   * Replays a pending seek and picks the direction from the current position. Position 5000 with
   * target 3000 gives SEEK_FLAG_PRE; position 1000, or a position equal to the target, gives
   * SEEK_FLAG_NXT. It goes through the overridable seekTo, so subclasses that ignore seeks ignore
   * this too.
   */
  private void seekBuffer() {
    try {
      if ((mSeekWhenPrepared != 0) && (mLecPlayer != null)) {

        if (mLecPlayer.getPosition() > mSeekWhenPrepared) {
          seekTo(mSeekWhenPrepared, Constants.SEEK_FLAG_PRE);
        } else {
          seekTo(mSeekWhenPrepared, Constants.SEEK_FLAG_NXT);
        }
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  public View getView() {
    return this;
  }

  /**
   * Position saved at the last suspend, or 0 if seekTo has been called since then.
   */
  public long getLastSeekWhenDestoryed() {
    return lastSeekWhenDestoryed;
  }

  public boolean isPaused() {
    boolean isPaused = false;
    try {
      if (mLecPlayer != null && mLecPlayer.getStatus() == Constants.lec_player_status_paused) {
        isPaused = true;
      }

    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return isPaused;
  }

  /**
   * True for every status except error and init, so a paused player counts as being in playback
   * state.
   */
  public boolean isInPlaybackState() {
    boolean isPlay = false;
    try {
      if ((mLecPlayer != null) && (mLecPlayer.getStatus() != Constants.lec_player_status_error)
              && (mLecPlayer.getStatus() != Constants.lec_player_status_init)) {
        isPlay = true;
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return isPlay;
  }

  public void setOnPreparedListener(LeVideoView.OnPreparedListener l) {
    mOnPreparedListener = l;
  }

  public void setOnCompletionListener(LeVideoView.OnCompletionListener l) {
    mOnCompletionListener = l;
  }

  public void setOnErrorListener(LeVideoView.OnErrorListener l) {
    mOnErrorListener = l;
  }

  public void setOnSeekCompleteListener(LeVideoView.OnSeekCompleteListener l) {
    mOnSeekCompleteListener = l;
  }

  public void setOnVideoSizeChangedListener(LeVideoView.OnVideoSizeChangedListener l) {
    mOnVideoSizeChangedListener = l;
  }

  public void setOnBufferingUpdateListener(LeVideoView.OnBufferingUpdateListener l) {
    mOnBufferingUpdateListener = l;
  }

  public void setOnBlockListener(LeVideoView.OnBlockListener l) {
    mOnBlockListener = l;
  }

  @Override
  public void setPushEventListener(LeVideoView.OnPushEventListener listener) {
    this.onPushEventListener = listener;
  }

  @Override
  public void setEncodeType(Constants.EncodeType encodeType) {
    this.mEncodeType = encodeType;
  }

  @Override
  public void setPushEncodeType(Constants.PushEncodeType pushEncodeType) {
    this.mPushEncodeType = pushEncodeType;
  }

  @Override
  public void setOnFirstPicListener(LeVideoView.OnFirstPicListener l) {
    mOnFirstPicListener = l;
  }

  @Override
  public void setOnFirstFrameListener(LeVideoView.OnFirstFrameListener l) {
    this.onFirstFrameListener = l;
  }

  /**
   * Returns 0 both when there is no player and on an exception, so a real 0 cannot be told apart
   * from those cases.
   */
  public long getCacheDuration() {
    long cache = 0;
    try {
      if (mLecPlayer != null) {
        cache = mLecPlayer.getCacheDuration();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return cache;
  }

  public long getPosition() {
    try {
      if (mLecPlayer != null) {
        return mLecPlayer.getPosition();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return 0;
  }

  public long getDuration() {
    try {
      if (mLecPlayer != null) {
        return mLecPlayer.getDuration();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return 0;
  }

  public long getFps() {
    try {
      if (mLecPlayer != null) {
        return mLecPlayer
                .getParameter(Constants.lec_player_parameter_statis_fps);
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return 0;

  }

  public long getSpeed() {
    try {
      if (mLecPlayer != null) {
        return mLecPlayer
                .getParameter(Constants.lec_player_parameter_statis_download_speed);
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return 0;
  }

  public void pause() {
    try {
      if (mLecPlayer != null) {
        mLecPlayer.pause();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  public void start() {
    try {
      if (mLecPlayer != null) {
        mLecPlayer.start();
        seekBuffer();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  public void setOnBufferingStartListener(LeVideoView.OnBufferingStartListener l) {
    mOnBufferingStartListener = l;
  }

  public void setOnBufferingEndListener(LeVideoView.OnBufferingEndListener l) {
    mOnBufferingEndListener = l;

  }

  public boolean isCanSeek() {
    return true;
  }

  /**
   * -1 signals that no player exists or that reading the status failed.
   */
  public int getStatus() {
    try {
      if (mLecPlayer != null) {
        return mLecPlayer.getStatus();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return -1;
  }

  /**
   * The value is always stored; it is pushed to the player right away only in playback state, and
   * otherwise at prepareDone.
   */
  public void setVolume(float volume) {
    mVolume = volume;
    try {
      if (isInPlaybackState()) {
        mLecPlayer.set_volume(mVolume);
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
  }

  public void setProxHost(String proxHost) {
    mProxHost = proxHost;
  }

  public void setProxPort(String proxPort) {
    mProxPort = proxPort;
  }

  /**
   * Reads a static version string, but returns it only while a player instance exists; otherwise
   * it returns null.
   */
  public String getPlayerVersion() {
    try {
      if (mLecPlayer != null) {
        return LecPlayer.get_version();
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
    return null;

  }

  /**
   * Has no effect until createPlayer has made a player.
   */
  public void setLogFile(String fName) {
    if (mLecPlayer != null) {
      mLecPlayer.setLogFile(fName);
    }
  }

  /**
   * The new surface is handed to the current player right away; passing null switches it back to
   * the holder's surface.
   */
  public void setSurface(Surface surface) {
    mSurface = surface;
    setSurfaceToPlayer();
  }

  /**
   * Sends the new dimensions to the player, then tries the pending seek, because a surface change
   * can happen after playback has started.
   */
  public void sizeChanged(int width, int height) {
    try {
      if (mLecPlayer != null) {
        mLecPlayer.setParameter(
                Constants.lec_player_parameter_window_changed, width,
                height);
      }
      seekBuffer();
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  /**
   * Starts at -1, so when no player exists the failure branch runs and releasePlayer clears
   * playUrl and the surface. The position is saved only when a player exists.
   */
  public void suspendPlayer() {
    int ret = -1;
    try {
      if (mLecPlayer != null) {
        ret = mLecPlayer.suspend(1);
        // ret 小于0 表示失败
        lastSeekWhenDestoryed = mLecPlayer.getPosition();
      }
      if (ret < 0) {
        releasePlayer(true);
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }

  }

  /**
   * With no player, it rebuilds one from the stored playUrl but does not prepare it. With a
   * player, suspend(0) resumes it.
   */
  public void resumePlayer() {
    try {
      if (mLecPlayer == null) {
        createPlayer();
      } else {
        DebugLog.log(TAG, "surfaceCreated");
        mLecPlayer.suspend(0);
      }
    } catch (Exception e) {
      DebugLog.log(TAG, "Player has been destroyed");
    }
  }

  /**
   * Delegates to the player; returns -1 when there is none.
   */
  public int getSummaryPicYUV(byte[] buffer, int buffer_size, int buffer_width_height[]) {
    if (mLecPlayer != null) {
      return mLecPlayer.getSummaryPicYUV(buffer, buffer_size, buffer_width_height);
    }
    return -1;
  }

  /**
   * Create resumes, change resizes and replays any pending seek, and destroy suspends.
   */
  private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      DebugLog.log(TAG, "surfaceChange:w=" + w + ",h=" + h);
      sizeChanged(w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      DebugLog.log(TAG, "surfaceCreated");
      resumePlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      DebugLog.log(TAG, "surfaceDestroyed");
      suspendPlayer();
    }
  };
}
