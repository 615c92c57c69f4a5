/*
 * Base for periodic jobs. start builds a java.util.Timer and a task that calls the subclass's
 * execute on the timer's background thread, first after mDelay ms and then every mPeriod ms.
 * cancel stops both and drops them.
 */
package com.ixdeto.sdk.pushstream.manager.report;

import android.content.Context;

import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsLiveTimer {
	private static final String TAG = "AbsLiveTimer";

	private long mDelay;
	private long mPeriod;

	private Timer mTimer;
	private TimerTask mTask;
	protected Context mContext;

	public AbsLiveTimer(Context context, long delay, long period) {
		this.mDelay = delay;
		this.mPeriod = period;
		this.mContext = context;
	}

	public void start() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTask == null) {
			mTask = new TimerTask() {

				@Override
				public void run() {
					execute();
				}

			};
		}

		// Call cancel before calling start again, because a Timer will not schedule the same task
		// a second time.
		mTimer.schedule(mTask, mDelay, mPeriod);
	}

	/**
	 * 执行业务
	 */
	public abstract void execute();

	public void cancel() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				// Nulling both lets a later start create a fresh timer and task, since a cancelled
				// Timer cannot be reused.
				mTimer = null;

				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.logErr(TAG, "取消定时器报错，异常信息："
					+ e.getMessage());
		}
	}

}
