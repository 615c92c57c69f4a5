/*
 * Keeps a background socket connection to the push server and turns double-live invitation
 * messages into broadcasts, an overlay invite dialog and an invite-response request. Each start
 * runs initConnect, and the socket reports messages through dispatchMessage, which hands them to
 * the main-thread handler for JSON parsing and a switch on the action code. Action 1 shows the
 * invite dialog; its join and reject buttons call sendDoubleLiveInviteResult, whose request
 * callback reaches processInviteResult and may launch StartLiveActivity. The dialogs, the
 * 60-second OverTimeTip timer and mCanTipOverTime are shared between these paths and all run on
 * mSocketHandler.
 */
package com.ixdeto.sdk.ui.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.socket.expand.Options;
import com.ixdeto.sdk.socket.expand.callback.Ack;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteResultRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.window.CustomProgressDialog;
import com.ixdeto.sdk.ui.window.InviteDialog;
import com.letv.whatslive.StartLiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocketPushService extends Service implements LeSocket.IErrorStateCallBack, LeSocket.IMessageCallBack {

	private final String TAG = SocketPushService.class.getSimpleName();
	private LeSocket mSocket;
	/**
	 * Created in onCreate, which runs on the main thread, so every post lands on the main looper
	 * where dialogs and toasts may be touched.
	 */
	private Handler mSocketHandler;
	/**
	 * Current invite overlay; replaced for each shown invite and read again by processInviteResult
	 * after the server answers.
	 */
	private InviteDialog mInviteDialog = null;
	/**
	 * Built lazily once and reused for every invite-response request.
	 */
	private CustomProgressDialog mLoadingDialog;

	/**
	 * Broadcast actions; receivers get the raw push JSON under the push action and the string
	 * "accept" under the accept action.
	 */
	public static final String FLAG_DOUBLELIVE_PUSH_MSG = "SocketPushServer.DoublePush";
	public static final String FLAG_DOUBLELIVE_ACCEPT_MSG = "SocketPushServer.DoublePush.Accept";

	public SocketPushService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mSocketHandler = new Handler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start call tears down any existing socket and opens a new one, so repeated startService
	 * calls reconnect rather than stack connections.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 初始化Socket
		initConnect();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Disconnects first, then drops every pending post on the handler, including queued
		// messages and OverTimeTip, so nothing touches the dialogs after they are dismissed.
		super.onDestroy();
		DebugLog.log("lhq", "service destroy");
		releaseConn();
		mSocketHandler.removeCallbacksAndMessages(null);
		hideInviteDialog();
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		DebugLog.log("lhq", "service onTaskRemoved");
	}

	/**
	 * Builds the connection query from the stored login; if no user is logged in, uid and token go
	 * out as empty strings. Any exception while configuring or connecting is printed and
	 * swallowed, leaving mSocket possibly unset.
	 */
	private void initConnect() {
		if (mSocket != null) {
			mSocket.disconnect();
		}

		try {
			LoginUserInfo userInfo = LoginUtil.getLoginUserInfo(getApplicationContext());
			String uid = "";
			String channelId = "";
			String Sso_tk = "";
			if (userInfo != null && userInfo.getUid() != null) {
				uid = userInfo.getUid();
			}
			if (userInfo != null && userInfo.getSsoToken() != null) {
				Sso_tk = userInfo.getSsoToken();
			}
			// Build.SERIAL serves as the device identifier in the query.
			String udid = Build.SERIAL;
			Options opts = new Options();
			// A fresh connection per call, with automatic reconnection waiting 1000 to 5000 ms and
			// a 20000 ms connect timeout.
			opts.forceNew = true;
			opts.query = "uid=" + uid + "&deviceToken=" + channelId + "&accessToken=" + Sso_tk + "&udid=" + udid + "&version=" + 230;
			opts.transports = new String[] { "websocket" };
			opts.reconnection = true;
			opts.reconnectionDelay = 1000;
			opts.reconnectionDelayMax = 5000;
			opts.timeout = 20000;
			mSocket = new LeSocket();
			mSocket.setOptrions(opts);
			mSocket.setUri(UIConstants.getPushSocketUrl());
			mSocket.setMessageCallBack(this);
			mSocket.setErrorStateCallBack(this);
			mSocket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 释放连接
	private void releaseConn() {
		// Nulled after disconnecting so a later initConnect does not disconnect the same socket
		// twice.
		if (mSocket != null) {
			mSocket.disconnect();
			mSocket = null;
		}
	}

	/**
	 * Connection state and error reports are ignored; reconnection relies on the socket options.
	 */
	@Override
	public void dispatchState(int state, String errorMsg) {

	}

	/**
	 * Runs on the socket's thread, so each message is copied into a final local and posted to the
	 * main handler. Only the sources "push" and "doubleLiveMessage" are handled; others are
	 * dropped.
	 */
	@Override
	public void dispatchMessage(String sourceName, String message, Ack ack) {
		DebugLog.log("lhq", "socketService sourceName" + sourceName + " Push Message:" + message);
		if (sourceName.equals("push")) {
			final String recieveMsgStr = message;
			mSocketHandler.post(new Runnable() {
				public void run() {
					processRecieveMsg(recieveMsgStr);
				}
			});
		} else if (sourceName.equals("doubleLiveMessage")) {
			DebugLog.log("lhq", "socketService Push Message:" + message);
			final String recieveMsgStr = message;
			mSocketHandler.post(new Runnable() {
				public void run() {
					dispatchMessage(recieveMsgStr);
				}
			});
		}
	}

	private void processRecieveMsg(String inputMsg) {
	}

	/**
	 * Fills a DoubleLivePush from the JSON, copying only keys that are present. A parse failure is
	 * swallowed, so the switch still runs with the fields set before it; for example a non-numeric
	 * "uRole" throws before "action" is read, leaving the bean's initial action.
	 */
	private void dispatchMessage(String msg) {
		DoubleLivePush pushinfo = new DoubleLivePush();
		try {
			JSONObject object = new JSONObject(msg);
			if (object.has("uid")) {
				pushinfo.setUid(object.getString("uid"));
			}
			if (object.has("uPic")) {
				pushinfo.setuPic(object.getString("uPic"));
			}
			if (object.has("uName")) {
				pushinfo.setuName(object.getString("uName"));
			}
			if (object.has("uRole")) {
				pushinfo.setuRole(object.getInt("uRole"));
			}
			if (object.has("inviteUid")) {
				pushinfo.setInviteUid(object.getString("inviteUid"));
			}
			if (object.has("inviteUname")) {
				pushinfo.setInviteUname(object.getString("inviteUname"));
			}
			if (object.has("pId")) {
				pushinfo.setpId(object.getString("pId"));
			}
			if (object.has("pName")) {
				pushinfo.setpName(object.getString("pName"));
			}
			if (object.has("doc")) {
				pushinfo.setDoc(object.getString("doc"));
			}
			if (object.has("streamId")) {
				pushinfo.setStreamId(object.getString("streamId"));
			}
			if (object.has("action")) {
				pushinfo.setAction(object.getInt("action"));
			}
			if (object.has("date")) {
				pushinfo.setDate(object.getLong("date"));
			}
		} catch (Exception e) {
		}

		// Codes 3, 8, 9 and 10 only rebroadcast the raw JSON; 1 also shows the dialog, 4 shows a
		// toast and closes the dialog, and unlisted codes do nothing.
		switch (pushinfo.getAction()) {
		case 1:
			Intent intent = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			intent.putExtra("doubleLiveMsg", msg);
			DebugLog.log("SocketPushService", msg);
			sendBroadcast(intent);
			showInviteDialog(pushinfo);
			break;
		case 3:
			Intent intentjoin = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			intentjoin.putExtra("doubleLiveMsg", msg);
			sendBroadcast(intentjoin);
			break;
		case 4:
			ToastUtil.showMessage(this, getResources().getString(R.string.zb_finishlive));
			hideInviteDialog();
			break;
		case 5:
			Intent intentban = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			// Unlike the other cases, the JSON is stored under the action string itself as the
			// extra key, so receivers must read it there.
			intentban.putExtra(FLAG_DOUBLELIVE_PUSH_MSG, msg);
			sendBroadcast(intentban);
			break;
		case 8:
			Intent intentclose = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			intentclose.putExtra("doubleLiveMsg", msg);
			sendBroadcast(intentclose);
			break;
		case 9:
			Intent intentdoc = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			intentdoc.putExtra("doubleLiveMsg", msg);
			sendBroadcast(intentdoc);
			break;
		case 10:
			Intent intenttips = new Intent(FLAG_DOUBLELIVE_PUSH_MSG);
			intenttips.putExtra("doubleLiveMsg", msg);
			sendBroadcast(intenttips);
			break;
		}
	}

	/**
	 * Fires 60 s after an invite dialog is shown: marks the invite as timed out and closes the
	 * dialog.
	 */
	private Runnable OverTimeTip = new Runnable() {
		@Override
		public void run() {
			mCanTipOverTime = true;
			if (mInviteDialog != null && mInviteDialog.isShowing()) {
				mInviteDialog.dismiss();
			}
			mSocketHandler.removeCallbacks(OverTimeTip);
		}
	};

	public static final String TAG_STARTLIVE_DATA = "datatoMystartActivity";
	/**
	 * Set only by OverTimeTip and cleared by either button, so the join toast appears only after
	 * the timer has already run.
	 */
	private boolean mCanTipOverTime = false;

	/**
	 * Shows nothing unless this app's package owns the top task. Any earlier dialog and pending
	 * timer are cleared first so only one invite and one timer exist at a time.
	 */
	private void showInviteDialog(final DoubleLivePush info) {
		if (canShowInviteDialog()) {
			hideInviteDialog();
			mSocketHandler.removeCallbacks(OverTimeTip);
			mInviteDialog = new InviteDialog(getApplicationContext(), info.getpName(), info.getuName() + getResources().getString(R.string.inviteyou_joinlive), info.getuPic());
			// The dialog uses the application context, which has no activity window, so it is
			// given a system overlay window type before show().
			mInviteDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			mInviteDialog.setmOnInviteClickListener(new InviteDialog.OnInviteClickListener() {

				@Override
				public void onJoinClickListener() {
					// Join order: cancel the timer, tell listeners via the accept broadcast, then
					// send the accept result only when isViewLiveActivity reports false.
					showOverTimeToast();
					sendAcceptBroadcast();
					if (!isViewLiveActivity()) {
						DebugLog.log("DoubleLive", "isViewLiveActivity is false");
						sendDoubleLiveInviteResult(1, info, -1);
					}
					mCanTipOverTime = false;
				}

				// Reject cancels the timer and sends response code 0 with no previous live id
				// (-1).
				@Override
				public void onRejectClickListener() {

					mSocketHandler.removeCallbacks(OverTimeTip);
					mCanTipOverTime = false;
					sendDoubleLiveInviteResult(0, info, -1);

				}
			});
			if (!mInviteDialog.isShowing()) {
				mInviteDialog.show();
				// The timeout starts only when this call actually shows the dialog.
				mSocketHandler.postDelayed(OverTimeTip, 60 * 1000);
			}
		}
	}

	/**
	 * Always cancels the pending timeout, whether or not the toast is shown.
	 */
	private void showOverTimeToast() {
		if (mCanTipOverTime) {
			ToastUtil.showMessage(this, getResources().getString(R.string.zb_finishlive));
		}
		mSocketHandler.removeCallbacks(OverTimeTip);
	}

	private void showDialogView() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER; // 目录中间
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		params.format = PixelFormat.TRANSLUCENT;// 设置布局背景半透明效果
		// 设置布局的宽度
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

	}

	private void sendAcceptBroadcast() {
		Intent intent = new Intent(FLAG_DOUBLELIVE_ACCEPT_MSG);
		intent.putExtra("acceptInvite", "accept");
		sendBroadcast(intent);
	}

	private void hideInviteDialog() {
		if (mInviteDialog != null && mInviteDialog.isShowing()) {
			mInviteDialog.dismiss();
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package; an
	 * empty task list would throw at get(0).
	 */
	private boolean canShowInviteDialog() {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		ComponentName topActivity = runningTaskInfos.get(0).topActivity;
		result = topActivity.getPackageName().equals(getPackageName());

		return result;
	}

	private boolean isViewLiveActivity() {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		ComponentName topActivity = runningTaskInfos.get(0).topActivity;
		topActivity.getPackageName().equals(getPackageName());

		return result;
	}

	/**
	 * Shows the shared loading dialog as an overlay, then forwards the inviter's details so the
	 * success callback can attach them to the server result.
	 */
	private void sendDoubleLiveInviteResult(int status, DoubleLivePush info, int preLiveId) {
		if (mLoadingDialog == null) {
			mLoadingDialog = CustomProgressDialog.createDialog(SocketPushService.this);
		}

		mLoadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		doubleLiveInviteResultRequest(status, info.getpId(), info.getUid(), info.getuName(), info.getuPic(), preLiveId, info.getuRole());

	}

	/**
	 * Sends one "doubleLiveInviteResponse" command with responseCode (1 join, 0 reject) and
	 * programId.
	 */
	public void doubleLiveInviteResultRequest(int status, String id, final String uid, final String uName, final String uPic, final int preLiveId, final int uRole) {

		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("responseCode", status + "");
		dataMap.put("programId", id);

		CmdBody body = new CmdBody();
		body.cmd = "doubleLiveInviteResponse";
		body.data = dataMap;

		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);

		// The header carries the duration recorded from the previous call of this command, which
		// both callbacks below overwrite with this call's start-to-end time.
		CmdHeader cmdHeader = new CmdHeader(getApplicationContext(), SPManager.getTimeCost(this, "doubleLiveInviteResponse"));
		CmdData cmdData = new CmdData(commands, cmdHeader);

		final DoubleLiveInviteResultRequest request = new DoubleLiveInviteResultRequest(id);

		LetvCallback.OnLetvSuccessListener successListener = new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object result) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(SocketPushService.this, "doubleLiveInviteResponse", startTime, endTime);
				mLoadingDialog.dismiss();
				if (result != null) {
					// A null result or a null parse only closes the loading dialog; nothing else
					// happens.
					DoubleLiveInviteResultInfo info = (DoubleLiveInviteResultInfo) request.parser(result);
					if (info == null) {
						mLoadingDialog.dismiss();
						return;
					}

					// 对接口中返回的数据进行回调，再加上一些邀请人的源数据
					info.uid = uid;
					// The server result lacks the inviter's data, so the values captured from the
					// push are copied in before processing.
					info.uName = uName;
					info.uPic = uPic;
					info.uRole = uRole;
					info.preLiveId = preLiveId;

					processInviteResult(info);
				}
			}
		};
		LetvCallback.OnLetvErrorListener errorListener = new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(SocketPushService.this, "doubleLiveInviteResponse", startTime, endTime);
				com.ixdeto.sdk.core.util.DebugLog.logErr("SocketPushService", error.getMessage());
				// Errors only log and close the loading dialog; no error code has special
				// handling.
				mLoadingDialog.dismiss();
				switch (error.getErrorCode()) {
				default:
					break;
				}
			}
		};

		request.execute(cmdData, null, successListener, errorListener);
	}

	private void processInviteResult(DoubleLiveInviteResultInfo info) {
		// Dereferences mInviteDialog without a null check; this path always starts from a button
		// on that dialog.
		mInviteDialog.dismiss();
		if (info != null) {
			switch (info.doubleLiveStatus) {
			// Only status 2 starts the guest broadcast; other statuses just close the invite.
			case 2:
				startSubLive(info);
				break;
			}
		}
	}

	/**
	 * Packs the result, push URL and room id into a Bundle nested under TAG_STARTLIVE_DATA, with
	 * isMaster false marking this device as the invited side.
	 */
	private void startSubLive(DoubleLiveInviteResultInfo info) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMaster", false);
		bundle.putSerializable("doubleLiveInfo", info);
		bundle.putString("pushUrl", info.pushurl2);
		bundle.putInt("roomId", info.roomId);
		Intent intent = new Intent(this, StartLiveActivity.class);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TAG_STARTLIVE_DATA, bundle);
		startActivity(intent);
	}

}
