/*
 * Shows a dialog after a stream ends, with a title and a list of viewers drawn by
 * ToatalViewsAdapter. The dialog cannot be cancelled by back or an outside touch, and its close
 * button is hidden. Its two action buttons are therefore the way out: each passes its view to the
 * host's mOnSwitchListener and then dismisses. setShowData and setStayClickable touch views found
 * in onCreate, so they must run after the dialog is created.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.ToatalViewsAdapter;
import com.ixdeto.sdk.ui.bean.LiveLookerListInfo;

/**
 * 提示对话框
 */
public class StreamEndDialog extends Dialog {

	public static class StreamEndData {
		public String title;
		public LiveLookerListInfo listInfo;
	}

	private TextView mTitleTV;
	private Button mCloseBtn;
	private Button mSwitchBtn;
	private Button mStayBtn;
	private ListView mListView;
	private Activity mActivity;
	/**
	 * The adapter keeps this object, and setShowData refills it in place rather than replacing it.
	 */
	LiveLookerListInfo lvs = new LiveLookerListInfo();
	private ToatalViewsAdapter mAdapter;
	private View.OnClickListener mOnSwitchListener;

	private StreamEndData mData;

	public StreamEndDialog(Context context) {
		super(context, R.style.Dialog);
		// When the context is not an Activity, mActivity stays null and is still passed to the
		// adapter.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_streamend);
		initView();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	void initView() {
		mCloseBtn = (Button) findViewById(R.id.streamenddialog_cancel_btn);
		mTitleTV = (TextView) findViewById(R.id.streamenddialog_title);
		mSwitchBtn = (Button) findViewById(R.id.streamenddialog_left_btn);
		mStayBtn = (Button) findViewById(R.id.streamenddialog_right_btn);
		mListView = (ListView) findViewById(R.id.streamenddialog_listview);
		mAdapter = new ToatalViewsAdapter(mActivity, lvs, false);
		mListView.setAdapter(mAdapter);

		mCloseBtn.setVisibility(View.INVISIBLE);

		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Both buttons call the same listener, which can tell them apart by the clicked view's id.
		mStayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSwitchListener != null) {
					mOnSwitchListener.onClick(v);
				}
				dismiss();
			}
		});
		mSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSwitchListener != null) {
					mOnSwitchListener.onClick(v);
				}
				dismiss();
			}
		});

	}

	public void setStayClickable(boolean isClick) {
		mStayBtn.setClickable(isClick);
		if (isClick) {
			mStayBtn.setBackgroundResource(R.drawable.dialog_right_btn_bg);
		} else {
			mStayBtn.setBackgroundResource(R.drawable.dialog_disabled_bg);
		}
	}

	/**
	 * A null argument leaves the title and list unchanged. Otherwise the old viewer list is
	 * cleared before the new entries are copied in.
	 */
	public void setShowData(StreamEndData data) {
		if (data != null) {
			lvs.clear();
			mData = data;
			mTitleTV.setText(mData.title);
			lvs.addAll(mData.listInfo);
			mAdapter.notifyDataSetChanged();
		}
	}

	public View.OnClickListener getmOnSwitchListener() {
		return mOnSwitchListener;
	}

	public void setmOnSwitchListener(View.OnClickListener mOnSwitchListener) {
		this.mOnSwitchListener = mOnSwitchListener;
	}
}
