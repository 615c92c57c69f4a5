/*
 * Starts an endless spin of a view around its own centre, and stops it.
 */
package com.selviria.leautocamera.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 加载中图标的旋转
 */
public class AnimationUtils {

    public static void rotate(View view) {
        // A pivot of 0.5 of the view's own size on each axis is its centre; the view makes one
        // full turn every 1000 ms at constant speed, forever.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    /**
     * clearAnimation stops the spin that rotate started.
     */
    public static void cancelAnmation(View view) {
        view.clearAnimation();
    }
}
