/*
 * Shows a banner at the top of the screen by inflating a layout and adding it straight to the
 * WindowManager as a toast-type window that is not focusable. The banner is removed when its delay
 * runs out, when it is tapped, or before another one is shown. The window manager, view, window
 * params, handler and callback are all static, so only one banner exists at a time and each new
 * helper overwrites the shared state. getToastHelper builds and configures a helper, show attaches
 * the view and starts the timer, and removeView detaches it and notifies the callback.
 */
package com.ixdeto.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;

@SuppressLint("NewApi")
public class NoWifiSlideToastHelper {
	
	/**
	 * Durations in milliseconds for setDuration.
	 */
	public static final int LENGTH_SHORT = 2000;
	
	public static final int LENGTH_LONG = 3500;
	
	public static final int TOAST_HEIGTH_DP_HIGH = 72;
	public static final int TOAST_HEIGTH_DP_LOW = 64;
	
	/**
	 * Fraction of the screen width the message may use; on a screen 1080 px wide the maximum is
	 * 594 px.
	 */
	private static final float CONTENT_TEXT_WIDTH_RATIO = 0.55f;
	
	private Context mContext;
	private static WindowManager mWindowManager;
	public static View toastView;
	private int duration = 0;
	private int animStyleId = android.R.style.Animation_Toast;
	private static SlideToastCallback callback;
	
	private static WindowManager.LayoutParams mWindowParams;
	private static Handler mHandler;
	private static float density;
	
	public enum ContentTextAlign {
		LEFT,CENTER
	}
	
	private static int screenWidth; 
	
	
	/**
	 * Keeps the application context when there is one, else the given context. It also refreshes
	 * the static density and screenWidth that dip2px and the factory read, so they are valid only
	 * after a helper is built.
	 */
	private NoWifiSlideToastHelper(Context context) {
		this.mContext = context.getApplicationContext();
		if (this.mContext == null) {
			this.mContext = context;
		}
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		init();
	}
	
	public void setCallback(SlideToastCallback callback) {
		NoWifiSlideToastHelper.callback = callback;
	}

	private void init() {
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.alpha = 1f;
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 72 dp becomes pixels through dip2px; at density 3 that is (int)216.5, which is 216.
		mWindowParams.height = dip2px(TOAST_HEIGTH_DP_HIGH);
		mWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mWindowParams.setTitle("ToastHelper");
		mWindowParams.packageName = mContext.getPackageName();
		mWindowParams.windowAnimations = animStyleId;
	}
	
	public void show() {
		// Any banner still showing is removed first, so the window never holds two.
		removeView();
		if (toastView != null) {
			mWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			toastView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			
			mWindowManager.addView(toastView, mWindowParams);

			if (mHandler == null) {
				mHandler = new Handler();
			}
			
			// The dismissal timer uses duration, which stays 0 unless setDuration is called. The
			// Handler is created on first use and binds to the calling thread's looper.
			mHandler.postDelayed(timerRunnable, duration);

			if (callback != null) {
				callback.onShow();
			}
			
		}
	}
	
	private static final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			removeView();
		}
	};
	
	public static void removeView() {
		// Acts only while the view is attached. It clears toastView, so a later show() does
		// nothing until setView supplies a new view.
		if (toastView != null && toastView.getParent()!=null) {
			if (mWindowManager != null)
				mWindowManager.removeView(toastView);
			
			if (mHandler != null)
				mHandler.removeCallbacks(timerRunnable);
			
			if (callback != null)
				callback.onDismiss();
			
			toastView = null;
		}
	}
	
	private static NoWifiSlideToastHelper getToastHelper(Context context,int duration,
			String content,Drawable drawable,String btn_text,View.OnClickListener listener,
			SlideToastCallback callback,ContentTextAlign contentAlign) {
		
		// A null message yields null, so callers must check the result.
		if (content == null)
			return null;
		
		NoWifiSlideToastHelper helper = new NoWifiSlideToastHelper(context);
		View toast = LayoutInflater.from(context).inflate(R.layout.topslide_toas_nowifi, null);
		ImageView toast_img = (ImageView) toast.findViewById(R.id.le_topslide_toast_img);
		TextView toast_text = (TextView) toast.findViewById(R.id.le_topslide_toast_text);
		TextView toast_btn  = (TextView) toast.findViewById(R.id.le_topslide_toast_btn);
		ImageView toast_divider = (ImageView) toast.findViewById(R.id.le_topslide_toast_divider);
		
		if (drawable == null) {
			toast_img.setVisibility(View.GONE);
		} else {
			toast_img.setImageDrawable(drawable);
		}
		
	
		// Long messages wrap at this width instead of pushing the button off the row.
		toast_text.setMaxWidth((int)(screenWidth * CONTENT_TEXT_WIDTH_RATIO));
		toast_text.setText(content);
		
		if (contentAlign == ContentTextAlign.CENTER) {
			toast_text.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		// Without button text, both the button and its divider are hidden.
		if (btn_text == null) {
			toast_divider.setVisibility(View.GONE);
			toast_btn.setVisibility(View.GONE);
		}
	
		// A tap anywhere on the banner dismisses it early.
		toast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoWifiSlideToastHelper.removeView();
			}
		});
		
		helper.setCallback(callback);
		helper.setView(toast);
		helper.setDuration(duration);
		helper.setAnimation(R.style.leTopSlideToast);
		return helper;
	}
	
	public static NoWifiSlideToastHelper getToastHelper(Context context,String content,SlideToastCallback callback) {
		// Defaults to 3000 ms, with no image and no button, and left-aligned text.
		return getToastHelper(context,3000,content,null,null,null,callback,ContentTextAlign.LEFT);
	}
	
	public static NoWifiSlideToastHelper getToastHelper(Context context,int duration,
			String content,SlideToastCallback callback) {
		return getToastHelper(context,duration,content,
				null,null,null,callback,ContentTextAlign.LEFT);
	}
	
	public NoWifiSlideToastHelper setDuration(int duration) {
		this.duration = duration;
		return this;
	}
	
	public NoWifiSlideToastHelper setAnimation(int animStyleId) {
		this.animStyleId = animStyleId;
		// Writes into the shared params, so the animation applies to the next show().
		mWindowParams.windowAnimations = this.animStyleId;
		return this;
	}
	
	public NoWifiSlideToastHelper setToastHeight(int heightDip) {
		// The height is converted from dp, so it must be set before show() to take effect.
		mWindowParams.height = dip2px(heightDip);
		return this;
	}
	
	public NoWifiSlideToastHelper setView(View view) {
		// Dismisses any banner already on screen before replacing the shared view.
		removeView();
		toastView = view;
		return this;
	}
	
	private static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values.
		return (int) (dp * density + 0.5f);
	}

}
