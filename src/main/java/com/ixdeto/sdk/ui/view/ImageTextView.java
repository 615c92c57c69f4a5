/*
 * Compound view that pairs an icon with a label, inflated from a layout into itself. Each setter
 * applies its value to a child view and caches it, so getTextStr and getDrawable return the last
 * accepted value, while getTextViewText reads the live text. setData drives both setters from an
 * IconText.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;

public class ImageTextView extends RelativeLayout {
	private ImageView mImageView;
	private TextView mTextView;
	View mRootView;

	private CharSequence mTextStr;
	private Drawable mIconDrawable;

	private IconText mData;

	public ImageTextView(Context context) {
		super(context);
		initView();
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mRootView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_imagetext, this, true);
		mTextView = (TextView) findViewById(R.id.imagetext_tv);
		mImageView = (ImageView) findViewById(R.id.imagetext_iv);
	}

	public void setText(CharSequence text) {
		// Empty text is ignored, which keeps the previous text and cached value; null text throws
		// here.
		if (mTextView != null && text.length() > 0) {
			mTextStr = text;
			mTextView.setText(text);
		}
	}

	public void setDrawable(int resId) {
		// A resId of -1 means no icon and leaves the current image in place.
		if (resId != -1) {
			Drawable drawable = getContext().getResources().getDrawable(resId);
			setDrawable(drawable);
		}
	}

	public void setDrawable(Drawable drawable) {
		if (mImageView != null && drawable != null) {
			mIconDrawable = drawable;
			mImageView.setImageDrawable(drawable);
		}

	}

	public void setDrawable(Bitmap bitmap) {
		if (mImageView != null && bitmap != null) {
			// This drawable only feeds the cache that getDrawable returns; the image view itself
			// receives the bitmap.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					bitmap);
			mIconDrawable = bitmapDrawable;
			mImageView.setImageBitmap(bitmap);
		}

	}

	public void setData(IconText data) {
		if (data != null) {
			mData = data;
			setDrawable(data.resId);
			// The text is trimmed first, so text made only of spaces becomes empty and is ignored;
			// null text throws.
			setText(data.text.trim());
		}
	}

	public CharSequence getTextStr() {
		return mTextStr;
	}

	public CharSequence getTextViewText() {
		return mTextView.getText();
	}

	public Drawable getDrawable() {
		return mIconDrawable;
	}

	public IconText getData() {
		return mData;
	}

	public static class IconText {
		int resId;
		String text;
	}

}
