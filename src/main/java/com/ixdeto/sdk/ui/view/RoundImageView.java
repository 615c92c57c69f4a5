/*
 * Reads a border thickness and outer and inner ring colours from layout attributes. In onDraw it
 * paints a bitmap drawable as a centred circle, scaled to cover that circle, and then strokes up
 * to two rings inside the view's edge. Any other drawable, or a view with zero width or height,
 * falls back to ImageView's normal drawing.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdeto.sdk.ui.R;

/** An avatar: the picture cut to a circle, with an optional outer and inner ring. */
public class RoundImageView extends ImageView {

	private final int borderThickness;
	private final int outsideColor;
	private final int insideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageview);
		// Each attribute reads 0 when it is absent, and a colour of 0 means that ring is not
		// drawn.
		borderThickness = a.getDimensionPixelSize(R.styleable.RoundImageview_border_thickness, 0);
		outsideColor = a.getColor(R.styleable.RoundImageview_border_outside_color, 0);
		insideColor = a.getColor(R.styleable.RoundImageview_border_inside_color, 0);
		// The TypedArray is recycled once the three values have been read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int size = Math.min(getWidth(), getHeight());
		if (!(drawable instanceof BitmapDrawable) || size == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float radius = size / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int rings = (outsideColor != 0 ? 1 : 0) + (insideColor != 0 ? 1 : 0);
		// Each ring that is drawn takes one thickness off the radius: a size of 100, a thickness
		// of 4 and two rings give a radius of 50 and a picture radius of 42.
		float pictureRadius = radius - rings * borderThickness;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scaling by the shorter side makes the bitmap cover the circle: a 200x100 bitmap with a
		// picture radius of 42 scales by 0.84 to 168x84.
		float scale = 2 * pictureRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The translation puts the scaled bitmap's centre on the view's centre.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, pictureRadius, paint);
		// The shader must be cleared before stroking, or the rings would be painted with the
		// bitmap instead of their colour.
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		// A stroke is centred on its path, so a ring at radius - t/2 keeps its outer edge at the
		// radius: 48 covers 46..50, and the inner ring at 44 covers 42..46, meeting the picture's
		// edge.
		float ring = radius - borderThickness / 2f;
		if (outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, ring, paint);
			// The inner ring moves in by one thickness only when an outer ring was drawn;
			// otherwise it takes the outer position.
			ring -= borderThickness;
		}
		if (insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, ring, paint);
		}
	}
}
