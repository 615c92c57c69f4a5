/*
 * Shows the centre of a live-stream title bar: the anchor name, an avatar loaded through
 * ImageLoader, a verification badge and an elapsed-time counter. startChrono records the
 * wall-clock start and posts countTimeRunn on the view's Handler every TIME_INTERVAL ms. Each tick
 * adds mStartDuring, an offset set through either setStartDuring overload, to the elapsed time,
 * formats it with timeLToStr and stores the sum in durationTime. stopChrono removes the pending
 * tick and keeps the last shown text, and reStartChrono posts the tick again. The views looked up
 * in init must exist in layout_titlebarcenterview, because the timer and visibility setters use
 * them without null checks.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleBarCenterView extends RelativeLayout {
	/**
	 * Delay in milliseconds between ticks; one second matches the seconds resolution of the
	 * displayed text.
	 */
	public static final int TIME_INTERVAL = 1000;// 每次刷新时间的间隔

	private TextView mTimes;
	private TextView mLiverName;
	private RoundImageView mLiverIco;
    private ImageView mAuthIcon;
	private ImageLoader mIconLoader;
	/**
	 * Bound to the Looper of the thread that constructs the view, so posted ticks run on that
	 * thread and may update the TextView.
	 */
	private Handler handler = new Handler();// 不断刷新绘制
	private long mStartTime;// 记录开始时间
	private long durationTime = 0;
	private long mStartDuring = 0;// 起始时长
	private String mTimeBeforeStop;
	private boolean mIsStopChono;
	/**
	 * When 1, the hour part of the displayed time wraps at 24 (see timeLToStr); it is set only
	 * through setStartDuring(long, int).
	 */
	private int isCarousel;
	private static final String UIFLAG_START_LIVE = "startLive";
	private static final String UIFLAG_VIEW_LIVE = "videoLive";

	/**
	 * Only the startLive value changes behaviour: it selects the doubled width on API 16 in
	 * setTimeTextViewParam.
	 */
	private String uiFlag = UIFLAG_START_LIVE;
	DisplayImageOptions options;

	public void setUIFlag(String uiFlag) {
		this.uiFlag = uiFlag;
	}

	public enum PersonActionType {
		ADD, SUBTRACT
	}

	public TitleBarCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarCenterView(Context context) {
		super(context);
		init();
	}

	public void setVisiableTime(boolean visiable) {
		int visiableVal;
		if (visiable) {
			visiableVal = VISIBLE;
		} else {
			visiableVal = GONE;
		}
		mTimes.setVisibility(visiableVal);
	}

	public void setVisibleName(boolean visible) {
		int visiableVal;
		if (visible) {
			visiableVal = VISIBLE;
		} else {
			visiableVal = GONE;
		}
		mLiverName.setVisibility(visiableVal);
	}

	void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_titlebarcenterview, this, true);
		mTimes = (TextView) findViewById(R.id.titlecenterview_time);
		mLiverName = (TextView) findViewById(R.id.titlecenterview_name);
		mLiverIco = (RoundImageView) findViewById(R.id.titlecenterview_icon);
		mAuthIcon = (ImageView) findViewById(R.id.titlecenterview_authentication);
		mTimes.setText("00:00:00");

		mIconLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getOptions();
	}

	public void setLiverName(CharSequence name) {
		if (mLiverName != null) {
			mLiverName.setText(name);
		}
	}

	public void setLiverIcon(String iconResource) {
		if (mLiverIco != null) {
			mIconLoader.displayImage(iconResource, mLiverIco, options);
		}
	}

    /**
     * Codes 1, 3 and 4 show a red, blue or yellow badge; any other value hides the badge.
     */
    public void setAuthIcon(int auth) {
        if(mAuthIcon != null){
            if(auth == 1){
                mAuthIcon.setVisibility(VISIBLE);
                mAuthIcon.setImageResource(R.drawable.v_red);
            }else if(auth == 3){
            	mAuthIcon.setVisibility(VISIBLE);
                mAuthIcon.setImageResource(R.drawable.v_blue);
            } else if(auth == 4){
            	mAuthIcon.setVisibility(VISIBLE);
                mAuthIcon.setImageResource(R.drawable.v_yellow);
            }else{
            	mAuthIcon.setVisibility(GONE);
            }
        }
    }

	public String getStringBeforeStop() {
		return mTimeBeforeStop;
	}

	/**
	 * during is in seconds and is converted to milliseconds, e.g. 90 becomes 90000; a negative
	 * value leaves both the offset and isCarousel unchanged.
	 */
	public void setStartDuring(long during, int isCarousel) {
		if (during >= 0) {
			mStartDuring = during * 1000;
			this.isCarousel = isCarousel;
		}
	}

	/**
	 * Parses an h:m:s string with one or two digits per part, e.g. "1:02:03" gives 3600000 +
	 * 120000 + 3000 = 3723000 ms; null or any other shape resets the offset to 0.
	 */
	public void setStartDuring(String during) {
		if (isTimeFormat(during)) {
			String[] mTimeText = during.split(":");

			try {
				int h = Integer.parseInt(mTimeText[0]);
				int m = Integer.parseInt(mTimeText[1]);
				int s = Integer.parseInt(mTimeText[2]);
				mStartDuring = h * 60 * 60 * 1000 + m * 60 * 1000 + s * 1000;
			} catch (Exception e) {
				mStartDuring = 0;
			}

		} else {
			mStartDuring = 0;
		}
	}

	public long getDurationTime() {
		return durationTime;
	}

	/**
	 * The text is captured before the tick is removed, so getStringBeforeStop returns the last
	 * value shown.
	 */
	public void stopChrono() {
		mIsStopChono = true;
		mTimeBeforeStop = mTimes.getText().toString();
		handler.removeCallbacks(countTimeRunn); // 停止刷新
	}

	public boolean isChroning() {
		return mIsStopChono;
	}

	/**
	 * Leaves mStartTime as startChrono set it; the next tick computes elapsed time from that
	 * value.
	 */
	public void reStartChrono() {
		mIsStopChono = false;
		handler.postDelayed(countTimeRunn, TIME_INTERVAL);// 计时器继续走
	}

	/**
	 * Sets the reference time that each tick subtracts from the current time; the first update
	 * appears after one interval, and until then the 00:00:00 text from init stays.
	 */
	public void startChrono() {
		mIsStopChono = false;
		mStartTime = System.currentTimeMillis(); // 获取开始时间
		handler.postDelayed(countTimeRunn, TIME_INTERVAL);// 每隔1s执行
	}

	// 计时器
	int mTimeLength = 0;
	private Runnable countTimeRunn = new Runnable() {
		public void run() {
			long mDuring = System.currentTimeMillis() - mStartTime; // 计算差值
			mDuring = mDuring + mStartDuring;
			String strTime = timeLToStr(mDuring);
			mTimes.setText(strTime); // 更新时间

			// For example, passing one hour turns "59:59" (5 characters) into "01:00:00" (8
			// characters).
			if (mTimeLength != strTime.length()) {
				// 文字长度变化时调整宽度
				setTimeTextViewParam(strTime);
			}

			mTimeLength = strTime.length();

			durationTime = mDuring;
			// Re-posting from inside run keeps the loop going until stopChrono removes it.
			handler.postDelayed(this, TIME_INTERVAL);// 1s后继续执行此线程
		}
	};

	public boolean isNum(CharSequence str) {
		Pattern pattern = Pattern.compile("-{0,1}[1-9][0-9]{0,7}");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Only below API 19, it sums the per-glyph widths at the TextView's text size. The width
	 * becomes twice that sum on API 16 in startLive mode, otherwise 1.5 times plus 10 px, e.g. 40
	 * px of glyphs gives 70. It then requests layout of this view and its parent.
	 */
	@SuppressWarnings("deprecation")
	private void setTimeTextViewParam(String strTime) {
		Log.i("lhq", "setTimeTextViewParam" + strTime);
		int sdkversion = Build.VERSION.SDK_INT;

		// 低版本系统按文字宽度手动设置时间控件宽度
		if (sdkversion < 19) {
			float[] width = new float[strTime.length()];

			Paint paint = new Paint();
			paint.setTextSize(mTimes.getTextSize());
			paint.getTextWidths(strTime, width);
			int W = 0;
			for (float wid : width) {
				// Each addition truncates to int, so fractional glyph widths are dropped step by
				// step.
				W = (int) (W + wid);
			}

			ViewGroup.LayoutParams p = mTimes.getLayoutParams();
			if (UIFLAG_START_LIVE.equals(uiFlag)
					&& android.os.Build.VERSION.SDK_INT == 16) {
				p.width = W * 2;
			} else {
				p.width = (int) (1.5 * W) + 10;
			}
			mTimes.setLayoutParams(p);
			requestLayout();
			getParent().requestLayout();
		}
	}

	private boolean isTimeFormat(String time) {
		if (time == null)
			return false;
		else {
			Pattern pattern = Pattern
					.compile("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}");
			Matcher isNum = pattern.matcher(time);
			return isNum.matches();
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds with integer division and pads each part
	 * to two digits; hours are omitted when zero, e.g. 125000 gives "02:05" and 3723000 gives
	 * "01:02:03".
	 */
	private String timeLToStr(long time) {
		// 计算差多少小时
		long h = time / (1000 * 60 * 60);
		// 计算差多少分钟
		long m = (time - h * 60 * 60 * 1000) / (1000 * 60);
		// 计算差多少秒
		long s = (time - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000;

		String mHour = "";
		if (h == 0) {
			mHour = "";
		} else {
			// With isCarousel 1, 25 hours shows as "01:..."; otherwise hours can exceed two
			// digits, e.g. 100 prints as "100".
			if (isCarousel == 1) {
				h = h % 24;
			}

			mHour = (h >= 10 ? h + "" : "0" + h) + ":";
		}

		String strTime = mHour + (m >= 10 ? m + "" : "0" + m) + ":"
				+ (s >= 10 ? s + "" : "0" + s);
		return strTime;
	}

}
