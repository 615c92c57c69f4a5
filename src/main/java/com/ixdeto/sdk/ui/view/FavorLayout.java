/*
 * setFavorDrawables registers the icon source and drops the cached icon list, and icons() rebuilds
 * that cache on first need from the non-null bitmaps only. addFavor picks a random cached icon, or
 * a built-in heart when the cache is empty, and adds it as an ImageView. It then drives the view's
 * position and alpha with a three-second animator whose evaluator gets two random control points,
 * and it removes the view when the animation ends. Positions come from the layout's current size,
 * so before the layout has a size, hearts start above its top edge.
 */
package com.ixdeto.sdk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdeto.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The likes: each addFavor sends one heart from the bottom centre up along a random Bezier curve,
 * fading out. The hearts are the live's own like icons when the registered source gives any, else
 * the SDK's heart0..heart13.
 */
public class FavorLayout extends RelativeLayout {

	/** Gives the bitmaps of the live's like icons; may give null or hold nulls. */
	public interface RegisterFavorDrawables {
		/**
		 * Asked once for each cache build, that is on the first addFavor after each
		 * setFavorDrawables.
		 */
		List<Bitmap> initFavorDrawables();
	}

	private static final int[] HEARTS = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2,
			R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7,
			R.drawable.heart8, R.drawable.heart9, R.drawable.heart10, R.drawable.heart11, R.drawable.heart12,
			R.drawable.heart13};

	private final Random random = new Random();
	private RegisterFavorDrawables favorDrawables;
	private List<Bitmap> icons;

	public FavorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFavorDrawables(RegisterFavorDrawables favorDrawables) {
		this.favorDrawables = favorDrawables;
		// Clearing the cache makes the next addFavor ask the new source.
		this.icons = null;
	}

	/**
	 * If the source is missing, returns null or holds only nulls, the cache stays an empty list
	 * and is not rebuilt until setFavorDrawables is called again, so the built-in hearts are used.
	 */
	private List<Bitmap> icons() {
		if (icons == null) {
			icons = new ArrayList<Bitmap>();
			List<Bitmap> given = favorDrawables == null ? null : favorDrawables.initFavorDrawables();
			if (given != null) {
				for (Bitmap bitmap : given) {
					if (bitmap != null) {
						icons.add(bitmap);
					}
				}
			}
		}
		return icons;
	}

	public void addFavor() {
		final ImageView heart = new ImageView(getContext());
		List<Bitmap> own = icons();
		if (own.isEmpty()) {
			heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
		} else {
			heart.setImageBitmap(own.get(random.nextInt(own.size())));
		}
		Drawable drawable = heart.getDrawable();
		// getIntrinsicWidth and getIntrinsicHeight give -1 for drawables without a size, and
		// Math.max keeps the offsets and the nextInt bounds positive.
		final int w = Math.max(1, drawable.getIntrinsicWidth());
		final int h = Math.max(1, drawable.getIntrinsicHeight());
		// The view is added with wrap_content, and setX and setY in the update listener move it
		// from the first frame.
		addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		int width = getWidth();
		int height = getHeight();
		// Starts horizontally centred with its bottom on the layout's bottom: a width of 300, w
		// 40, a height of 600 and h 40 give (130, 560).
		PointF start = new PointF((width - w) / 2f, height - h);
		// Ends on the top edge, at an x in 0..width-w-1 so the heart stays inside the width; with
		// 300 and 40 that is 0..259.
		PointF end = new PointF(random.nextInt(Math.max(1, width - w)), 0);
		// The first control point lies in the lower half: with a height of 600, y is in 300..599.
		// nextInt needs a positive bound, which is why each bound is held at 1 or more.
		PointF control1 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)) + height / 2f);
		// The second control point lies in the upper half: y is in 0..299 for a height of 600.
		PointF control2 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)));
		ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
		animator.setDuration(3000);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				heart.setX(point.x);
				heart.setY(point.y);
				// Alpha falls from 1 to 0 by the same eased fraction that moves the heart.
				heart.setAlpha(1 - animation.getAnimatedFraction());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the heart at the end stops finished hearts from piling up in the
				// layout; onAnimationEnd also runs if the animator is cancelled.
				removeView(heart);
			}
		});
		animator.start();
	}
}
