/*
 * RTSP view: right after create it sets the player's mode to 0 and attaches its native listener.
 * It reports that it cannot seek and ignores seek calls, so base pending seeks never replay.
 */
package com.ixdeto.sdk.player.videoview;

import android.content.Context;
import android.util.AttributeSet;

import com.letv.lecplayer.LecPlayer;

/**
 * 用于播放RTSP视频
 */
public class VideoViewRTSP extends VideoViewBase {
    public static final String TAG = "VideoViewRTSP";

    public VideoViewRTSP(Context context) {
        super(context);
    }

    public VideoViewRTSP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initPushParam(LecPlayer lecPlayer) {
        lecPlayer.setMode(0);
        lecPlayer.setNavieListener();
    }


    @Override
    public boolean isCanSeek() {
        return false;
    }

    @Override
    public void seekTo(long mseconds, int seekFlag) {

    }

}
