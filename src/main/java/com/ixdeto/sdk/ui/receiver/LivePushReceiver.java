/*
 * Reacts to a broadcast that carries an OrderRemindInfo, and starts one repeating Timer for each
 * planned item to check once a minute how far away that item's live time is. The timer threads
 * never touch the UI. They post to a Handler instead: message 2000 while one to five whole minutes
 * remain, and 2001 once the live time has been reached. Handler case 2000 looks up the top
 * activity of the most recent task and logs its class name. Case 2001 cancels the timer that sent
 * it. showDialog builds a reminder dialog on the shared Builder, first through showDialogBase and
 * then showDialogExtend, and keeps the shown dialog in a static field so that it can be dismissed
 * or cancelled later.
 */
package com.ixdeto.sdk.ui.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.OrderRemindInfo;
import com.ixdeto.sdk.ui.bean.OrderRemindInfo.OrderRemindItem;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.CustomDialog.Builder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivePushReceiver extends BroadcastReceiver {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Static, so every receiver instance shares it: showDialog dismisses whichever one is showing,
	 * and cancelDialog cancels it.
	 */
	private static CustomDialog mCustomDialog;
	private Builder mBuilder;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Runs before any timer is scheduled, so a task's first run (delay 0) already finds a
		// handler. Each broadcast replaces mHandler, and running tasks read the field at send
		// time, so they post to the newest handler.
		initHandler(context);
		if(intent != null){
			// The Builder is made once per receiver instance and reused by later broadcasts. If
			// construction throws, it stays null.
			if (mBuilder == null) {
			 	try {
					mBuilder = new Builder(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 // Expects the "order_remind_obj" bundle extra holding an OrderRemindInfo under
			 // "order_remind_bundler".
			 OrderRemindInfo info = (OrderRemindInfo) intent.getBundleExtra("order_remind_obj").getSerializable("order_remind_bundler");
			 OrderRemindTime(info);
		}
	}

	private void OrderRemindTime(OrderRemindInfo info) {
		// A null info or a null plan list schedules nothing. An empty list also schedules nothing.
		if (info == null || info.getPlanList() == null) {
			return;
		}
		DebugLog.log("xiaojian", "OrderRemindTime");
		for (int i = 0; i < info.getPlanList().size(); i++) {
			final OrderRemindItem currentOrderRemindItem = info.getPlanList().get(i);
			// Each item gets its own Timer; mTimer and mTimerTask keep only the last one, and
			// message 2001 cancels the Timer of the item whose live time was reached.
			final Timer timer = new Timer();
			mTimer = timer;
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					long orderTime = currentOrderRemindItem.getLiveTime();
					long currentTime = System.currentTimeMillis();
					if(orderTime >currentTime){
						// Integer division truncates to whole minutes. For example, a live time
						// 5m30s away gives 5, so 2000 is sent on that run and then again at 4, 3,
						// 2 and 1. The run at 0 minutes sends nothing, and the next run, once the
						// time has passed, sends 2001.
						long leftMinite = (orderTime-currentTime)/60/1000;
						DebugLog.log("xiaojian", "leftMinite is:"+leftMinite);
						if(leftMinite>0&&leftMinite<=5){
							Message msg = new Message();
							msg.what = 2000;
							msg.obj = currentOrderRemindItem;
							mHandler.sendMessage(msg);
						}
					}else {
						// The live time has been reached or passed, so 2001 stops this item's
						// timer.
						Message msg = new Message();
						msg.what = 2001;
						msg.obj = timer;
						mHandler.sendMessage(msg);
					}

				}
			};
			// The first check runs at once, then every 60000 ms on the timer's own background
			// thread.
			mTimer.schedule(mTimerTask, 0, 60000);
		}
	}

	/**
	 * init handler for thread.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(Context context){
		// The no-argument Handler binds to the Looper of the thread running initHandler, so
		// handleMessage runs on that thread and not on the timer threads.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 2000:
					ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					// getRunningTasks is deprecated on newer Android versions and may return only
					// the caller's own tasks. The empty check covers a list with no entry.
					List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
					if (tasks == null || tasks.isEmpty()) {
						break;
					}
					ComponentName componentName = tasks.get(0).topActivity;
					String title = componentName.getClassName();
					DebugLog.log("xiaojian", "2000"+title);
					break;
				case 2001:
					DebugLog.log("xiaojian", "2001");
					// Cancels whichever timer sent 2001, including earlier ones that mTimer no
					// longer holds.
					if (msg.obj instanceof Timer) {
						((Timer) msg.obj).cancel();
					}
					// The fields are cleared only when the finished timer is the last one
					// scheduled, so they never point at a cancelled timer.
					if (mTimer != null && mTimer == msg.obj) {
						mTimer.cancel();
						mTimer = null;
						if (mTimerTask != null) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Sets the title, whether an outside touch cancels the dialog, and left, right and cancel
	 * buttons. Each button dismisses the clicked dialog and then cancels mCustomDialog through
	 * cancelDialog.
	 */
	private void showDialogBase(Builder builder, String title, final OrderRemindItem item, String leftBtnText, String rightBtnText,boolean outside, final boolean isShow) {
		builder.setTitle(title).setCanceledOnTouchOutside(outside).setLeftButton(leftBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("com.letv.whatslive.orderremind");
				dialog.dismiss();
				cancelDialog();

			}
		}).setRightButton(rightBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelDialog();

			}
		}).setCancelButton(isShow, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelDialog();
			}
		});
	}

	/**
	 * Appends post to content when it is non-null, then adds the image, content and middle button.
	 * The dialog is created from mBuilder and shown, and an exception from create or show is
	 * printed instead of thrown.
	 */
	private void showDialogExtend(final Builder builder, int icon, String content, String middleBtnText, String post) {
	 	if(post != null){
			content += post;
		}
		builder.setImage(icon, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setContent(content).setMiddleButton(middleBtnText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The middle button changes the builder's button background to "middle" before it
				// dismisses the dialog.
				builder.setButtonsBg("middle");
				dialog.dismiss();
			}
		});

	 	try {
			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 	/**
 	 * Dismisses any reminder still showing first, so only one is visible at a time. The content is
 	 * the item title, a newline, and the live time formatted by Utils.timeLToStr from its
 	 * millisecond string.
 	 */
 	private void showDialog(OrderRemindItem orderRemindItem){
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		showDialogBase(mBuilder,mContext.getResources().getString(R.string.order_ready), orderRemindItem, mContext.getResources().getString(R.string.order_now), mContext.getResources().getString(R.string.order_later),true, false);
		showDialogExtend(mBuilder,0, orderRemindItem.getTitle()+"\n"+Utils.timeLToStr(String.valueOf(orderRemindItem.getLiveTime())), null, null);
	}

	public void cancelDialog(){
		if (mCustomDialog != null ) {
			mCustomDialog.cancel();
		}
		

	}

	

}
