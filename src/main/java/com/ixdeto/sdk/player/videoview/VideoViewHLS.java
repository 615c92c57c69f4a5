/*
 * Plays HLS sources. Everything comes from VideoViewBase; the two constructors only pass their
 * arguments to it.
 */
package com.ixdeto.sdk.player.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 用于播放HLS视频
 */
@SuppressLint("NewApi")
public class VideoViewHLS extends VideoViewBase {

    public VideoViewHLS(Context context) {
        super(context);
    }

    public VideoViewHLS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
