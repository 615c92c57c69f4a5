/*
 * Hosts a title bar inflated from title_view, with optional left and right buttons, a centre title
 * and a left text, and forwards button clicks to a single TitleButtonClickListener.
 * onFinishInflate registers this view as the click listener of both buttons, and onClick routes
 * clicks by view id; clicks that arrive before setTitleButtonClickListener is called are dropped.
 * The setters look up their child by id on each call, skip silently if it is absent, and make the
 * target visible as they fill it.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;

public class TitleView extends LinearLayout implements View.OnClickListener{

	private TitleButtonClickListener mListener;
	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.title_view, this);
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * The framework calls this after XML inflation, so the buttons get their listener only when
	 * the view comes from a layout file.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View leftBtn = findViewById(R.id.title_left_btn);
		if(leftBtn != null) {
			leftBtn.setOnClickListener(this);
		}
		View rightBtn = findViewById(R.id.title_right_btn);
		if(rightBtn != null) {
			rightBtn.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			if(mListener != null) {
				mListener.onLeftButtonClick(v);
			}
		} else if (id == R.id.title_right_btn) {
			if(mListener != null) {
				mListener.onRightButtonClick(v);
			}
		}
	}

	/**
	 * Shows the left button if it is hidden, then sets the image inside it.
	 */
	public void setLeftIcon(Drawable leftIcon) {
		View leftBtn = findViewById(R.id.title_left_btn);
		if(leftBtn != null) {
			if (leftBtn.getVisibility() != View.VISIBLE) {
				leftBtn.setVisibility(View.VISIBLE);
			}
			ImageView leftImg = (ImageView) leftBtn.findViewById(R.id.title_left_img);
			if (leftImg != null) {
				leftImg.setImageDrawable(leftIcon);
			}
		}
	}

	/**
	 * Loads through Resources.getDrawable(int); an unknown id throws Resources.NotFoundException.
	 */
	public void setLeftIcon(int leftIconRes) {
		setLeftIcon(getContext().getResources().getDrawable(leftIconRes));
	}
	
	public void setRightIcon(Drawable rightIcon) {
		View rightBtn = findViewById(R.id.title_right_btn);
		if(rightBtn != null) {
			if (rightBtn.getVisibility() != View.VISIBLE) {
				rightBtn.setVisibility(View.VISIBLE);
			}
			ImageView rightImg = (ImageView) rightBtn.findViewById(R.id.title_right_img);
			if (rightImg != null) {
				rightImg.setImageDrawable(rightIcon);
			}
		}
	}

	public void setRightIcon(int rightIconRes) {
		setRightIcon(getContext().getResources().getDrawable(rightIconRes));
	}
	
	public void setTitle(CharSequence title) {
		setTitle(title, 0);
	}
	
	/**
	 * A color of 0 means keep the current text color, so a fully transparent 0x00000000 cannot be
	 * applied through this method.
	 */
	public void setTitle(CharSequence title, int color ) {
		TextView txtView = (TextView) findViewById(R.id.title_txt);
		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(title);
			if( color != 0){
				txtView.setTextColor(color);
			}
		}
	}
	
	public void setTitle(int resId) {
		setTitle(resId, 0);
	}
	
	public void setTitle(int resId, int color ) {
		TextView txtView = (TextView) findViewById(R.id.title_txt);
		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(resId);
			if( color != 0){
				txtView.setTextColor(color);
			}
		}
	}
	
	/**
	 * Changes only the color of the left text, without making it visible.
	 */
	public void setsetTitleLeftColor( int color ) {
		TextView txtView = (TextView) findViewById(R.id.title_left_txt);
		if (txtView != null) {
			txtView.setTextColor(color);
		}
	}

	public void setTitleLeft(CharSequence title) {
		setTitleLeft(title, 0);
	}

	public void setTitleLeft(CharSequence title, int color) {
		TextView txtView = (TextView) findViewById(R.id.title_left_txt);
		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(title);
			if (color != 0) {
				txtView.setTextColor(color);
			}
		}
	}

	public void setTitleLeft(int resId) {
		setTitleLeft(resId, 0);
	}

	public void setTitleLeft(int resId, int color) {
		TextView txtView = (TextView) findViewById(R.id.title_left_txt);
		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(resId);
			if (color != 0) {
				txtView.setTextColor(color);
			}
		}
	}

	/**
	 * Only one listener is kept; a new call replaces the previous one, and null stops forwarding.
	 */
	public void setTitleButtonClickListener(TitleButtonClickListener l) {
		mListener = l;
	}
	
	public interface TitleButtonClickListener {
		public void onLeftButtonClick(View v);
		public void onRightButtonClick(View v);
	}

}
