/*
 * A RelativeLayout that places an optional head view just above its own top edge and turns
 * vertical drags into scrolling that reveals it, first by scrolling the layout and then by
 * scrolling the head. Horizontal drags are only summed and reported on release, quick small
 * touches are reported as clicks, and every release snaps both the layout and the head back to
 * zero. onMeasure copies the head's height into DEFAULT_TOPACTION_HEIGH, which both ScrollVertical
 * and onLayout read. onLayout also infers soft keyboard show and hide from changes in the layout's
 * bottom coordinate.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixdeto.sdk.ui.util.DebugLog;

@SuppressWarnings("unused")
public class MRelativelayout extends RelativeLayout
{	
	/**
	 * mHeadHeigh and mHeadWidth take the head's measured size in onMeasure, and onLayout uses the
	 * width for the head's bounds.
	 */
	int	mHeadHeigh, mHeadWidth, mHeadScrollDistance_Y = 0, mHeadScrollDistance_x = 0;

	/**
	 * Accumulated vertical offset; ScrollVertical moves it between 0 and -DEFAULT_TOPACTION_HEIGH,
	 * with negative meaning the content is pulled down, and processAcionUp resets it to 0.
	 */
	int	mScrollDistance_Y = 0;
	
	/**
	 * Sum of the horizontal drag steps since the last reset, compared with the slip distance on
	 * ACTION_UP.
	 */
	float	mScrollDistance_X = 0;

	int		mScrollCount = 0;

	/**
	 * Starts at 500 and is replaced by the head's measured height in onMeasure once a head is set.
	 */
	int DEFAULT_TOPACTION_HEIGH = 500;

	/**
	 * The mTotalDistance fields hold the down point until ACTION_UP turns them into absolute
	 * displacements; x_old and y_old hold the previous move point for per-step deltas.
	 */
	private float mTotalDistance_X = 0, mTotalDistance_Y = 0, x_old = 0, y_old = 0;

	private boolean mCanScroll = true, mCanScrollH = true;

	/**
	 * Divides the head height to set where the layout stops scrolling and the head takes over;
	 * setHeadScale(0) would make ScrollVertical throw ArithmeticException on the integer division.
	 */
	int	scale		= 1;
	/**
	 * Time of ACTION_DOWN in milliseconds, used on ACTION_UP to tell taps from longer gestures.
	 */
	private long	mScrollDuring	= 0;

	private View	mHead;

	ScrollView		scrollView;

	private int		keyboardHeight;
	float			old_x, old_y;

	public final static byte		KEYBOARD_STATE_INIT		= -1;
	public final static byte		KEYBOARD_STATE_HIDE		= -2;
	public final static byte		KEYBOARD_STATE_SHOW		= -3;


	private onKybdsChangeListener	mListener;

	/**
	 * Starts at 0, which matches no KEYBOARD_STATE value, so the first INIT report always fires;
	 * it then stops the same state from being reported twice in a row.
	 */
	private int						lastState;

	private boolean					mHasKeybord;

	private boolean					mHasInit;

	/**
	 * Largest layout bottom seen since the first layout pass; a smaller bottom is read as a
	 * keyboard covering the difference.
	 */
	private int						mHeight;




	public MRelativelayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void onConfigurationChange(Configuration config)
	{

	}

	// The soft keyboard state is derived from changes of the layout bottom.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (this.mHead != null)
		{
			// The head sits in a band of its own height above the top edge, so it only shows once
			// the content is scrolled to negative y; re-placing it here keeps it there after every
			// requestLayout.
			this.mHead.layout(0, -DEFAULT_TOPACTION_HEIGH, mHeadWidth, 0);
		}
		DebugLog.log("MRelativelayout", "Keyboard mHeight="+mHeight+",b="+b);
		boolean execute = false;
		
		// The first pass records the bottom as the baseline and reports INIT with height 0;
		// execute stops a SHOW or HIDE from also firing in that same pass.
		if (!mHasInit)
		{
			mHasInit = true;
			mHeight = b;
			if (null != mListener)
			{
				if (KEYBOARD_STATE_INIT != lastState)
				{
					execute = true;
					lastState = KEYBOARD_STATE_INIT;
					mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT, 0);
				}
			}
		}
		else
		{
			// The baseline only grows, so a taller layout after a rotation or a bar hiding becomes
			// the new reference.
			mHeight = mHeight < b ? b : mHeight;
		}

		// With a baseline of 1800 and b of 1000, keyboardHeight is 800 and SHOW is reported with
		// -800; once b returns to 1800, HIDE is reported with 800.
		if (mHasInit && mHeight > b)
		{
			mHasKeybord = true;
			if (null != mListener && KEYBOARD_STATE_SHOW != lastState && !execute)
			{
				execute = true;
				keyboardHeight = mHeight - b;
				lastState = KEYBOARD_STATE_SHOW;
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW, -1 * keyboardHeight);
			}
		}
		// HIDE needs an earlier shrink to have set mHasKeybord, and it reuses the height stored by
		// the last SHOW.
		if (mHasInit && mHasKeybord && mHeight == b)
		{
			mHasKeybord = false;
			if (null != mListener && KEYBOARD_STATE_HIDE != lastState && !execute)
			{
				lastState = KEYBOARD_STATE_HIDE;
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE, keyboardHeight);
			}
		}
	}

	public void setHeadView(View head)
	{
		this.mHead = head;
		// The head becomes an ordinary child, so it is measured and laid out with the others.
		addView(head);
	}

	public void setHeadScale(int s)
	{
		this.scale = s;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return super.generateDefaultLayoutParams();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mHead != null)
		{
			// Measuring the head first lets DEFAULT_TOPACTION_HEIGH hold its height before the
			// normal measure pass and the next onLayout.
			measureChildWithMargins(mHead, widthMeasureSpec, 0,
					heightMeasureSpec, 0);
			mHeadHeigh = mHead.getMeasuredHeight();
			mHeadWidth = mHead.getMeasuredWidth();
			DEFAULT_TOPACTION_HEIGH = mHeadHeigh;
		}
		else
		{
			mHeadHeigh = 0;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN :
				// Start point and time are kept for step deltas, tap detection and duration;
				// returning true without calling super keeps the gesture's later events coming to
				// this view.
				x_old = event.getX(0);
				y_old = event.getY(0);
				mTotalDistance_X = event.getX(0);
				mTotalDistance_Y = event.getY(0);
				mScrollDuring = System.currentTimeMillis();
				
				return ret;
			case 6 : 
				mScrollDistance_Y = DEFAULT_TOPACTION_HEIGH / scale;
				break;
			case MotionEvent.ACTION_MOVE :
				float distance_x = event.getX(0) - x_old;
				float distance_y = event.getY(0) - y_old;
				// Jumps of more than 300 px in any direction are dropped.
				if(Math.abs(distance_x) > 300 || Math.abs(distance_y) > 300){
					distance_x = 0;
					distance_y = 0;
				}
				// Deltas are negated, so a finger moving up gives a positive step, which
				// ScrollVertical treats as scrolling back toward 0.
				if (getScrollType(-distance_x, -distance_y) == 1)
				{
					if (mCanScroll)
					{
						ScrollVertical(-distance_y);
						
					}
				}else{
					if (mCanScrollH)
					{
						scrollHorizontal(-distance_x);
					}
				}
				x_old = event.getX(0);
				y_old = event.getY(0);
				break;
			case MotionEvent.ACTION_UP :
				// Gesture length in ms, used for both the 200 ms end-of-scroll and the tap checks.
				long during = System.currentTimeMillis() - mScrollDuring;
				
				mTotalDistance_X =
						Math.abs(event.getX(0) - mTotalDistance_X);
				mTotalDistance_Y =
						Math.abs(event.getY(0) - mTotalDistance_Y);
				int slipDistance = 0;
				if(onMRelativeLayoutCallback != null) {
					slipDistance = onMRelativeLayoutCallback.getSlipDistance();
				}
				// The slip distance is 0 without a callback, so any horizontal movement goes to
				// the horizontal listener; otherwise the gesture is a vertical end or a tap, and a
				// tap must move under 13 px on each axis within 200 ms.
				if(Math.abs(mScrollDistance_X ) > slipDistance) {
					if (mScrollHorizontalListener != null) 
					{
						mScrollHorizontalListener.scrollDistance(mScrollDistance_X);
					}
				}
				else
				{
					if(during > 200){
						mScrollVerticalListener.onScrollEndAcyionUp();
					} 
					if(mTotalDistance_X < 13 && mTotalDistance_Y < 13
							&& during < 200 && mOnClickListener !=null)
					{
						mOnClickListener.mClick();
					}
					processAcionUp(event);
				}
				processAcionUp(event);
			case MotionEvent.ACTION_CANCEL :
				processAcionUp(event);
				break;
		}
		ret = super.onTouchEvent(event);

		return ret;
	}

	private void
			processAcionUp(MotionEvent event)
	{
		// Clears all gesture counters and returns the layout and the head to scroll 0, so each
		// gesture starts from rest.
		mTotalDistance_X = 0;
		mTotalDistance_Y = 0;
		mScrollDistance_X = 0;
		mScrollDistance_Y = 0;
		
		x_old = 0;
		y_old = 0;

		scrollTo(0, 0);
		mHead.scrollTo(0, 0);
	}


	public interface OnScrollVerticalListener
	{
		public void onScroll(float dis);
		public void onScrollEndAcyionUp();
	}

	private OnScrollVerticalListener	mOnScrollVerticalListener;
	private OnMRelativeLayoutCallback onMRelativeLayoutCallback;
	
	public OnScrollVerticalListener getOnScrollListener()
	{
		return mOnScrollVerticalListener;
	}

	public void
			setOnScrollVerticalListener(OnScrollVerticalListener mOnScrollListener)
	{
		this.mOnScrollVerticalListener = mOnScrollListener;
	}

	public boolean isCanScroll()
	{
		return mCanScroll;
	}

	public void setCanScroll(boolean mCanScroll)
	{
		this.mCanScroll = mCanScroll;
	}

	public boolean
			ismCanScrollH()
	{
		return mCanScrollH;
	}

	public void setmCanScrollH(boolean mCanScrollH)
	{
		this.mCanScrollH = mCanScrollH;
	}

	int getScrollType(float distanceX, float distanceY)
	{
		// Deltas are truncated to int first: (3.5, 10) gives 1, (10, 3) gives -1, and (0.4, 8)
		// also gives 1 because 0.4 truncates to 0.
		if ((Math.abs((int) distanceY) > Math.abs((int) distanceX))
			|| Math.abs((int) distanceY) == 0
			|| Math.abs((int) distanceX) == 0)
		{
			return 1;
		}
		else
		{
			return -1;
		}

	}

	/**
	 * Scrolls in two stages. With a head of 300 and scale 2 the limit is -150: from 0 a step of
	 * -100 scrolls the layout to -100; a step of -80 would pass -150, so errorDis is -30 and only
	 * -50 is applied; the next -80 then scrolls the head, giving -230.
	 */
	void ScrollVertical(float distanceY)
	{
		float dis = distanceY;
		int distanceY_INT = (int) dis;
		int dis_limit = -DEFAULT_TOPACTION_HEIGH / scale;

		if (dis > 0)
		{
			if (mScrollDistance_Y <= 0 && mScrollDistance_Y >= dis_limit)
			{
				int errorDis = 0;
				// Moving back up is clipped at 0: at -10 a step of +30 gives errorDis 20, so only
				// 10 is applied.
				if (mScrollDistance_Y + distanceY_INT > 0)
				{
					errorDis = distanceY_INT + mScrollDistance_Y;
				}
				this.scrollBy(0, distanceY_INT - errorDis);
				mScrollDistance_Y = mScrollDistance_Y
					+ (distanceY_INT - errorDis);
			mScrollVerticalListener.onScroll(mScrollDistance_Y);
			}
			else if (mScrollDistance_Y <= 0
				&& mScrollDistance_Y <= dis_limit
				&& mScrollDistance_Y >= -DEFAULT_TOPACTION_HEIGH)
			{
				int errorDis = 0;
				if (mScrollDistance_Y + distanceY_INT > 0)
				{
					errorDis = distanceY_INT + mScrollDistance_Y;
				}
				else if (mScrollDistance_Y + distanceY_INT > dis_limit)
				{
					// A step from the head band that would cross dis_limit stops there. At -160
					// with limit -150 and a step of +20, errorDis is 10 and the head moves 10.
					errorDis =
							mScrollDistance_Y
								+ distanceY_INT
								- dis_limit;
				}
				mHead.scrollBy(0, distanceY_INT - errorDis);
				mScrollDistance_Y = mScrollDistance_Y +
					(distanceY_INT - errorDis);
			mScrollVerticalListener.onScroll(mScrollDistance_Y);
			}

		}
		else
		{

			if (mScrollDistance_Y <= 0 && mScrollDistance_Y > dis_limit)
			{
				int errorDis = 0;
				if (mScrollDistance_Y + distanceY_INT < dis_limit)
				{
					errorDis =
							(DEFAULT_TOPACTION_HEIGH / scale)
								+ (mScrollDistance_Y + distanceY_INT);
				}
				this.scrollBy(0, distanceY_INT - errorDis);
				mScrollDistance_Y =
						mScrollDistance_Y + (distanceY_INT - errorDis);
			mScrollVerticalListener.onScroll(mScrollDistance_Y);

			}
			else if (mScrollDistance_Y <= 0
				&& mScrollDistance_Y <= dis_limit
				&& mScrollDistance_Y > -DEFAULT_TOPACTION_HEIGH)
			{
				int errorDis = 0;
				if (mScrollDistance_Y + distanceY_INT < -DEFAULT_TOPACTION_HEIGH)
				{
					errorDis =
							(DEFAULT_TOPACTION_HEIGH)
								+ (mScrollDistance_Y + distanceY_INT);
				}
				mHead.scrollBy(0, distanceY_INT - errorDis);
				mScrollDistance_Y =
						mScrollDistance_Y + (distanceY_INT - errorDis);
			mScrollVerticalListener.onScroll(mScrollDistance_Y);
			}
		}
		// The layout request runs onLayout again, which puts the head back in its band.
		requestLayout();
		invalidate();
	}

	void scrollHorizontal(float distanceX)
	{
		// Only accumulates; nothing moves on screen horizontally.
		mScrollDistance_X = mScrollDistance_X + distanceX;
	}

	public void
			setOnScrollHorizontalListener(OnScrollHorizontalListener listener)
	{
		this.mScrollHorizontalListener = listener;
	}

	public interface OnMRelativeLayoutCallback {
		public int getSlipDistance();
	}

	public void setOnMRelativeLayoutCallback(OnMRelativeLayoutCallback onMRelativeLayoutCallback) {
		this.onMRelativeLayoutCallback = onMRelativeLayoutCallback;
	}

	private OnScrollHorizontalListener	mScrollHorizontalListener;

	public interface OnScrollHorizontalListener
	{
		public void scrollDistance(float dis);
	}



	/**
	 * Initialised here and never reassigned, so ScrollVertical and ACTION_UP call it without a
	 * null check; it forwards to the listener set through setOnScrollVerticalListener and drops
	 * events when none is set.
	 */
	private OnScrollVerticalListener	mScrollVerticalListener	= new OnScrollVerticalListener()
																{

																	@Override
																	public void onScroll(float dis)
																	{
																		if (null != mOnScrollVerticalListener)
																		{
																			mOnScrollVerticalListener.onScroll(dis);
																		}
																	}

																	@Override
																	public void onScrollEndAcyionUp() {
																		if (null != mOnScrollVerticalListener) {
																			mOnScrollVerticalListener.onScrollEndAcyionUp();
																		}
																	}
																};

	public static class MLayoutPramas extends RelativeLayout.LayoutParams
	{

		public MLayoutPramas(Context c, AttributeSet attrs)
		{
			super(c, attrs);
		}

		public MLayoutPramas(int w, int h)
		{
			super(w, h);
		}

	}
	
	public interface MOnClickListener
	{   
		public void mClick();
	}
	
	private MOnClickListener	mOnClickListener;
	
	public MOnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public void setMOnClickListener(MOnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}
	
	public static interface onKybdsChangeListener
	{
		public void onKeyBoardStateChange(int state, int keyboardHeight);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Looks only at the first child whose simple class name matches ChatView's and tests the raw
	 * touch point against its on-screen visible rectangle, with its right 200 px trimmed; returns
	 * false when there is no such child.
	 */
	protected boolean isChildNeedVerticalScroll(MotionEvent ev) {
		for (int i = 0, count = getChildCount(); i < count; i++) {
			
			View childView = getChildAt(i);
			
			String name = childView.getClass().getSimpleName();
			
			if (!name.equals(ChatView.class.getSimpleName())) {
				continue;
			}
			
			Rect rect = new Rect();
			childView.getGlobalVisibleRect(rect);
			rect.right = rect.right - 200;
			return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
		}
		return false;
	}
}
