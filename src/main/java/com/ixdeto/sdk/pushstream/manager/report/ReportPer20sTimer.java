/*
 * Every 20 seconds from start, reads cumulative push statistics from the controller and turns the
 * frame and lost-frame totals into counts for the last interval. It posts these with the frame
 * rate, total kilobytes, total push time and the live manager's error code. An exception is
 * logged, and the next tick runs as usual.
 */
package com.ixdeto.sdk.pushstream.manager.report;

import android.content.Context;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.request.RequestHelper;
import com.ixdeto.sdk.pushstream.util.DebugLog;

/**
 * 会场日志上报定时器
 */
public class ReportPer20sTimer extends AbsLiveTimer {

	private static final String TAG = "ReportPer20sTimer";

	private PushStreamExpandController mController;


	/**
	 * Totals seen at the previous tick. Both start at 0, so the first report carries the full
	 * totals so far.
	 */
	private long frameFor20s = 0L;// 上次上报时的总帧数
	private long lostFrameFor20s = 0L;// 上次上报时的总丢失帧数
	private String activityId;

	public ReportPer20sTimer(Context context,
			PushStreamExpandController controller, String activityId) {
		super(context, 0L, 20 * 1000);
		this.mController = controller;
		this.activityId = activityId;
	}

	@Override
	public void execute() {
		try {
			ReportInfo info = mController.getReportInfo();
			long frame_all_count = info.frame_all_count;
			long frame_loss_count = info.frame_loss_count;
			// Example: totals of 1200 and then 1800 at two successive ticks give 600 frames for
			// that interval.
			long frameCount20s = frame_all_count - frameFor20s;
			long lostFrameCount20s = frame_loss_count - lostFrameFor20s;
			// Stored after the subtraction so that the next tick measures from this point.
			frameFor20s = frame_all_count;
			lostFrameFor20s = frame_loss_count;
			DebugLog.log(TAG, "framePer20s:"+frameCount20s+" lostFramePer20s:"+lostFrameCount20s);
			String pushtimetotal = info.push_total_time + "";// 时长
			String pushtotalBytes = (info.push_total_bytes / 1024) + "K";

			RequestHelper.getInstance().reportPushInfo(mContext,
					frameCount20s, lostFrameCount20s, activityId,
					mController.getPreviewFrameRate() + "", pushtotalBytes,
					pushtimetotal, LiveManager.getInstance().getErrorCode());
		} catch (Exception e) {
			if (e != null) {
				DebugLog.log(TAG,e.getMessage());
			}
		}

	}

}
