/*
 * Title bar centre with a host name, avatar, role badge and a running clock. startChrono records a
 * start time and posts countTimeRunn every TIME_INTERVAL ms. Each tick shows the elapsed time plus
 * the mStartDuring offset and stores it in durationTime. stopChrono removes the pending tick.
 * reStartChrono parses the shown text back into mStartDuring, so counting continues from the
 * displayed value. Call setStartDuring before startChrono to begin from an offset.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewReplayTitleBarCenterView extends RelativeLayout {
	private RoundImageView mLiverIco;
	private TextView mLiverName;
	private ImageTextView mTimes;
	private String mTimeBeforeStop;
	private ImageView mAuthIcon;
	
	//自增长时间
	public static final int TIME_INTERVAL =1000;
	/**
	 * Bound to the looper of the thread that constructs the view; every tick runs on that thread.
	 */
	private Handler handler = new Handler();
	private long mStartTime;
	//当前计时毫秒数
	private long durationTime=0;
	private long mStartDuring=0;
	/**
	 * True after stopChrono, so isChroning returns true when the clock is stopped.
	 */
	private boolean mIsStopChono;
	public enum PersonActionType{
		ADD,
		SUBTRACT
	}
	//自增长计时线程
	private Runnable countTimeRunn = new Runnable() {
		public void run() {
			// Example: setStartDuring(90, 0) gives 90000 ms; 5 s after start the sum is 95000 and
			// the text reads "01:35".
			long duringL = System.currentTimeMillis()-mStartTime;
			duringL +=mStartDuring;
			mTimes.setText(timeLToStr(duringL));
			durationTime=duringL;
                // Reposts itself; only removeCallbacks in stopChrono ends the loop.
                handler.postDelayed(this,TIME_INTERVAL);
		}
	};
	
	private ImageLoader mIconLoader;
	//头像加载信息
	DisplayImageOptions options ;
	/**
	 * 1 makes timeLToStr wrap hours modulo 24; only the numeric setStartDuring sets it.
	 */
	private int isCarousel ;//是否是轮播
	public ViewReplayTitleBarCenterView(Context context) {
		super(context);
		init();
	}

	public ViewReplayTitleBarCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The inflated layout must provide these four ids with matching view types, or the casts fail.
	 */
	void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_view_replay_titlebarcenterview, this, true);
		mTimes=(ImageTextView) findViewById(R.id.titlecenterview_time);
		mLiverName=(TextView) findViewById(R.id.titlecenterview_name);
		mLiverIco=(RoundImageView) findViewById(R.id.titlecenterview_icon);
		mAuthIcon=(ImageView) findViewById(R.id.titlecenterview_authentication);
		mTimes.setDrawable(R.drawable.ico_time_point);
		mTimes.setText("00:00");
		mIconLoader = ImageLoader.getInstance();
		this.options=ImageLoaderUtil.getOptions();
	}
	/**设置直播名字*/
	public void setLiverName(CharSequence time){
		if(mLiverName!=null){
			mLiverName.setText(time);
		}
	}
	/**设置直播人头像*/
	public void setLiverIcon(String liverIconPath){
		if(mLiverIco!=null){
			mIconLoader.displayImage(liverIconPath, mLiverIco, options);
		}
	}
	/**设置v标识 1 红色，3 蓝色，4 黄色*/
	public void setAuthIcon(int role){
		if(mAuthIcon!=null){
			if(role==1){
				mAuthIcon.setVisibility(View.VISIBLE);
				mAuthIcon.setImageResource(R.drawable.v_red);
			} else if(role==3){
				mAuthIcon.setVisibility(View.VISIBLE);
				mAuthIcon.setImageResource(R.drawable.v_blue);
			} else if(role==4){
				mAuthIcon.setVisibility(View.VISIBLE);
				mAuthIcon.setImageResource(R.drawable.v_yellow);
			} else{
				mAuthIcon.setVisibility(View.GONE);
			}
		}
	}
	
	public String getStringBeforeStop(){
		return mTimeBeforeStop;
	}
	
	/**
	 * 
	 * (设置开始时间，可以接着上一次的时间再开始)
	 * 开始时间的格式要写成这样 int 数据是秒，start 为开始多少秒
	 ***/
	public void setStartDuring(long startDuring,int carousel){
		// Negative input is ignored and keeps the previous offset and carousel flag; seconds
		// become milliseconds.
		if(startDuring>=0){
			mStartDuring=startDuring*1000;
			this.isCarousel=carousel;
		}
	}
	/**
	 * (设置开始时间，可以接着上一次的时间再开始)
	 * 开始时间的格式要写成这样 12:22:60
	 * ****/
	public void setStartDuring(String startDuringStr){
		// The pattern allows one or two digits per field, so "12:22:60" passes and 60 s is simply
		// added. Example: "01:02:03" gives 3723000 ms. Anything else, including null, resets the
		// offset to 0.
		if(isTimeFormat(startDuringStr)){
			String[] hms = startDuringStr.split(":");
			try{
				int h=Integer.parseInt(hms[0]);
				int m=Integer.parseInt(hms[1]);
				int s=Integer.parseInt(hms[2]);
				mStartDuring=h*60*60*1000+m*60*1000+s*1000;
			}catch (Exception ex) {
				mStartDuring=0;
			}
		}else{
			mStartDuring=0;
		}
			
	}
		
	/**
	 * 回放获取播放间隔时间
	 * 毫秒
	 * **/
	public long getDurationTime(){
		return durationTime;
	}

	/** 停止打点*/
	public void stopChrono(){
		mIsStopChono=true ;
		// Keeps the text shown at stop time for getStringBeforeStop.
		mTimeBeforeStop=mTimes.getTextViewText().toString();
		handler.removeCallbacks(countTimeRunn);

	}
	/**是否已停止计时*/
	public boolean isChroning(){
		return mIsStopChono;
	}
	/** 重新开始打点*/
	public void reStartChrono(){
		mIsStopChono=false ;
		String currentTime = mTimes.getTextViewText().toString().trim();
		//不足一小时时显示为 mm:ss，补齐小时部分
		if(currentTime.split(":").length==2){
			currentTime="00:"+currentTime;
		}
		this.setStartDuring(currentTime);
		mStartTime = System.currentTimeMillis();
        // The first update comes one interval later, so the stopped text stays on screen until
        // then.
        handler.postDelayed(countTimeRunn, TIME_INTERVAL);
	}
	
	/** 打点，从现在起开始时间打点 */
	public void startChrono() {
		mIsStopChono=false ;
		mStartTime=System.currentTimeMillis();
        handler.postDelayed(countTimeRunn, TIME_INTERVAL);
    }
	/**检测是否数字*/
	public boolean isNum(CharSequence input){
		// Optional minus, a nonzero leading digit, then at most seven more digits; "0" and "012"
		// do not match.
		Pattern pn = Pattern.compile("-{0,1}[1-9][0-9]{0,7}");
		Matcher mh = pn.matcher(input);
		return mh.matches();
	}
	/**检查是不是 hh:mm:ss 格式 hh为小时 mm为分钟 ss为秒*/
	private boolean isTimeFormat(String timeStr){
		boolean isTime =false;
		if(timeStr==null){
			isTime=false;
		}else{
			Pattern pn = Pattern.compile("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}");
			Matcher mh = pn.matcher(timeStr);
			isTime=mh.matches();
		}
		return isTime;
	}
	
	/**毫秒数转换为 [hh:]mm:ss 格式字符串*/
	private String timeLToStr(long during){
		long hourL =0;
		long minuteL=0;
		long secondL=0;
		String timeStr="";
		String hourStr="";//小时小于10的位数补零，为0时不显示
		String minuteStr="";//分钟小于10的位数补零
		String secondStr="";//秒数小于10的位数补零
		hourL=during/(1000*60*60);
		minuteL=(during-1000*hourL*60*60)/(1000*60);
		secondL=(during-1000*hourL*60*60-1000*minuteL*60)/1000;
		
		if(hourL==0){
			hourStr="";
		}else {//轮播时小时按24取模
			if(isCarousel==1){
				hourL=hourL%24;
			}
			hourStr=(hourL>=10 ?hourL+"":"0"+hourL)+":";
		}
		minuteStr=(minuteL>=10 ?minuteL+"":"0"+minuteL)+":";
		secondStr=secondL>=10 ?secondL+"":"0"+secondL;

		timeStr=hourStr+minuteStr+secondStr;
		return timeStr;
	}
	
	/**显示时间*/
	public void setVisiableTime(boolean visible){
		// 0 and 8 are View.VISIBLE and View.GONE.
		int visible_View = visible ? 0 : 8;
		mTimes.setVisibility(visible_View);
	}
	/**显示名字*/
	public void setVisibleName(boolean visible){
		int visible_View = visible ? 0 : 8;
		mLiverName.setVisibility(visible_View);
	}
}
