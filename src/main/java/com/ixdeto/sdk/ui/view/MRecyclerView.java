/*
 * RecyclerView that also calls performClick on short taps. A press counts as a click when it is
 * held between 50 and 200 ms and no single move step exceeds 7 pixels on either axis. Every event
 * is still passed on to RecyclerView for scrolling.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MRecyclerView extends RecyclerView {
    float old_x = 0;
    float old_y = 0;
    private boolean mCanPerformOnClick = true;
    private long mDownTime = 0;

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                old_x = event.getX();
                old_y = event.getY();
                mDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long during = System.currentTimeMillis() - mDownTime;
                // Both bounds are exclusive, so a 120 ms tap clicks while a 40 ms or 250 ms press
                // does not.
                if (during > 50 && during < 200 && mCanPerformOnClick) {
                    performClick();
                }
                mCanPerformOnClick = true;
                mDownTime = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float distance_x = event.getX() - old_x;
                float distance_y = event.getY() - old_y;
                // Movement is measured between successive move events, not from the down point,
                // and positions are truncated to whole pixels. A slow drag of 5 px per event
                // therefore never cancels the click.
                old_x = (int) event.getX();
                old_y = (int) event.getY();

                if (mCanPerformOnClick) {
                    // 如果移动了7个像素，则取消点击事件
                    if (Math.abs(distance_x) > 7 || Math.abs(distance_y) > 7) {
                        mCanPerformOnClick = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture resets the flag and the press time without clicking.
                mCanPerformOnClick = true;
                mDownTime = 0;
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
