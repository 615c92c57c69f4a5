package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The loading background. In landscape it is turned by 90 degrees, so it takes the screen's height
 * as its width and the width as its height, centred on the screen, and still covers it once turned.
 */
public class SmartImageView extends ImageView {

	private boolean landSpace;
	private int screenWidth;
	private int screenHeight;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLandSpace(boolean landSpace) {
		this.landSpace = landSpace;
		requestLayout();
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (landSpace && screenWidth > 0 && screenHeight > 0) {
			setMeasuredDimension(screenHeight, screenWidth);
			setTranslationX((screenWidth - screenHeight) / 2f);
			setTranslationY((screenHeight - screenWidth) / 2f);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setTranslationX(0);
			setTranslationY(0);
		}
	}
}
