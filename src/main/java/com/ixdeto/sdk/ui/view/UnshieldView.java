/*
 * Gray full-size overlay that the user dismisses by dragging a finger downward. Touches go through
 * a GestureDetector: each downward scroll step moves the view's content down, capped at
 * DEFAULT_HEIGH pixels in total, and one more downward step after the cap resets the offset and
 * hides the view. Lifting the finger snaps the content back to 0. Becoming VISIBLE or GONE is
 * reported to the registered ShieldListener.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdeto.sdk.ui.R;

/**
 * Y轴滚动
 */
public class UnshieldView extends RelativeLayout implements View.OnTouchListener{

	public UnshieldView(Context context) {
		super(context);
		initViews();
	}

	public UnshieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Offset in pixels accumulated during the current gesture; it stays between 0 and
	 * -DEFAULT_HEIGH and is reset on each touch down.
	 */
	int mScrollDistance_Y=0;
	private static final int DEFAULT_HEIGH=300;
	private View mShieldRel;
	public void initViews() {
		// With attachToRoot true, inflate returns the root, so mShieldRel is this view itself and
		// the touch listener covers the whole overlay.
		mShieldRel= LayoutInflater.from(getContext()).inflate(
				R.layout.unshield_froster_glass, this, true);
		setBackgroundColor(0xFFDDDDDD);
		mShieldRel.setOnTouchListener(this);
	}

	/**
	 * Only VISIBLE and GONE notify the listener; INVISIBLE notifies nothing, and nothing happens
	 * while no listener is registered.
	 */
	@Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if(mShieldListener != null){
                mShieldListener.shield();
            }
        } else if (visibility == View.GONE) {
            if(mShieldListener != null){
                mShieldListener.closeShied();
            }
        }

    }
	
	public interface ShieldListener{
		/**
		 * 添加屏蔽
		 */
		public void shield();
		/**
		 * 去除屏蔽
		 */
		public void closeShied();
	}

	public void addShieldListener(ShieldListener shieldListener){
		mShieldListener = shieldListener;
	}

	/**
	 * onDown must return true, or the detector reports no scroll events for the gesture.
	 */
	private GestureDetector detector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {
				/*
				 * touch down
				 */
				public boolean onDown(MotionEvent e) {
					mScrollDistance_Y = 0;
					return true;
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return scrollVertical(distanceY);
				}

			});

	private ShieldListener mShieldListener;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Snaps the content back when the finger lifts; the accumulator keeps its value until the
		// next onDown.
		if(action==MotionEvent.ACTION_UP){
			mShieldRel.scrollTo(0, 0);
		}
		return detector.onTouchEvent(event);
	}

    /**
     * onScroll's distanceY is the previous Y minus the current Y, so it is negative when the
     * finger moves down; upward steps return false and move nothing. Example: offset -280 and step
     * -50 give a sum of -330, so errorDis is -30, the view scrolls by -20 and the offset lands
     * exactly on -300. The next downward step then hits the == branch and hides the view. A step
     * between -1 and 0 truncates to 0 and counts as scrolled with no movement.
     */
    private boolean scrollVertical(float distanceY) {
    	boolean isScrolled=false;
    	int distanceY_INT=(int)distanceY;
		if(((int)distanceY) <= 0){
			int errorDis=0;
			if(mScrollDistance_Y<=0&&mScrollDistance_Y>-DEFAULT_HEIGH){
				if(mScrollDistance_Y+distanceY_INT<-DEFAULT_HEIGH){
					errorDis=mScrollDistance_Y+distanceY_INT+DEFAULT_HEIGH;
				}
				scrollBy(0, distanceY_INT-errorDis);
				mScrollDistance_Y+=distanceY_INT-errorDis;
			}else if(mScrollDistance_Y==-DEFAULT_HEIGH){
				mShieldRel.scrollTo(0, 0);
				mScrollDistance_Y = 0;
				setVisibility(View.GONE);
			}
			isScrolled = true;
		}else{
			isScrolled = false;
		}
		return isScrolled;
	} 

}
