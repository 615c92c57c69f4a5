package com.ixdeto.sdk.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.LiveIPInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.GetIpFromHttpDnsRequest;
import com.ixdeto.sdk.ui.request.ReportDnsLogRequest;
import com.ixdeto.sdk.ui.request.RtspStartLiveRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener, UnshieldView.ShieldListener,
		ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener,
		DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener {

	private RelativeLayout live_loading;

	private String phoneModle;

	private int roomId = -1;
	private int planProgramId = -1;
	private String mPushUrl = "";
	private String streamId1 = "";
	private String streamId2 = "";
	private String mPushResult = "";

	private boolean hasPaused = false;
	private int sharePorgramId = 0;
	private String activityId = "";
	private static boolean openPushEndActivityWhenPushEnd = true;

	private String uid = "";
	private String sid = "";

	private String mIp;
	private String mIps = "";

	private String mProvince;
	private String mCity;
	private String dnsStatus = "";

	private void requestPushUrl(final String title, final String desc, final String startTime) {
		DebugLog.log("LeCarRtspFragment", "requestPushUrl in requestPushUrl");

		if (Utils.isNetworkConnected(getActivity())) {
			live_loading.setVisibility(View.VISIBLE);
		} else {
			handler.sendEmptyMessageDelayed(200, 1000);
		}

		final long startTimeMills = System.currentTimeMillis();

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
		dataMap.put("liveName", title);
		dataMap.put("location", desc);
		dataMap.put("startTime", startTime);
		dataMap.put("endTime", String.valueOf(Long.valueOf(startTime) + 1000 * 60 * 60 * 24));
		if (sharePorgramId != 0) {
			dataMap.put("programId", String.valueOf(sharePorgramId));
		}
		if (!TextUtils.isEmpty(campaginId)) {
			dataMap.put("actId", campaginId);
		}

		String province = mProvince;
		if (TextUtils.isEmpty(province))
			province = "";

		String city = mCity;
		if (TextUtils.isEmpty(city))
			city = "";
		dataMap.put("province", province);
		dataMap.put("city", city);
		dataMap.put("desc", "");

		dataMap.put("timeCost", String.valueOf(SPManager.getTimeCost(getActivity(), "createProgram")));
		dataMap.put("isPrivacy", String.valueOf(isPrivacy));
		String source = "";
		if (!TextUtils.isEmpty(source)) {
			dataMap.put("source", source);
		}

		CmdBody body = new CmdBody();
		body.cmd = "createProgram";
		body.data = dataMap;

		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);

		CmdHeader header = new CmdHeader(getActivity().getApplicationContext(),
				SPManager.getTimeCost(getActivity(), "createProgram"));
		CmdData cmdData = new CmdData(commands, header);

		final RtspStartLiveRequest request = new RtspStartLiveRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				handler.sendEmptyMessageDelayed(300, 0);

				if (getActivity() == null)
					return;

				long endTimeMills = System.currentTimeMillis();

				SPManager.setTimeCost(getActivity(), "createProgram", startTimeMills, endTimeMills);

				if (object == null) {
					DebugLog.log("LeCarRtspFragment", "requestPushUrl return object = null");
					if (live_loading.getVisibility() == View.VISIBLE) {
						closeActivity = "98";

						thumbnailFileName = "";

						if (onCloseLiveListener != null) {
							DebugLog.log("dev_user", "doBeforeCloseLive ");
							onCloseLiveListener.doBeforeCloseLive();
						}
					}

				} else {
					StartLiveInfo liveInfo = (StartLiveInfo) request.parser(object);
					if (liveInfo == null) {
						DebugLog.log("LeCarRtspFragment", "requestPushUrl return liveInfo = null");
						if (live_loading.getVisibility() == View.VISIBLE) {
							closeActivity = "98";

							releasePlayer();

							if (onCloseLiveListener != null) {
								DebugLog.log("dev_user", "doBeforeCloseLive ");
								onCloseLiveListener.doBeforeCloseLive();
							}
						}
					} else {

						String likeIconUrl = liveInfo.likeIconUrl;
						String likeIconMd5 = liveInfo.likeIconMd5;
						downLoadIcons(likeIconUrl, likeIconMd5);

						if (!TextUtils.isEmpty(liveInfo.pushurl)) {
							mPushUrl = liveInfo.pushurl;
						}
						if (!TextUtils.isEmpty(liveInfo.sid)) {
							sid = liveInfo.sid;
						}
						if (!TextUtils.isEmpty(liveInfo.uid)) {
							uid = liveInfo.uid;
						}
						if (!TextUtils.isEmpty(liveInfo.activityId)) {
							activityId = liveInfo.activityId;
						}

						if (hasPaused) {
							if (isMaster()) {
								requestCloseLive(liveInfo.roomId);
							}
						} else {
							if (liveInfo.roomId != 0) {
								roomId = liveInfo.roomId;
							}
							if (null != onFragmentInfoCallback && -1 != roomId) {
								onFragmentInfoCallback.onLiveProgramIdCallback(String.valueOf(roomId));
							}
							mPushResult = liveInfo.result;
							if ("601".equals(mPushResult)) {
								if ("E004".equals(liveInfo.error)) {
									openPushEndActivityWhenPushEnd = false;
									ToastUtil.showMessage(getActivity(), R.string.broadcasting);
									releasePlayer();
									if (onCloseLiveListener != null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									DebugLog.log("DoubleLive", "activity finish 4");
								} else {
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!hasPaused && (0 == planProgramId || -1 == planProgramId)) {
												requestPushUrl(title, desc, String.valueOf(System.currentTimeMillis()));
											}
										}
									}, 3000);
								}
							} else if ("200".equals(mPushResult)) {
								streamId1 = liveInfo.streamId1;
								streamId2 = liveInfo.streamId2;
								if (liveInfo.sourceType == 1) {
									requestLiveIpInfo();
								} else {
									startPushStream();
								}
							} else {
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!hasPaused && (0 == planProgramId || -1 == planProgramId)) {
											requestPushUrl(title, desc, String.valueOf(System.currentTimeMillis()));
										}
									}
								}, 3000);

							}
						}
					}
				}
			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				handler.sendEmptyMessageDelayed(300, 0);
				if (getActivity() == null) {
					return;
				}

				long endTimeMills = System.currentTimeMillis();

				SPManager.setTimeCost(getActivity(), "createProgram", startTimeMills, endTimeMills);

				com.ixdeto.sdk.core.util.DebugLog.logErr("StartLiveFragment", error.getMessage());
				DebugLog.log("LeCarRtspFragment", "requestPushUrl return error errorCode=" + error.getErrorCode());
				switch (error.getErrorCode()) {
				default:
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!hasPaused && live_loading.getVisibility() == View.VISIBLE) {
								closeActivity = "98";

								releasePlayer();
								ToastUtil.showMessage(getActivity(), "网络信号弱，请重试！");
								if (onCloseLiveListener != null) {
									onCloseLiveListener.doBeforeCloseLive();
								}
							}

						}
					}, 1000);

					break;

				}
			}
		});

	}

	private void requestLiveIpInfo() {
		final long time = System.currentTimeMillis();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dn", "w.gslb.lecloud.com");
		String url = StringUtil.organizeUrl("http://hdns.lecloud.com/d", paramsMap);

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);

		final GetIpFromHttpDnsRequest request = new GetIpFromHttpDnsRequest();
		request.execute(map, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object data) {
				if (getActivity() == null) {
					return;
				}
				String result = "1";
				LiveIPInfo liveipInfo = (LiveIPInfo) request.parser(data);
				if (liveipInfo != null) {
					if (liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip)) {
						result = "0";
						// Replace the host part of the push URL with the resolved IP
						Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
						Matcher m = p.matcher(mPushUrl);
						if (m.find()) {
							mPushUrl = mPushUrl.replace(m.group(), liveipInfo.ip);
							mIp = liveipInfo.ip;
							mIps = liveipInfo.ips;
						}
						dnsStatus = String.valueOf(liveipInfo.httpStatus);
					}
					long requestIPTime = System.currentTimeMillis() - time;
					PreferenceUtil.putString("lastHttpDNSTime", String.valueOf(requestIPTime), getActivity());
					DebugLog.log("REQUESTLIVEIPINFO", "mPushUrl:" + mPushUrl);
					startPushStream();
					reportDNSLog(liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip) ? liveipInfo.ip : "", result, dnsStatus);
				}

			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				DebugLog.log("StartLiveFragment", error.getMessage());
			}
		});
	}

	public void reportDNSLog(String pip, String result, String status) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sys", "push-sdk");
		paramsMap.put("log", "httpDnsLog");
		paramsMap.put("ver", "1.0");
		paramsMap.put("uid", uid);
		paramsMap.put("aid", activityId);
		paramsMap.put("dns", "w.gslb.lecloud.com");
		paramsMap.put("ips", pip);
		paramsMap.put("result", result);
		paramsMap.put("status", status);

		String url = StringUtil.organizeUrl("http://log.cdn.letvcloud.com/live/sdkreport/err", paramsMap);

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);

		final ReportDnsLogRequest request = new ReportDnsLogRequest();
		request.execute(map, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object data) {
			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				DebugLog.log("StartLiveFragment", error.getMessage());
			}
		});
	}

	Handler handler;
	LiveViewSub mLiveViewSub;
	private RelativeLayout mCameraRecordLayout;
	private String campaginId;
	private int isPrivacy;
	private String closeActivity;
	private String thumbnailFileName = "";
	private boolean isPushStreamWindowSmall;
	private RelativeLayout mPushStreamCloseView;
	private RelativeLayout mPushStreamChangeView;

	private RelativeLayout.LayoutParams getLayoutParams() {
		float w = Utils.getScreenWidth(getActivity().getApplicationContext());
		float h = Utils.getScreenHeight(getActivity().getApplicationContext());
		float f = w / h;
		int width;
		int height;
		if (f > 0.5625f) {
			width = (int) w;
			height = (int) (640.0f * w / 360.0f);

		} else {
			height = (int) h;
			width = (int) (360.0f * h / 640.0f);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		if (f > 0.5625f) {
			if ("HUAWEI GRA-TL00".equals(phoneModle)) {
				lp.topMargin = (int) (h - height);
				lp.bottomMargin = (int) (h - height);
			} else {
				lp.topMargin = (int) ((h - height) / 2.0f);
				lp.bottomMargin = (int) ((h - height) / 2.0f);
			}

		} else {
			lp.leftMargin = (int) ((w - width) / 2.0f);
			lp.rightMargin = (int) ((w - width) / 2.0f);
		}
		return lp;
	}

	public void showDoubleliveview() {
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mCameraRecordLayout.setVisibility(View.VISIBLE);
			} else {
				mLiveViewSub.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addBtnView() {
		//关
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.double_live_small_window_btn_width), getResources().getDimensionPixelSize(R.dimen.double_live_small_window_btn_height));
		plp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		plp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mPushStreamCloseView = new RelativeLayout(getActivity().getApplicationContext());
		mPushStreamCloseView.setVisibility(View.GONE);
		mPushStreamCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewClose();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImageView closeImage = new ImageView(getActivity().getApplicationContext());
		closeImage.setScaleType(ImageView.ScaleType.CENTER);
		closeImage.setImageResource(R.drawable.sr_btn_close);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewClose();
			}
		});
		mPushStreamCloseView.addView(closeImage, lp);
		mCameraRecordLayout.addView(mPushStreamCloseView, plp);
		//切换
		RelativeLayout.LayoutParams plp1 = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.double_live_small_window_btn_width), getResources().getDimensionPixelSize(R.dimen.double_live_small_window_btn_height));
		plp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		plp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPushStreamChangeView = new RelativeLayout(getActivity().getApplicationContext());
		mPushStreamChangeView.setVisibility(View.GONE);
		mPushStreamChangeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewSwitch();
			}
		});
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView changeView = new ImageView(getActivity().getApplicationContext());
		changeView.setScaleType(ImageView.ScaleType.CENTER);
		changeView.setImageResource(R.drawable.sr_btn_change);
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubLiveViewSwitch();
			}
		});
		mPushStreamChangeView.addView(changeView, lp1);
		mCameraRecordLayout.addView(mPushStreamChangeView, plp1);
	}


}
