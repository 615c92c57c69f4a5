/*
 * Shows a dialog that lists online friends and viewers under section labels and sends a
 * "doubleLiveInvite" command for whichever user's invite icon is tapped. setData flattens an
 * InvitedPersonInfo into ItemInfo rows, storing each person as a JSON string. UsersAdapter reads
 * those rows straight from the shared list and parses each person back when its row is drawn. A
 * tap shows a loading dialog and builds the command, which is sent with whichever callback pair
 * the host set. That pair receives the reply, and the host closes the loading dialog through
 * dismissLoadingDialog or hideLoadingDialog.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.InvitedPersonInfo;
import com.ixdeto.sdk.ui.bean.OnLineInvitedPerson;
import com.ixdeto.sdk.ui.fragment.RtspStartLiveFragment;
import com.ixdeto.sdk.ui.fragment.StartLiveFragment;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitedUserListDialog extends Dialog {

	private Button mCloseBtn;
	private ListView mUsersListView;
	private UsersAdapter mAdapter;
	private RelativeLayout mInvtiedUserListRel;
	private RelativeLayout mInvtiedUserListNoDataRel;
	/**
	 * Stays -1 until setData runs, and is sent as the "programId" value of the invite.
	 */
	private int mRoomId = -1;

	private List<OnLineInvitedPerson> mFriendsList = new ArrayList<OnLineInvitedPerson>();
	private List<OnLineInvitedPerson> mViewewList = new ArrayList<OnLineInvitedPerson>();
	/**
	 * The adapter holds this same list object, so the clear and add calls in setData are exactly
	 * what the ListView shows after notifyDataSetChanged.
	 */
	private List<ItemInfo> mDatas = new ArrayList<ItemInfo>();
	private CustomProgressDialog mLoadingDialog;
	/**
	 * Read only in onCreate, so setNoData must be called before the dialog is first shown to pick
	 * the empty layout or the list layout.
	 */
	private boolean noData;

	/**
	 * Only one pair is expected to be set per host. Before each request the dialog writes
	 * startTime, request and invitedUserName into whichever fields are reached.
	 */
	private StartLiveFragment.DoubleLiveTaskSuccessCallBack successCallback;
	private  RtspStartLiveFragment.DoubleLiveTaskSuccessCallBack successCallback2;
	private StartLiveFragment.DoubleLiveTaskErrorCallBack errorCallback;
	private  RtspStartLiveFragment.DoubleLiveTaskErrorCallBack errorCallback2;

	public class ItemInfo {
		int type; // 1 label, 2 user
		String content;
	}
	public InvitedUserListDialog(Context context) {
		super(context, R.style.Dialog);
	}
	public boolean isNoData() {
		return noData;
	}
	public void setNoData(boolean noData) {
		this.noData = noData;
	}
	public void setSuccessTaskCallback(StartLiveFragment.DoubleLiveTaskSuccessCallBack call){
		this.successCallback = call;
	}
	public void setSuccessTaskCallback2(RtspStartLiveFragment.DoubleLiveTaskSuccessCallBack call){
		this.successCallback2 = call;
	}
	public void setErrorTaskCallback(StartLiveFragment.DoubleLiveTaskErrorCallBack call){
		this.errorCallback = call;
	}
	public void setErrorTaskCallback2(RtspStartLiveFragment.DoubleLiveTaskErrorCallBack call){
		this.errorCallback2 = call;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_inviteduserlist);
		mInvtiedUserListRel = (RelativeLayout) findViewById(R.id.invtieduserlist_rel);
		mInvtiedUserListNoDataRel = (RelativeLayout) findViewById(R.id.invtieduserlist_no_data_rel);
		mUsersListView = (ListView) findViewById(R.id.dialog_inviteduserlist_lv);
		if (isNoData()) {
			mInvtiedUserListRel.setVisibility(View.GONE);
			mInvtiedUserListNoDataRel.setVisibility(View.VISIBLE);
		} else {
			mInvtiedUserListRel.setVisibility(View.VISIBLE);
			mInvtiedUserListNoDataRel.setVisibility(View.GONE);
		}

		mCloseBtn = (Button) findViewById(R.id.dialog_invitediserlist_close);
		// mAdapter exists only from here on, so setData, which calls notifyDataSetChanged, has to
		// run after the dialog has been created.
		mAdapter = new UsersAdapter(getContext(), mDatas);
		mUsersListView.setAdapter(mAdapter);

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Rebuilds the rows from scratch. With two friends and one viewer, mDatas becomes [friends
	 * label, f1, f2, audience label, v1], so getCount returns 5. Both lists in info must be
	 * non-null.
	 */
	public void setData(InvitedPersonInfo info, int roomId) {
		this.mRoomId = roomId;
		mDatas.clear();
		Gson gson = new Gson();
		ItemInfo itemInfo = null;
		// A section label is added only when its section has people, so an empty list adds no rows
		// at all.
		if (info.onlineFriendList.size() > 0) {
			itemInfo = new ItemInfo();
			itemInfo.type = 1;
			itemInfo.content = getContext().getResources().getString(
					R.string.friends);
			mDatas.add(itemInfo);
			for (int i = 0; i < info.onlineFriendList.size(); i++) {
				itemInfo = new ItemInfo();
				itemInfo.type = 2;
				// Stored as JSON and parsed again in getView, so OnLineInvitedPerson has to
				// round-trip through Gson without losing fields.
				itemInfo.content = gson.toJson(info.onlineFriendList.get(i));
				mDatas.add(itemInfo);
			}
		}
		if (info.viewerList.size() > 0) {
			itemInfo = new ItemInfo();
			itemInfo.type = 1;
			itemInfo.content = getContext().getResources().getString(
					R.string.audience);
			mDatas.add(itemInfo);
			for (int i = 0; i < info.viewerList.size(); i++) {
				itemInfo = new ItemInfo();
				itemInfo.type = 2;
				itemInfo.content = gson.toJson(info.viewerList.get(i));
				mDatas.add(itemInfo);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	public class UsersAdapter extends BaseAdapter {

		private List<ItemInfo> mInfos;

		private Context mContext;

		public UsersAdapter(Context context, List<ItemInfo> users) {
			mContext = context;
			if (users != null) {
				mInfos = users;
			}
		}

		@Override
		public int getCount() {
			return this.mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			LabelViewHolder labelViewHolder;
			ItemInfo info = mInfos.get(position);
			// Type 2 is a user row. Any other type is drawn as a label.
			if (info.type == 2) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.layout_inviteduser_item, null);
					holder = new ViewHolder();
					holder.mIcoImageView = (RoundImageView) convertView
							.findViewById(R.id.layout_inviteduser_item_ico);
					holder.mNameTextView = (TextView) convertView
							.findViewById(R.id.layout_inviteduser_item_name);
					holder.mInviteImageView = (ImageView) convertView
							.findViewById(R.id.layout_inviteduser_item_invite);
					convertView.setTag(holder);
				} else {
					// getViewTypeCount is not overridden, so the ListView can hand a recycled
					// label view to a user row. Label views carry no tag, and the null check sends
					// them down the re-inflate path instead of failing the cast.
					if (convertView.getTag() != null) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.layout_inviteduser_item, null);
						holder = new ViewHolder();
						holder.mIcoImageView = (RoundImageView) convertView
								.findViewById(R.id.layout_inviteduser_item_ico);
						holder.mNameTextView = (TextView) convertView
								.findViewById(R.id.layout_inviteduser_item_name);
						holder.mInviteImageView = (ImageView) convertView
								.findViewById(R.id.layout_inviteduser_item_invite);
						convertView.setTag(holder);
					}
				}

				OnLineInvitedPerson user = new Gson().fromJson(info.content,
						OnLineInvitedPerson.class);
				holder.mNameTextView.setText(user.nickName);
				// The button's tag holds the person for this position. A recycled view's listener
				// then reads the current user, not the one it was first bound to.
				holder.mInviteImageView.setTag(user);
				holder.mInviteImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null
								&& v.getTag() instanceof OnLineInvitedPerson) {
							sendInviteRequest((OnLineInvitedPerson) v.getTag());
						}
					}
				});
				ImageLoader.getInstance().displayImage(user.userIcon,
						holder.mIcoImageView,
						ImageLoaderUtil.getAvatrOptions());
			} else {
				// Label rows ignore convertView and inflate a fresh view every time, without
				// setting a tag.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_inviteduser_label, null);
				labelViewHolder = new LabelViewHolder();
				labelViewHolder.mLabelTextView = (TextView) convertView
						.findViewById(R.id.dialog_inviteduserlist_label);
				labelViewHolder.mLabelTextView.setText(info.content);
			}
			return convertView;
		}

	}
	private class LabelViewHolder {
		public TextView mLabelTextView;
	}
	private class ViewHolder {
		public RoundImageView mIcoImageView;
		public TextView mNameTextView;
		public ImageView mInviteImageView;
	}

	/**
	 * Each tap sends a request. The isShowing check only stops the same loading dialog from being
	 * shown twice while an earlier request is pending.
	 */
	private void sendInviteRequest(OnLineInvitedPerson user) {
		if (mLoadingDialog == null) {
			mLoadingDialog = CustomProgressDialog.createDialog(getContext());
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		doubleLiveInviteRequest(user);
	}
	/**
	 * 发送双人直播邀请请求
	 * 
	 * @param user 被邀请的用户
	 */
	public void doubleLiveInviteRequest(OnLineInvitedPerson user) {
		// One timestamp is written to every non-null callback, so whichever one fires measures
		// from the same moment.
		long startTime=System.currentTimeMillis();
		if(successCallback!=null){
			successCallback.startTime=startTime;
		}
		if(errorCallback!=null){
			errorCallback.startTime=startTime;
		}
		if(successCallback2!=null){
			successCallback2.startTime=startTime;
		}
		if(errorCallback2!=null){
			errorCallback2.startTime=startTime;
		}
		Map<String, String> mDataMap = new HashMap<String, String>();
		DebugLog.log("InvitedUserListDialog","userID="+user.userId);
		DebugLog.log("InvitedUserListDialog","mRoomId="+mRoomId);
		// Both values go out as strings. An invite before setData carries programId "-1".
		mDataMap.put("invitedUserId", user.userId + "");
		mDataMap.put("programId", mRoomId + "");
		CmdBody cmdBody = new CmdBody();
		cmdBody.cmd = "doubleLiveInvite";
		cmdBody.data = mDataMap;
		List<CmdBody> mListBodys = new ArrayList<CmdBody>();
		mListBodys.add(cmdBody);
		// The header also gets the value SPManager.getTimeCost returns for the same command name.
		CmdHeader cmdHeader1 = new CmdHeader(getContext(), SPManager
				.getTimeCost(getContext(), "doubleLiveInvite"));
		CmdData cmdData = new CmdData(mListBodys, cmdHeader1);

		DoubleLiveInviteRequest doubleLiveInviteRequest = new DoubleLiveInviteRequest();
		// The pair that the opening fragment set (the RTSP relay sets the *2 pair) gets the reply.
		if (successCallback2 != null) {
			successCallback2.request = doubleLiveInviteRequest;
			successCallback2.invitedUserName = user.nickName;
			errorCallback2.invitedUserName = user.nickName;
			doubleLiveInviteRequest.execute(cmdData, null, successCallback2, errorCallback2);
			return;
		}
		// Reached only when successCallback2 is null. In that case the StartLiveFragment pair must
		// have been set.
		successCallback.request = doubleLiveInviteRequest;
		successCallback.invitedUserName = user.nickName;
		errorCallback.invitedUserName = user.nickName;

		doubleLiveInviteRequest.execute(cmdData, null, successCallback, errorCallback);
	}
	/**
	 * Dismisses only while the dialog is showing. hideLoadingDialog below dismisses whenever the
	 * dialog has been created.
	 */
	public  void dismissLoadingDialog()
	{
				if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
	}
	public void hideLoadingDialog(){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		
	}
	/**
	 * The host has to forward orientation changes here, after onCreate, because mUsersListView is
	 * found only then.
	 */
	public void OnConfigurationChange(Configuration mConfig) {
		if(mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){  
			resetLandParam();  
	    } else {  
	    	resetPortraitParam();  
	    }  
		
	}

	private void resetLandParam() {
		RelativeLayout.LayoutParams params_v=(RelativeLayout.LayoutParams)mUsersListView.getLayoutParams();
		params_v.height=getContext().getResources().getDimensionPixelSize(R.dimen.invitedusers_dialog_land_hiegh);
		mUsersListView.setLayoutParams(params_v);
	}

	private void resetPortraitParam() {
		RelativeLayout.LayoutParams params_v=(RelativeLayout.LayoutParams)mUsersListView.getLayoutParams();
		params_v.height=getContext().getResources().getDimensionPixelSize(R.dimen.invitedusers_dialog_land_hiegh);
		mUsersListView.setLayoutParams(params_v);
	}
}
