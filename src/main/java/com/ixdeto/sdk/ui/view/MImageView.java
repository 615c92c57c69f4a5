/*
 * Draws a loading strip by tiling a resource bitmap across the view and sliding the tiles right on
 * each frame. startAnimation posts a runnable that invalidates every 40 ms, and each onDraw
 * advances the offset. The bitmap is decoded at construction and on attach, and recycled on
 * detach.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdeto.sdk.ui.R;

public class MImageView extends ImageView {
	Matrix matrix = new Matrix();
	Handler mTranslateHandler = new Handler();
	Paint paint = new Paint();

	Bitmap mMainBitmap = null;

	float mTranslateX = 0;

	PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Number of tiles drawn: the whole bitmaps that fit the width, plus 2. A 300 px view with a
	 * 100 px bitmap draws 3 + 2 = 5 tiles.
	 */
	int mImageCount = 0;

	float mMainBitmapWidht = 0;
	float mMainBitmapHeigh = 0;

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true); // 设置锯齿模式
		init();
	}

	void init() {
		initBitmap();
		mTranslateX = 0;
		setLayerType(LAYER_TYPE_HARDWARE, paint);

	}

	void startAnimation() {
		mTranslateHandler.postDelayed(translateRunnable, 40);
	}

	void stopAnimation() {
		mTranslateHandler.removeCallbacks(translateRunnable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This is recomputed on every size change from the bitmap width decoded in init.
		mImageCount = (int) (getWidth() / mMainBitmapWidht) + 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		// The offset grows by 3.64 per drawn frame and returns to 0 once it reaches 91, which
		// takes about 25 frames, roughly one second at 40 ms.
		if ((int) mTranslateX >= 91) {
			mTranslateX = 0;
		}
		// Tile i starts at (i - 1) bitmap widths plus the offset. The first tile therefore begins
		// one width to the left and fills the gap that the rightward shift opens.
		for (int i = 0; i < mImageCount; i++)
			canvas.drawBitmap(mMainBitmap, (i - 1) * mMainBitmapWidht
					+ mTranslateX, 0, paint);
		mTranslateX += 3.64f;
		canvas.save();
		canvas.restore();
	}

	private Runnable translateRunnable = new Runnable() {
		public void run() {
			invalidate();
			mTranslateHandler.postDelayed(this, 40);
		}
	};

	private void initBitmap() {
		if (mMainBitmap == null) {
			mMainBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loadingbg);
			mMainBitmapWidht = mMainBitmap.getWidth();
			mMainBitmapHeigh = mMainBitmap.getHeight();

		}
	}

	protected void releaseBitmap() {
		if (mMainBitmap != null) {
			mMainBitmap.recycle();
			mMainBitmap = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initBitmap();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detach the bitmap is null, and onAttachedToWindow decodes it again when the view
		// returns.
		releaseBitmap();
	}
}
