/*
 * Shows an invitation dialog with a name, a description, a round avatar loaded from a picture URL,
 * and join and reject actions. The constructor only stores the three strings, and onCreate
 * inflates the layout, fills the views and makes the dialog the click listener for both actions.
 * onClick hands the choice to an optional OnInviteClickListener.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InviteDialog extends Dialog implements View.OnClickListener {

	private String mTitle;
	private String mName;
	private String mPic;
	private TextView mTitleTextView;
	private TextView mDecriptionTextView;
	private TextView mJoinTextView;
	private TextView mRejectTextView;
	private RoundImageView mIcoImageView;

	public static interface OnInviteClickListener {
		public void onJoinClickListener();

		public void onRejectClickListener();
	}

	private OnInviteClickListener mOnInviteClickListener;

	public InviteDialog(Context context, String title, final String name,
			String pic) {
		super(context, R.style.Dialog);

		// Neither back nor an outside touch closes it, so only the join and reject actions end it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		mTitle = title;
		mName = name;
		mPic = pic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_invite);
		mTitleTextView = (TextView) findViewById(R.id.dialog_invite_name);

		// mName goes into the name view and mTitle into the description view.
		mTitleTextView.setText(mName);
		mDecriptionTextView = (TextView) findViewById(R.id.dialog_invite_dec);

		mDecriptionTextView.setText(mTitle);

		mIcoImageView = (RoundImageView) findViewById(R.id.dialog_invite_ico);
		ImageLoader.getInstance().displayImage(mPic, mIcoImageView,
				ImageLoaderUtil.getOptions());

		mJoinTextView = (TextView) findViewById(R.id.dialog_invite_join);
		mRejectTextView = (TextView) findViewById(R.id.dialog_invite_reject);
		mJoinTextView.setOnClickListener(this);
		mRejectTextView.setOnClickListener(this);
	}

	public void setData() {

	}

	public void setmOnInviteClickListener(
			OnInviteClickListener mOnInviteClickListener) {
		this.mOnInviteClickListener = mOnInviteClickListener;
	}

	@Override
	public void onClick(View v) {
		// Join dismisses only when a listener is set, so with none the dialog stays open; reject
		// always dismisses first and then notifies any listener.
		if (v.getId() == R.id.dialog_invite_join) {
			if (mOnInviteClickListener != null) {
				mOnInviteClickListener.onJoinClickListener();
				this.dismiss();
			}
		} else {
			if (v.getId() == R.id.dialog_invite_reject) {
				this.dismiss();
				if (mOnInviteClickListener != null) {
					mOnInviteClickListener.onRejectClickListener();
				}
			}
		}
	}
}
