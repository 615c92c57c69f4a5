/*
 * Inflates a horizontal or vertical layout into itself, installs the subclass's default drawable,
 * and then resets. Each public state method sets the label for this layout's mode and then calls
 * the matching Impl hook. Subclasses therefore only animate the image and never touch the text.
 * The header and the footer share this class and differ only in the mode passed in.
 */
package com.ixdeto.sdk.ui.view.pullrefreshview.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshBase;

/**
 * The header (pull from the start) or footer (pull from the end) of a pull-to-refresh list: an
 * image and a label that tells what letting go does. Subclasses draw the image's states.
 */
public abstract class LoadingLayout extends FrameLayout {

	/**
	 * Protected so that subclasses animate it directly.
	 */
	protected final ImageView mHeaderImage;
	protected final PullToRefreshBase.Mode mMode;
	private final TextView mHeaderText;
	private final View mInner;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context);
		mMode = mode;
		LayoutInflater.from(context).inflate(scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL
				? R.layout.pull_to_refresh_header_horizontal : R.layout.pull_to_refresh_header_vertical, this);
		mInner = findViewById(R.id.fl_inner);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		// The drawable is already in the image view when onLoadingDrawableSet sees it.
		Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId());
		mHeaderImage.setImageDrawable(drawable);
		onLoadingDrawableSet(drawable);
		// onLoadingDrawableSet and resetImpl run from this constructor, before the subclass's own
		// field initializers have run.
		reset();
	}

	private void setLabel(int fromStart, int fromEnd) {
		// Only PULL_FROM_END takes the bottom strings; PULL_FROM_START, BOTH and DISABLED all take
		// the start strings.
		mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? fromEnd : fromStart);
	}

	public final void hideAllViews() {
		// INVISIBLE keeps the inner view's space in the layout, so the size does not change.
		mInner.setVisibility(View.INVISIBLE);
	}

	public final void showInvisibleViews() {
		mInner.setVisibility(View.VISIBLE);
	}

	/**
	 * From PullToRefreshBase this is the open height over the full height, from 0 upward and
	 * possibly above 1.
	 */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		setLabel(R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_from_bottom_pull_label);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		setLabel(R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_from_bottom_release_label);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		setLabel(R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
		refreshingImpl();
	}

	/**
	 * Shows the same label as pullToRefresh; only the Impl hook differs.
	 */
	public final void reset() {
		setLabel(R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_from_bottom_pull_label);
		resetImpl();
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
