/*
 * Plays a list of media sources in order on one cloud MediaPlayer whose surface fills the given
 * layout. play stores the list and starts at index 0. playCurrent sets the source, reports that
 * loading began and prepares it asynchronously. Each completion advances mIndex and resets the
 * player for the next source, and only the end of the last source reaches the listener's
 * onCompletion. Prepared and error events go straight to the listener, which may be null.
 */
package com.selviria.leautocamera.cloud;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.letvcloud.cmf.MediaPlayer;

import java.util.List;

/**
 * The app's wrapper of the cloud media player: puts the player's surface into the given layout,
 * plays the given sources one after the other and reports the player's events to one listener.
 */
public class PlayController {

    public interface PlayerListener {
        void onLoadingStart(MediaPlayer mp);

        void onPrepared(MediaPlayer mp);

        void onBufferingUpdate(int percent);

        void onSeekComplete();

        boolean onCompletion();

        void onInfo(int what, long extra);

        boolean onError(int what, String extra);
    }

    /**
     * One player for the controller's whole life; release ends it and no new one is made.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    private PlayerListener mPlayerListener;
    private List<? extends MediaSource> mSources;
    /**
     * Position in mSources of the source now loaded. play resets it to 0.
     */
    private int mIndex;

    public PlayController(Activity activity, RelativeLayout videoLayout) {
        SurfaceView surfaceView = new SurfaceView(activity);
        // Index 0 puts the surface behind the layout's other children, which stay drawn on top of
        // the video.
        videoLayout.addView(surfaceView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayer.setDisplay(surfaceView.getHolder());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The index is incremented before the test. With 3 sources, finishing index 0
                // gives 1 < 3 and plays the next. Finishing index 2 gives 3, so the listener is
                // told.
                if (++mIndex < mSources.size()) {
                    mPlayer.reset();
                    playCurrent();
                } else if (mPlayerListener != null) {
                    mPlayerListener.onCompletion();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, String extra) {
                // With no listener, this returns false.
                return mPlayerListener != null && mPlayerListener.onError(what, extra);
            }
        });
    }

    public void setPlayerListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    /** 0 (mute) to 100. */
    public void setVolume(int volume) {
        // The same value goes to both channels.
        mPlayer.setVolume(volume, volume);
    }

    public void play(List<? extends MediaSource> sources) {
        mSources = sources;
        mIndex = 0;
        // An empty list plays nothing and sends no event.
        if (!sources.isEmpty()) {
            playCurrent();
        }
    }

    private void playCurrent() {
        // mIndex must be within the list; play and the completion handler both check this first.
        mPlayer.setDataSource(mSources.get(mIndex).getSource());
        if (mPlayerListener != null) {
            mPlayerListener.onLoadingStart(mPlayer);
        }
        // Nothing in this class starts playback after preparing, for the first source or the next
        // ones. start must be called, for instance from the listener's onPrepared.
        mPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void start() {
        mPlayer.start();
    }

    public void resume() {
        // Does the same as start. It is kept as its own name for callers that pair it with
        // suspend.
        mPlayer.start();
    }

    public void suspend() {
        mPlayer.pause();
    }

    public void release() {
        mPlayer.release();
    }
}
