/*
 * Lays out three children from top to bottom: a header, the refreshable view and a footer. The
 * header and footer start at zero height, and the middle view takes the rest of the space.
 * onInterceptTouchEvent picks a pull direction once the finger passes the touch slop and the
 * subclass reports the matching edge. onTouchEvent then sizes the chosen layout and drives its
 * labels, and on release it either opens the layout and calls the listener, or collapses it.
 * mRefreshing blocks all touch handling until onRefreshComplete.
 */
package com.ixdeto.sdk.ui.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdeto.sdk.ui.view.pullrefreshview.internal.LoadingLayout;
import com.ixdeto.sdk.ui.view.pullrefreshview.internal.MyAnimLoadingLayout;

/**
 * A view that refreshes when pulled down at its top (the header) and loads more when pulled up at
 * its bottom (the footer). The header and footer grow with the pull, at half its distance; let go
 * past their full height, the listener is called and they stay open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The layout opens by the finger's travel divided by this, so a 120 px drag opens it 60 px.
	 */
	private static final float FRICTION = 2f;
	/**
	 * At density 2 this is 120 px of open height, which takes 240 px of finger travel.
	 */
	private static final int OPEN_HEIGHT_DP = 60;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * Null while no pull is under way, otherwise the direction chosen in onInterceptTouchEvent and
	 * kept for the rest of the gesture.
	 */
	private Mode mPulling;
	/**
	 * True from a release past full height until onRefreshComplete; while it is set, both touch
	 * handlers return false and the child gets every event.
	 */
	private boolean mRefreshing;
	/**
	 * The ACTION_DOWN y in this view's coordinates; both pull distances are measured from it.
	 */
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new MyAnimLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		mFooterLayout = new MyAnimLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);
		mRefreshableView = createRefreshableView(context, attrs);
		// Weight 1 on the middle view means a growing header or footer shrinks the list rather
		// than scrolling it.
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last row at the bottom and more may be loaded. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Also runs when a pull is let go short of full height, so it collapses both layouts and puts
	 * their labels back.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		setOpen(mHeaderLayout, 0);
		setOpen(mFooterLayout, 0);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mPulling = null;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - mInitialY;
				// With a 16 px slop, a 20 px drag down while the list is at its top chooses the
				// header.
				if (dy > mTouchSlop && isReadyForPullStart()) {
					mPulling = Mode.PULL_FROM_START;
				} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
					mPulling = Mode.PULL_FROM_END;
				}
				break;
			default:
				break;
		}
		// Returning true takes the gesture from the child, which gets ACTION_CANCEL; later events
		// come to onTouchEvent.
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A DOWN that reaches here unclaimed returns false, so the rest of that gesture is not
		// delivered here.
		if (mPulling == null || mRefreshing) {
			return false;
		}
		LoadingLayout layout = mPulling == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		int full = (int) (OPEN_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// Clamped at 0, so dragging back past the start keeps the layout closed; 300 px down on
		// the header opens 150 px.
		int distance = (int) (Math.max(0f, mPulling == Mode.PULL_FROM_START ? event.getY() - mInitialY : mInitialY - event.getY()) / FRICTION);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				setOpen(layout, distance);
				// The fraction of full height, which can exceed 1: at density 3, 90 px open gives
				// 0.5.
				layout.onPull(distance / (float) full);
				if (distance >= full) {
					layout.releaseToRefresh();
				} else {
					layout.pullToRefresh();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_CANCEL counts as a release, so a cancelled pull that is past full height
				// still refreshes.
				if (distance >= full) {
					startRefreshing(layout, full);
				} else {
					onRefreshComplete();
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * Snaps the layout to exactly full height, however far it was pulled, before the listener runs
	 * on the UI thread.
	 */
	private void startRefreshing(LoadingLayout layout, int full) {
		// Set before the listener is called, so a listener that calls onRefreshComplete straight
		// away leaves it cleared.
		mRefreshing = true;
		setOpen(layout, full);
		layout.refreshing();
		if (mOnRefreshListener != null) {
			if (layout == mHeaderLayout) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Writing a new height into the existing LinearLayout params and setting them again triggers a
	 * relayout.
	 */
	private void setOpen(LoadingLayout layout, int height) {
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.height = height;
		layout.setLayoutParams(params);
	}
}
