/*
 * Holds an error or empty-state layout that is inflated on demand. onCreate must run before
 * getLayout, setImage, setText or setVisibility, because until then the layout and its image and
 * text views are null. The layout is inflated without a parent, so the caller must attach the
 * returned view itself.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;

public class CommonErrorView2 {

	private Context mContext;
	private RelativeLayout mview;
	private ImageView mImageView;
	private TextView mTextView;

	public CommonErrorView2(Context context) {
		this.mContext = context;
	}

	public View getLayout() {
		return mview;
	}

	public boolean onCreate(Object... params) {

		// Repeat calls reuse the layout that is already inflated and only look up its child views
		// again.
		if (mview == null) {
			mview = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.error_common_view2, null);
		}
		mImageView = (ImageView) mview.findViewById(R.id.iv_nomessage);
		mTextView = (TextView) mview.findViewById(R.id.tv_nomessage);
		return true;
	}

	public void setImage(int resId) {
		mImageView.setBackgroundResource(resId);

	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public void setVisibility(int visibility) {
		mview.setVisibility(visibility);
	}

}
