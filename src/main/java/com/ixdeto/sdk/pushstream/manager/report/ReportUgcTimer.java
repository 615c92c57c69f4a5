/*
 * Every 20 seconds from start, builds a log URL with logType 3 and sends it as a request whose
 * success is ignored. The URL holds the session details fixed at construction, plus device and
 * network details and the cumulative push statistics read at that moment. Only the statistics and
 * the frame rate change between reports; the message, codes and retry values stay as they were
 * when the timer was created. With a null controller nothing is sent. Any exception during a tick
 * is logged, and that tick's report is dropped.
 */
package com.ixdeto.sdk.pushstream.manager.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.letv.whatslive.jni.ReportInfo;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.request.PushIngLogRequest;
import com.ixdeto.sdk.pushstream.manager.util.HttpUtils;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;
import com.ixdeto.sdk.pushstream.manager.util.PushUtils;
import com.ixdeto.sdk.pushstream.manager.util.Tools;
import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 会场日志上报定时器
 */
public class ReportUgcTimer extends AbsLiveTimer {

	private static final String TAG = "ReportUgcTimer";

	private PushStreamExpandController recorderController;

	private String userId;

	private String ip;

	private String ips;

	private String appId;

	/**
	 * Set to the same context that is given to the superclass.
	 */
	private Context mContext;
	
	private String uid;
	private String sid;
	private String activityId;
	private String dnsStatus;
	private String pushUrl;
	private String errorMsg;
	private String pushCode;
	private String retrytime;
	private String retryCode;

	public ReportUgcTimer(Context context,
			PushStreamExpandController recorderController, String userId,
			String ip, String ips, String appId,String uid, String sid,String activityId,String dnsStatus,String pushUrl,String errorMsg,String pushCode,String retrytime,String retryCode) {
		super(context, 0L, 20 * 1000);
		this.recorderController = recorderController;
		this.userId = userId;
		this.ip = ip;
		this.ips = ips;
		this.appId = appId;
		this.mContext = context;
		this.uid = uid;
		this.sid = sid;
		this.activityId = activityId;
		this.dnsStatus = dnsStatus;
		this.pushUrl = pushUrl;
		this.errorMsg = errorMsg;
		this.pushCode = pushCode;
		this.retrytime = retrytime;
		this.retryCode = retryCode;
	}

	@Override
	public void execute() {
		try {
			if (recorderController != null) {
				String dnsresult = "";//是否使用的本地IP，0:使用服务端文件列表中的IP地址，1:使用本地dns解析的ip地址
				// A null or empty ip means the address came from local DNS, so dnsresult is 1. A
				// server-supplied ip gives 0.
				if (TextUtils.isEmpty(ip)) {
					dnsresult = "1";
				} else {
					dnsresult = "0";
				}

				// These stay empty strings when the controller has no report info, so the matching
				// parameters are still sent but blank.
				String frame_all_count = "";// 作为 duration 上报
				String video_total_frame = "";// 推流上报 推送视频总帧数 num
				String audio_total_frame = "";// 推流上报 推送音频总帧数 num
				String push_total_bytes = "";// 推流上报 推送总流量 num
				ReportInfo reportInfo = recorderController.getReportInfo();
				if (reportInfo != null) {
					// These are totals since the push began, not counts for the last 20 seconds.
					frame_all_count = "" + reportInfo.frame_all_count;
					video_total_frame = "" + reportInfo.video_total_frame;
					audio_total_frame = "" + reportInfo.audio_total_frame;
					push_total_bytes = "" + reportInfo.push_total_bytes;
					String s = "frame_all_count:" + frame_all_count
							+ " frame_loss_count:" + reportInfo.frame_loss_count
							+ " video_total_frame:" + video_total_frame
							+ " audio_total_frame:" + audio_total_frame
							+ " push_total_bytes:" + push_total_bytes
							+ " push_total_time:" + reportInfo.push_total_time
							+ " startup_send_Time:" + reportInfo.startup_send_Time
							+ " startup_prepare_time:" + reportInfo.startup_prepare_time
							+ " send_first_frame_time:" + reportInfo.send_first_frame_time;
				}
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("logType", "3");
				paramsMap.put("appId", appId);
				paramsMap.put("ver", PushUtils.getVersionName(mContext));
				// The model name is URL-encoded here, and a null model is sent as an empty value.
				paramsMap.put("device",
						Build.MODEL != null ? URLEncoder.encode(Build.MODEL)
								: "");
				paramsMap.put("os", android.os.Build.VERSION.RELEASE);
				paramsMap.put("nt",
						HttpUtils.getNetTypeInEnString(mContext));
				paramsMap
						.put("imei", PushUtils.getIMEI(mContext));
				paramsMap.put("plat", "android");
				paramsMap.put("cip", Tools.getLocalIpAddress(mContext));
				// The resolution is a fixed value and is not read from the controller.
				paramsMap.put("resolution", "640_360");
				paramsMap.put("rate",
						recorderController.getPreviewFrameRate()
								+ "");
				paramsMap.put("userId", userId);

				paramsMap.put("uid", uid);
				paramsMap.put("aid", activityId);
				paramsMap.put("sid", sid);
				paramsMap.put("dns", "w.gslb.example");
				paramsMap.put("ips", ips);
				paramsMap.put("dnsresult", dnsresult);
				paramsMap.put("status", dnsStatus);
				// A null pushUrl makes URLEncoder.encode throw. The catch below then logs it, and
				// no request is sent for this tick.
				paramsMap.put("pushurl", URLEncoder.encode(pushUrl));
				paramsMap.put("sip", ip);
				paramsMap.put("msg", errorMsg);
				paramsMap.put("code", pushCode);
				// The cumulative frame count is reported under the duration key.
				paramsMap.put("duration", frame_all_count);
				// Concatenating with "" turns a null retrytime into the text "null".
				paramsMap.put("retry", retrytime + "");
				paramsMap.put("retryreason", retryCode);
				paramsMap.put("videototalframe", video_total_frame);
				paramsMap.put("audiototalframe", audio_total_frame);
				paramsMap.put("pushtotalBytes", push_total_bytes);

				String url = StringUtil.organizeUrl(
						LiveConstants.getUgcLogUrl(), paramsMap);
				pushIngLogRequest(url, false);
			}

		} catch (Exception e) {
			if (e != null) {
				DebugLog.log(TAG,e.getMessage());
			}
		}

	}
	/**
	 * 推流日志
	 */
	private void pushIngLogRequest(final String url, boolean isContinue) {
		// The whole prepared URL goes under the single key url. A failure is only logged, and
		// there is no retry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		final PushIngLogRequest request = new PushIngLogRequest();
		request.execute(map, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object json) {

			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException e) {
				com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, e.getMessage());
			}
		});
	}
}
