/*
 * Top action strip with GoPro, schedule and broadcast entries that follows a vertical scroll
 * reported by MRelativelayout. On each onScroll it picks the first entry whose top lies below the
 * status bar, highlights it and remembers it in mCurrentSelectedView. It also calls the
 * scroll-to-end listener when the scrolled distance equals the view's height. onScrollEndAcyionUp
 * clears the remembered selection once a schedule listener is set. The broadcast entry starts
 * hidden, and the GoPro entry is shown only when LiveConstants.isGoProOpen() is true.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.Utils;

public class TopActionView extends LinearLayout implements MRelativelayout.OnScrollVerticalListener {

	private TextView mGoPro_TV;
	
	private TextView mSchedule_TV;

	private TextView mBroadcast_TV;

	private OnScheduleBroadcastListener mScheduleBroadcastListener;

	private OnScrollToEndListener mScrollToEndListener;

	private int statusHeight;
	
    private Activity mActivity;

	/**
	 * The context must be an Activity, since it is cast and used to read the status bar height;
	 * any other Context throws ClassCastException.
	 */
	public TopActionView(Context context) {
		super(context);
        
        mActivity = (Activity) context;
		statusHeight = Utils.getStatusHeight(mActivity);
        
		init();
	}

	void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_top_action, this, true);
		mGoPro_TV = (TextView) findViewById(R.id.top_action_1);
		mSchedule_TV = (TextView) findViewById(R.id.top_action_2);
		mBroadcast_TV = (TextView) findViewById(R.id.top_action_3);
		mBroadcast_TV.setVisibility(View.GONE);
		if(LiveConstants.isGoProOpen()){
			mGoPro_TV.setVisibility(View.VISIBLE);
		} else {
			mGoPro_TV.setVisibility(View.GONE);
		}
	}

	public void setOnScheduleBroadcastListener(
			OnScheduleBroadcastListener mScheduleListener) {
		this.mScheduleBroadcastListener = mScheduleListener;
	}

	public interface OnScheduleBroadcastListener {
		public void onGoPro();

		public void onSchedule();

		public void onBroadcast();
	}

	public void setOnScrollToEndListener(OnScrollToEndListener endListener) {
		this.mScrollToEndListener = endListener;
	}

	public interface OnScrollToEndListener {
		public void scrollToEndListener();
	}

	private View mCurrentSelectedView = null;

	/**
	 * Checks in the fixed order GoPro, schedule, broadcast, skipping GONE entries. An entry counts
	 * when its screen y minus statusHeight is at least 0, e.g. y 40 with a 50 px status bar fails.
	 * If none qualify, it returns null and leaves the backgrounds as they were.
	 */
	public View getFirstVisiableView() {

		int[] location_scr_sche = new int[2];
		int[] location_scr_bro = new int[2];
		int[] location_scr_gopro = new int[2];

		mGoPro_TV.getLocationOnScreen(location_scr_gopro);
		mSchedule_TV.getLocationOnScreen(location_scr_sche);
		mBroadcast_TV.getLocationOnScreen(location_scr_bro);
		
		
		String statusH = location_scr_bro[1] + "";

		boolean goproIsOnScreen;
		if (mGoPro_TV.getVisibility() == View.GONE) {
			goproIsOnScreen = false;
		} else {
			goproIsOnScreen = (location_scr_gopro[1] - statusHeight >= 0);
		}

		boolean schIsOnScreen = (location_scr_sche[1] - statusHeight >= 0);
		
		boolean broIsOnScreen;
		if (mBroadcast_TV.getVisibility() == View.GONE) {
			broIsOnScreen = false;
		} else {
			broIsOnScreen = (location_scr_bro[1] - statusHeight >= 0);
		}

		if (goproIsOnScreen) {
			mGoPro_TV.setBackgroundResource(R.drawable.top_action_bg_selected);
			mSchedule_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mBroadcast_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mCurrentSelectedView = mGoPro_TV;
		} else if (schIsOnScreen) {
			mGoPro_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mSchedule_TV.setBackgroundResource(R.drawable.top_action_bg_selected);
			mBroadcast_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mCurrentSelectedView = mSchedule_TV;

		} else if (broIsOnScreen) {
			mGoPro_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mSchedule_TV.setBackgroundResource(R.drawable.top_action_bg_normal);
			mBroadcast_TV.setBackgroundResource(R.drawable.top_action_bg_selected);
			mCurrentSelectedView = mBroadcast_TV;
		} else {
			mCurrentSelectedView = null;
		}
		
		return mCurrentSelectedView;

	}

	@Override
	public void onScroll(float distance) {

		getFirstVisiableView();

		// This is an exact float comparison: with a measured height of 300, only a distance of
		// -300.0 fires the listener.
		if (-distance == getMeasuredHeight()) {
			if (mScrollToEndListener != null) {
				mScrollToEndListener.scrollToEndListener();
			}
		}
	}

	//滑动结束时调用
	@Override
	public void onScrollEndAcyionUp() {

		// The selection is cleared only when both a schedule listener and a selection exist.
		if (mScheduleBroadcastListener != null && mCurrentSelectedView != null) {
			mCurrentSelectedView.getId();
			mCurrentSelectedView = null;
		}

	}
}
