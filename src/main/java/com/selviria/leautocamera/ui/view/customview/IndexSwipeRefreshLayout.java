/*
 * Keeps the pull-to-refresh gesture from taking drags that are mostly sideways. Each ACTION_MOVE
 * compares horizontal and vertical travel from the last ACTION_DOWN point. A mostly horizontal
 * move is not intercepted, so child views keep the touches; any other event goes to the
 * superclass.
 */
package com.selviria.leautocamera.ui.view.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selviria.leautocamera.utils.Logger;

public class IndexSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX;
    private float startY;
    private boolean mIsVpDragger;

    public IndexSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                Logger.e("SWIP", "ACTION_DOWN startX : " + startX + " startY: " + startY);
                // A new gesture starts with the flag cleared, and the down point becomes the
                // baseline for every move that follows.
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                Logger.e("SWIP", "ACTION_MOVE distanceX : " + distanceX + " distanceY: " + distanceY+" : endY "+endY+"   endX: "+endX);
                // Ties count as horizontal. A down at (100,200) then a move to (130,210) gives 30
                // against 10 and returns false. A move to (105,260) gives 5 against 60 and falls
                // through to super.
                if (distanceX >= distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                Logger.e("SWIP", "ACTION_UP   ACTION_CANCEL ");
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
