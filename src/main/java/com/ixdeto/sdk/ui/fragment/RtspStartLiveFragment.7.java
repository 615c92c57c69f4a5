package com.ixdeto.sdk.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.CustomProgressDialog;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import java.util.ArrayList;

/**
 * Fragment for the pushing side of a live. It handles the close and invite dialogs, incoming chat
 * events and the switch between single and double live.
 */
public class RtspStartLiveFragment extends LiveFragment implements
		View.OnClickListener, UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack,
		RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener,DoubleLiveManager.OnDoubleLiveListener,LiveViewSub.OnLiveViewSubCallback,ChatView.OnChatViewListener{
	
	private TextView mLookInfo;

	private ChatView mChatView;

	/**
	 * -1 until a room is assigned; it is sent as the invitation id when the master finishes one.
	 */
	private int roomId = -1;
	
	private LiveType mLiveType;
	public boolean chatClosing = false;
	public enum LiveType {
		LIVE_TYPE_SINGLE, LIVE_TYPE_DOUBLE
	}
	private DoubleLiveInviteResultInfo mDoubleLiveInfo;
	private CustomProgressDialog mLoadingDialog;
	private boolean isDestroyed;
	private ShareDialog dialog;
	private ImageView mUnshieldIV;
	private ImageView mSwitchCameraIV;
	private ImageView mFlashIV;
	private int endStreamCause;
	private String closeActivity;
	private boolean immediateFinish;
	private String preLiveId;
	private boolean closeself;
	private boolean isPushStreamWindowSmall;
	private boolean isUserCloseSub = false;
	private int   inviteStatus;
	private boolean isShowingDialog;
	LiveViewSub mLiveViewSub;
	private DoubleLiveGuideDialog.Builder builder;
	private void showCloseLiveDialog(final CustomDialog.Builder builder,String titleStr,String leftStr,
			String rightStr, boolean canceledOnTouchOutside,boolean cancelable) {
		// Cancelable is forced off below, so only the two buttons close this dialog, and both
		// reset isShowingDialog; a back-press dismissal would leave the flag set and block every
		// later close dialog.
		if( !isShowingDialog){
			isShowingDialog = true;
			builder.setTitle(titleStr)
					.setCanceledOnTouchOutside(canceledOnTouchOutside)
					.setLeftButton(leftStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("right",true);
									isShowingDialog = false;
									dialog.dismiss();
								}
							})
					.setRightButton(rightStr,
							new DialogInterface.OnClickListener() {
								// Ends the live: it marks an immediate finish, records
								// closeActivity "100" and endStreamCause 0, releases the player,
								// then lets the listener act before the dialog goes away.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("left",true);
									immediateFinish = true;
									closeActivity = "100";
									endStreamCause = 0;
									closeself = true;
									DebugLog.log("DoubleLive", "activity finish 12");
									releasePlayer();
									if(onCloseLiveListener != null){
										onCloseLiveListener.doBeforeCloseLive();
									}
									isShowingDialog = false;
									dialog.dismiss();
								}
							});
			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			// show() can throw once the host activity is gone, so the error is logged instead of
			// crashing.
			try{
				if(!isDestroyed){
					dialog.setCancelable(false);
					dialog.show();
				}
			}catch(Exception e){
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
	}
	
	/**
	 * The button roles are the reverse of showCloseLiveDialog: here the left button ends the live
	 * and the right one only dismisses.
	 */
	private void showClosePutyLiveDialog(final CustomDialog.Builder builder,String titleStr,String leftStr,
			String rightStr, boolean canceledOnTouchOutside,boolean cancelable) {
		if( !isShowingDialog){
			isShowingDialog = true;
			builder.setTitle(titleStr)
					.setCanceledOnTouchOutside(canceledOnTouchOutside)
					.setLeftButton(leftStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("left",true);
									immediateFinish = true;
									closeActivity = "100";
									DebugLog.log("DoubleLive", "activity finish 12");
									releasePlayer();
									if(onCloseLiveListener != null){
										onCloseLiveListener.doBeforeCloseLive();
									}
									isShowingDialog = false;
									dialog.dismiss();
								}
							})
					.setRightButton(rightStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setButtonsBg("right",true);
									isShowingDialog = false;
									dialog.dismiss();
								}
							});
			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			try{
				if(!isDestroyed){
					dialog.setCancelable(false);
					dialog.show();
				}
			}catch(Exception e){
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
	}
	private void showCloseDoubleLiveDialog(final CustomDialog.Builder builder,
			String titleStr, String leftStr, String rightStr,
			boolean canceledOnTouchOutside, boolean cancelable) {
		builder.setTitle(titleStr)
				.setCanceledOnTouchOutside(canceledOnTouchOutside)
				.setLeftButton(leftStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeDoubleLive(true);
						isUserCloseSub = true;
						builder.setButtonsBg("left",true);
						isShowingDialog = false;
						dialog.dismiss();
					}
				}).setRightButton(rightStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.setButtonsBg("right",true);
						isShowingDialog = false;
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		builder.setContentViewGone();
		try {
			if (!isDestroyed) {
				dialog.setCancelable(false);
				dialog.show();
			}
		} catch (Exception e) {
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}
	private TitleBarCenterView mLoverPersView;
	Handler doubleLiveHandler ;
	/**
	 * The non-master path reads mDoubleLiveInfo, so that must be set whenever isDoubleLive() is
	 * true. With isCloseSub the viewer returns to programId, passing 1000; otherwise it returns to
	 * preLiveId only when preLiveId is not -1, and with -1 it stays where it is.
	 */
	private  void closeDoubleLive( boolean isCloseSub ){
		if( isDoubleLive() ){
			if( !isMaster() ){
				inviteStatus = 7;
				DoubleLiveManager.getInstance().finshInvitation(String.valueOf(mDoubleLiveInfo.programId),3);
				forceClose();
				mLoverPersView.stopChrono();
				mSwitchCameraIV.setVisibility(View.GONE);
				mFlashIV.setVisibility(View.GONE);
				mUnshieldIV.setVisibility(View.GONE);
				DebugLog.log("DoubleLive", "preLiveId is "+mDoubleLiveInfo.preLiveId);
				if(isCloseSub ){
					preLiveId = mDoubleLiveInfo.programId;
					liverToViewer(1000);
				}else{
					if( mDoubleLiveInfo.preLiveId != -1 ){
						preLiveId = mDoubleLiveInfo.preLiveId +"";
						liverToViewer(0);
					}
				}
			}else{
				masterClosePuty();
			}
		}
	}

	/**
	 * inviteStatus 1 finishes the invitation with code 1, and any other value with code 2. Both
	 * paths set inviteStatus to 7. Requires doubleLiveHandler and mLiveViewSub to be non-null.
	 */
	private void masterClosePuty(){
		if(inviteStatus == 1){
			inviteStatus = 7;
			DoubleLiveManager.getInstance().finshInvitation(String.valueOf(roomId),1);
		}else{
			inviteStatus = 7;
			DoubleLiveManager.getInstance().finshInvitation(String.valueOf(roomId),2);
		}
		mLiveType = LiveType.LIVE_TYPE_SINGLE;
		// Drops any pending message 1 so it cannot act after the live has gone back to single
		// mode.
		doubleLiveHandler.removeMessages(1);
		mLiveViewSub.destroyVideo();
		setDoubleLiveVisibility();
	}

	/**
	 * Runs only while the chat list is not visible. It re-applies the current configuration so the
	 * shown chat fits the present orientation.
	 */
	public void showChat() {
		if (mChatView != null
				&& mChatView.getRecycleView().getVisibility() != View.VISIBLE) {
			mChatView.showChatView();
			mChatView.onConfigurationChange(getResources()
					.getConfiguration());
			chatClosing = false;
		}
	}

	/**
	 * Unlike showChat, this dereferences mChatView without a null check. chatClosing becomes true
	 * even when the chat was already hidden.
	 */
	public void closeChat() {
		showDoubleliveview();
		if (mChatView.getRecycleView().getVisibility() == View.VISIBLE) {
			mChatView.getAdapter().setShouldDisplay(false);
			mChatView.hideChatView();
			if (mLookInfo.getVisibility() == View.VISIBLE) {
				mLookInfo.setVisibility(View.GONE);
			}
		}
		chatClosing = true;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These three ids are ignored here.
		if (id == R.id.id_video_info_right_btn || id == R.id.bolt_iv || id == R.id.camera_switch_iv) {
			return;
		}
		if (id == R.id.unshield_iv) {
			// Anything but "closed", including an untagged view whose tag is null, falls to the
			// else branch, so the first tap sets "closed".
			if ("closed".equals(mUnshieldIV.getTag(R.id.unshield_iv))) {
				mUnshieldIV.setTag(R.id.unshield_iv, "open");
				mUnshieldIV.setImageResource(R.drawable.eye_background);
				closeShied();
			} else {
				mUnshieldIV.setTag(R.id.unshield_iv, "closed");
				mUnshieldIV.setImageResource(R.drawable.unshield_background);
				shield();
			}
		} else if (id == R.id.chatview_invite) {
			// The guide is shown only the first time, because the preference defaults to true and
			// is cleared before the guide opens. isGuideing stays true until the guide's start or
			// close button clears it.
			if( PreferenceUtil.getBoolean("isDoubleLiveGuide", true, getActivity())){
				PreferenceUtil.putBoolean("isDoubleLiveGuide", false, getActivity());
				PreferenceUtil.putBoolean("isGuideing", true, getActivity());
				initGuideDialog();
			}else{
				if(inviteStatus == 1){
					final CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle(getActivity().getResources().getString(R.string.finish_this_inviting))
							.setCanceledOnTouchOutside(false)
							.setLeftButton(getActivity().getResources().getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													builder.setButtonsBg("right",true);
													isShowingDialog = false;
													dialog.dismiss();
												}
											})
							.setRightButton(getActivity().getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The invitation is finished on the server only when
											// this side is the master of a double live, but the
											// local view switches back to single mode in every
											// case.
											if( isDoubleLive() && isMaster() ){
												DoubleLiveManager.getInstance().finshInvitation(String.valueOf(roomId),1);
											}
											if(isPushStreamWindowSmall){
												isPushStreamWindowSmall = false;
											}
											
											mLiveType = LiveType.LIVE_TYPE_SINGLE;
											setDoubleLiveVisibility();
											builder.setButtonsBg("left",
													true);
											dialog.dismiss();
											getCanInvitedUsers();
										}
									});
					CustomDialog dialog = builder.create();
					builder.setContentViewGone();
					try {
						if (!isDestroyed) {
							dialog.show();
						}
					} catch (Exception e) {
						DebugLog.log("PushStream",
								"activity has been destroyed");
					}
				}else if(inviteStatus == -1 ||
						 inviteStatus == 3 ||
						 inviteStatus == 4 ||
						 inviteStatus == 7){
					getCanInvitedUsers();
				}else{
					ToastUtil.showMessage(getActivity().getApplicationContext(),getActivity().getResources().getString(R.string.on_2people_report));
				}
			}
		}
	}

	private void initGuideDialog(){
		builder = 
				new com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog.Builder(getActivity());
		ArrayList<View> list = new ArrayList<View>();
		ArrayList<View> listPager = new ArrayList<View>();
		ArrayList<View> listPager1 = new ArrayList<View>();
		// Three indicator dots, the first one red, to match the three pages in each of the
		// portrait and landscape lists.
		for (int i = 0; i < 3; i++) {
			ImageView view = new ImageView(getActivity());
			if (i == 0) {
				view.setBackgroundResource(R.drawable.redindicator_background);
			} else {
				view.setBackgroundResource(R.drawable.grayindicator_background);
			}
			list.add(view);
		}
		ImageView image1 = new ImageView(getActivity());
		ImageView image2 = new ImageView(getActivity());
		ImageView image3 = new ImageView(getActivity());
		image1.setBackgroundResource(R.drawable.guide01);
		image2.setBackgroundResource(R.drawable.guide02);
		image3.setBackgroundResource(R.drawable.guide03);
		listPager.add(image1);
		listPager.add(image2);
		listPager.add(image3);
		ImageView imageh1 = new ImageView(getActivity());
		ImageView imageh2 = new ImageView(getActivity());
		ImageView imageh3 = new ImageView(getActivity());
		imageh1.setBackgroundResource(R.drawable.guide_h_01);
		imageh2.setBackgroundResource(R.drawable.guide_h_02);
		imageh3.setBackgroundResource(R.drawable.guide_h_03);
		listPager1.add(imageh1);
		listPager1.add(imageh2);
		listPager1.add(imageh3);
		
		builder.setIndicatorDots(list)
				.setPortPagerAdapterList(listPager)
				.setLandPagerAdapterList(listPager1)
				.setStartButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PreferenceUtil.putBoolean("isGuideing", false, getActivity());
						dialogInterface.dismiss();
						getCanInvitedUsers();
					}
				}).setCloseButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PreferenceUtil.putBoolean("isGuideing", false, getActivity());
						getCanInvitedUsers();
					}
				});
		
		DoubleLiveGuideDialog dialog = builder.create();
		try{
			if( !isDestroyed ) dialog.show();
		}catch(Exception e){
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	
	}
	@Override
	public void shield() {

	}

	@Override
	public void closeShied() {

	}

	@Override
	public void dealMessage(ChatEvent chatEvent) {

		DebugLog.log("DoubleLiveMessage","processDoubleLivePushMsg-action123:"+chatEvent.getAction());
		DebugLog.log("DoubleLiveMessage","processDoubleLivePushMsg-type123:"+chatEvent.getType());
		// Actions 1, 2, 4, 5 and 6 add the message with flag false while mLookInfo is visible and
		// true otherwise; actions 9, 10 and 11 always pass true.
		if(chatEvent.getAction() == 1 || 
		   chatEvent.getAction() == 2 || 
		   chatEvent.getAction() == 6){
			if( mChatView != null ){
				if( mLookInfo.getVisibility() == View.VISIBLE){
					mChatView.addOneMessage(chatEvent,false);
				}else{
					mChatView.addOneMessage(chatEvent,true);
				}	
			}
		}else if(chatEvent.getAction() == 4 ||
				chatEvent.getAction() == 5){
			if( mChatView != null ){
				if( mLookInfo.getVisibility() == View.VISIBLE){
					mChatView.addOneMessage(chatEvent,false);
				}else{
					mChatView.addOneMessage(chatEvent,true);
				}
			}	
		}else if(chatEvent.getAction() == 3){
			if( !isMaster() ){
				doubleLiveHandler.removeMessages(3);
				immediateFinish = true;
				DebugLog.log("DoubleLive", "activity finish 13");
				releasePlayer();
				if( onCloseLiveListener != null ){
					onCloseLiveListener.doBeforeCloseLive();
				}
			}
		}else if(chatEvent.getAction() == 7){
			endStreamCause = 3;
			DebugLog.log("MyStartLiveActivity", "endStreamCause"+endStreamCause);
			immediateFinish = true;
			DebugLog.log("DoubleLive", "activity finish 14");
			releasePlayer();
			if( onCloseLiveListener != null ){
				onCloseLiveListener.doBeforeCloseLive();
			}
		}else if(chatEvent.getAction() == 8){
			processDoubleLivePushMsg( chatEvent );
		}else if(chatEvent.getAction() == 9){
			if( mChatView != null ){
				mChatView.addOneMessage(chatEvent,true);
			}
		}else if( chatEvent.getAction() == 10 ){
			if( mChatView != null ){
				mChatView.addOneMessage(chatEvent,true);
			}
		}else if( chatEvent.getAction() == 11 ){
			if( mChatView != null ){
				mChatView.addOneMessage(chatEvent,true);
			}
		}
	
	}
	@Override
	public void favorCallBack() {

	}

	@Override
	public void repertCallBack() {

	}
	
	private void initDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getActivity()
						.getApplicationContext());
		View mView = mLayoutInflater.inflate(
				R.layout.liver_share_dialog, null);
		ImageView share_liver_id_weibo_ico = (ImageView) mView
				.findViewById(R.id.share_liver_id_weibo_ico);
		TextView share_liver_cancel = (TextView) mView
				.findViewById(R.id.share_liver_cancel);
		LinearLayout share_liver_foreign = (LinearLayout) mView
				.findViewById(R.id.share_liver_foreign);
		LinearLayout share_liver_content_weibo = (LinearLayout) mView
				.findViewById(R.id.share_liver_content);
		share_liver_content_weibo.setVisibility(View.VISIBLE);
		share_liver_foreign.setVisibility(View.GONE);
		LoginUserInfo loginuserinfo = LoginUtil
				.getLoginUserInfo(getActivity()
						.getApplicationContext());
		// Without a logged-in user, no share dialog is built and the field stays null.
		if (loginuserinfo != null) {
			share_liver_cancel
					.setOnClickListener(new View.OnClickListener() {
						// This reads the field when it is clicked. By then the field holds the
						// ShareDialog assigned a few lines below.
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
			dialog = new ShareDialog.Builder(getActivity()).setContentView(mView).create();
			if (!isDestroyed) {
				dialog.show();
			}
		}

	}
	
	/**
	 * Not cancelable: the only way out is the button, and that ends the live.
	 */
	private void showAlertDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.error).setCancelable(false)
				.setPositiveButton(R.string.error_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						immediateFinish = true;
						DebugLog.log("DoubleLive", "activity finish 15");
						releasePlayer();
						if( onCloseLiveListener != null ){
							onCloseLiveListener.doBeforeCloseLive();
						}
					}
				}).create();
		try{
			if( !isDestroyed )dialog.show();
		}catch(Exception e){
			DebugLog.log("PushStream", "activity has been destroyed");
		}
	}
	
	protected void sendShareChatEvent(String content) {
		ChatEvent info = new ChatEvent();
		String uid = null;
		if(LoginUtil
				.getLoginUserInfo(getActivity()
						.getApplicationContext()) != null){
			uid = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid();
		}
		// Sends nothing unless the socket is connected, the chat has room info and a user with a
		// uid is logged in.
		if (mSocket != null && mSocket.connected() && mChatView.getmInfo() != null
				&& LoginUtil
						.getLoginUserInfo(getActivity()
								.getApplicationContext()) != null
				&& uid != null) {
			info.setAction(1);
			info.setPicture(LoginUtil
					.getLoginUserInfo(getActivity().getApplicationContext()).getPicture());
			info.setContent(content);
			info.setDate(System.currentTimeMillis());
			info.setRoomId(String.valueOf(mChatView.getmInfo().getId()));
			info.setUid(uid);
			info.setNickName(LoginUtil
					.getLoginUserInfo(getActivity().getApplicationContext()).getNickName());
			info.setType(1);
			info.setVersion(101);
			// The share is added to the local chat before it is sent, so it shows even though the
			// server does not echo it.
			if( mChatView != null ){
				mChatView.addShareMessage(info);
			}
			mSocket.sendMessage(
					"message", new Gson().toJson(info));
		}
	}
	
	/**
	 * One loading dialog is reused and shown only if it is hidden. The request is sent even when
	 * the fragment is destroyed and nothing was shown.
	 */
	private void getCanInvitedUsers(){
		if( mLoadingDialog == null ){
			mLoadingDialog = CustomProgressDialog.createDialog(getActivity());
		}
		if( !mLoadingDialog.isShowing() ) {
			try{
				if( !isDestroyed ) mLoadingDialog.show();
			}catch(Exception e){
				DebugLog.log("PushStream", "activity has been destroyed");
			}
		}
		requestInvitedUsers();
	}

}
