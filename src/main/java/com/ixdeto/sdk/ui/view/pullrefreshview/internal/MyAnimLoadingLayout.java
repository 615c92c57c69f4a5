/*
 * Loading view for the pull-to-refresh list. It shows a fixed first frame while idle and switches
 * to a frame animation while refreshing. The pull, release and drawable callbacks are empty, so
 * the image does not change during a pull. Reset hides the image for PULL_FROM_END and restores
 * the first frame for other modes.
 */
package com.ixdeto.sdk.ui.view.pullrefreshview.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshBase;

public class MyAnimLoadingLayout extends LoadingLayout {
	private AnimationDrawable animationDrawable;
	public MyAnimLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		mHeaderImage.setImageResource(R.drawable.pull_loading_1);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.setImageResource(R.drawable.pull_loading);
		// The cast needs pull_loading to be an animation-list drawable; any other type throws
		// ClassCastException.
		animationDrawable=(AnimationDrawable)mHeaderImage.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		// clearAnimation affects only view Animations; setting the first frame is what replaces
		// the running AnimationDrawable. In the PULL_FROM_END branch the image is only hidden.
		if (mMode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mHeaderImage.setVisibility(View.INVISIBLE);
			mHeaderImage.clearAnimation();
		} else if (mMode == PullToRefreshBase.Mode.PULL_FROM_START) {
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderImage.clearAnimation();
			mHeaderImage.setImageResource(R.drawable.pull_loading_1);
		}else{
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderImage.clearAnimation();
			mHeaderImage.setImageResource(R.drawable.pull_loading_1);
		}
	}
	/**
	 * Same first frame as the constructor and resetImpl, so the idle image is consistent.
	 */
	@Override
	protected int getDefaultDrawableResId() {
	    return R.drawable.pull_loading_1;
	}
}
