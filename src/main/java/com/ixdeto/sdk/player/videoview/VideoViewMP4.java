/*
 * Plays MP4 sources. Everything comes from VideoViewBase; the two constructors only pass their
 * arguments to it.
 */
package com.ixdeto.sdk.player.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 用于播放MP4视频
 */
@SuppressLint("NewApi")
public class VideoViewMP4 extends VideoViewBase {

    public VideoViewMP4(Context context) {
        super(context);
    }

    public VideoViewMP4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
