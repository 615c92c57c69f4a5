package com.ixdeto.sdk.ui.fragment;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.RecyclerViewAdapter;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.EndLiveTopView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.LoadingView;
import com.ixdeto.sdk.ui.view.MRelativelayout;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live-broadcast screen for both the host and a guest in a double live; isMaster() picks which
 * user's name, icon and close dialog are shown.
 */
public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener ,UnshieldView.ShieldListener,
		ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1,OnLiveManagerCallbackListener,
		DoubleLiveManager.OnDoubleLiveListener,LiveViewSub.OnLiveViewSubCallback,ChatView.OnChatViewListener{
	private TitleBarCenterView mLoverPersView;		
	private ImageView mCloseIV = null;
	private ImageView mSwitchCameraIV;
	private ImageView mFlashIV;
	private LoadingView mLoadingView;
	private MRelativelayout mRootRel;
	private EndLiveTopView mEndLiveTopView ;
	private ImageView mWaterMark;
	private ChatView mChatView;
	private TextView mLookInfo;
	private RelativeLayout live_loading;
	private ImageView mUnshieldIV;
	private TextView closeView;
	private DoubleLiveInviteResultInfo mDoubleLiveInfo;
	private RelativeLayout mCameraRecordLayout;
	private CarLiveView mCameraRecordLayout2;
	private RelativeLayout doubleLiveRootView;
	private View rootView;
	public int initTitleHeight = 0;
	private String uid = "";
	private boolean mIsAudioGranted;
	public boolean chatClosing = false;
	private FollowDialog mFollowDialog = null;
	private DoubleLiveGuideDialog.Builder builder;
	private boolean isOpenCompleted = false;
	Handler handler;
	private boolean immediateFinish;
	private boolean isDestroyed;
	private boolean isPushStreamWindowSmall;

	/**
	 * Looks up and wires every view under rootView, so rootView must be inflated first; handler
	 * must also be set before this runs, since the last step posts to it.
	 */
	private void initViews() {
		rootView.findViewById(R.id.novoice_rel).setVisibility(View.GONE);
		doubleLiveRootView = (RelativeLayout) rootView.findViewById(R.id.double_live_layout);
		DebugLog.log("LeMiFragment","doubleLiveRootView="+doubleLiveRootView);
		mWaterMark = (ImageView) rootView.findViewById(R.id.water_mark_iv);
		// Sizes the double-live container to the full screen width and height, taken from the
		// application context.
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()),Utils.getScreenHeight(getActivity().getApplicationContext()));
		doubleLiveRootView.setLayoutParams(plp);
		mRootRel = (MRelativelayout) rootView.findViewById(R.id.mystartlive_mrel);
		closeView = (TextView) rootView.findViewById(R.id.close_view);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				DebugLog.log("LePlayer","R.id.close_view");
											long startTimeMills =0;
											long spendTime = 0;
				// If mCameraRecordLayout2 is null, spendTime stays 0, so the host can close only
				// once isOpenCompleted is true.
				if(mCameraRecordLayout2!=null)
				{
											startTimeMills = mCameraRecordLayout2.getStartTimeMills();
											DebugLog.log("LePlayer","startTimeMills= "+startTimeMills);
											// Elapsed time since the start mark, e.g. started at
											// 1000 and clicked at 4500 gives 3500, which passes
											// the 3000 ms gate below.
											spendTime = System.currentTimeMillis() - startTimeMills;
											DebugLog.log("LePlayer","spendTime= "+spendTime);
				}
				if (isMaster()) {
					DebugLog.log("LePlayer","isOpenCompleted= "+isOpenCompleted);
					// the host may close only once the stream is open or after more than 3 seconds
					if (isOpenCompleted || spendTime>3000l) {
						showCloseLiveDialog(builder, getString(R.string.confirm_close_live),
								getString(R.string.continue_live), getString(R.string.close_continue_dialog), false, true);
					}

				} else {
					showClosePutyLiveDialog(builder, getActivity().getResources().getString(R.string.js_ytdzb),
							getActivity().getResources().getString(R.string.confirm), getActivity().getResources().getString(R.string.cancel), false, true);
				}
			}
		});
		mRootRel.setCanScroll(false);
		mRootRel.setOnkbdStateListener(new MRelativelayout.onKybdsChangeListener() {			
			@Override
			public void onKeyBoardStateChange(int state,int keyboardHeight) {
				// State -3 raises the bottom margin by keyboardHeight and every other state lowers
				// it by the same amount, so each -3 must be followed by exactly one other state or
				// the margin drifts.
				if (isDoubleLive()) {

					// In double live, the view that moves depends on the window size: the camera
					// view when the push window is large, the whole double-live container when it
					// is small.
					if(!isPushStreamWindowSmall) {
						if (state==-3) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
									(mCameraRecordLayout2.getLayoutParams());
							lp.bottomMargin =  lp.bottomMargin+keyboardHeight;
							mCameraRecordLayout2.setLayoutParams(lp);	
						}else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
									(mCameraRecordLayout2.getLayoutParams());
							lp.bottomMargin =  lp.bottomMargin-keyboardHeight;
							mCameraRecordLayout2.setLayoutParams(lp);
						}
					}else {
						if (state==-3) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
									(doubleLiveRootView.getLayoutParams());
							lp.bottomMargin =  lp.bottomMargin+keyboardHeight;
							doubleLiveRootView.setLayoutParams(lp);
						}else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
									(doubleLiveRootView.getLayoutParams());
							lp.bottomMargin =  lp.bottomMargin-keyboardHeight;
							doubleLiveRootView.setLayoutParams(lp);
						}
					}
				} else {
					if (state==-3) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
								(mCameraRecordLayout2.getLayoutParams());
						lp.bottomMargin =  lp.bottomMargin+keyboardHeight;
						mCameraRecordLayout2.setLayoutParams(lp);
					}else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
								(mCameraRecordLayout2.getLayoutParams());
						lp.bottomMargin =  lp.bottomMargin-keyboardHeight;
						mCameraRecordLayout2.setLayoutParams(lp);					
					}				
				}
			}
		});
		mEndLiveTopView = new EndLiveTopView(getActivity());
		mEndLiveTopView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mEndLiveTopView.setOnStopLiveListener(new EndLiveTopView.OnStopLiveListener(){

			@Override
			public void onStopLive() {
				// The flag is set before the player is released and the close callback runs.
				immediateFinish =  true;
				DebugLog.log("DoubleLive","activity finish 11");
				releasePlayer();
				if(onCloseLiveListener != null)
					onCloseLiveListener.doBeforeCloseLive();
			}
		});
		mRootRel.setHeadView(mEndLiveTopView);
		mRootRel.setOnScrollVerticalListener(mEndLiveTopView);
		mCameraRecordLayout = (RelativeLayout) rootView.findViewById(R.id.camera_record_layout);
		mCameraRecordLayout2 = (CarLiveView) rootView.findViewById(R.id.camera_record_layout2);

		mCameraRecordLayout2.setUseDefaultAnim(false);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoadingView = new LoadingView(getActivity().getApplicationContext(),null);
		mLoadingView.setVisibility(View.GONE);
		// The loading view fills the camera view and starts hidden.
		mCameraRecordLayout2.addView(mLoadingView, llp);
		mChatView = (ChatView) rootView.findViewById(R.id.id_chat_view);
		mChatView.setUIFlag("startLive");
		mChatView.setOnInviteClickListener(this);
		mChatView.setLiveMode(ChatView.LiveMode.LIVER);
		mChatView.showBottomBtns();
		mChatView.setOnAddFavorCallBack(this);
		mChatView.setOnChatViewListener(this);
		if(mChatView != null){
			mChatView.setIsAudioGrant(mIsAudioGranted);
		}
		mLookInfo = (TextView) rootView.findViewById(R.id.live_lookinfo);
		mChatView.setLookInfo(new RecyclerViewAdapter.ShowLookInfoCallBack() {
			@Override
			public void isShow(boolean isShowLookInfo) {
				// The look-info prompt is shown only while the callback asks for it, the adapter
				// allows display and the chat is not closing; otherwise it is hidden.
				if (isShowLookInfo && mChatView.getAdapter().getShouldDisplay() && !chatClosing) {
					mLookInfo.setVisibility(View.VISIBLE);
				}else {
					mLookInfo.setVisibility(View.GONE);
				}
			}
		});
		mLookInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChatView.goRecyclerViewBottom();
				mLookInfo.setVisibility(View.GONE);
			}
		});
		mLoverPersView = (TitleBarCenterView) rootView.findViewById(R.id.startlive_titlebar_center);
		mLoverPersView.setUIFlag("startLive");
		// getHeight() is 0 if the title bar has not been laid out yet.
		initTitleHeight = mLoverPersView.getHeight();
		mLoverPersView.setVisibleName(true);
		
		mUnshieldIV = (ImageView) rootView.findViewById(R.id.unshield_iv);
		mUnshieldIV.setVisibility(View.GONE);
		String s = Build.MODEL;
		mUnshieldIV.setImageResource(R.drawable.eye_background);
		mUnshieldIV.setTag(R.id.unshield_iv, "open");
		if(Build.VERSION.SDK_INT < 18){
			mUnshieldIV.setVisibility(View.GONE);
		}
		mFlashIV = (ImageView) rootView.findViewById(R.id.bolt_iv);
		mFlashIV.setVisibility(View.GONE);
		mSwitchCameraIV = (ImageView) rootView.findViewById(R.id.camera_switch_iv);
		live_loading = (RelativeLayout)rootView.findViewById(R.id.live_load_bg);
		live_loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes every touch on the loading background, so views beneath
				// it get no input while it shows.
				return true;
			}
		});
		mCloseIV = (ImageView) rootView.findViewById(R.id.close_stream_iv);
		// Unlike close_view, this button has no 3-second or stream-open check for the host.
		mCloseIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				DebugLog.log("LePlayer","R.id.close_stream_iv");
				if (isMaster()) {
					showCloseLiveDialog(builder, getString(R.string.confirm_close_live),
							getString(R.string.continue_live), getString(R.string.close_continue_dialog), false, true);
				} else {
					showClosePutyLiveDialog(builder, getActivity().getResources().getString(R.string.js_ytdzb),
							getActivity().getResources().getString(R.string.confirm), getActivity().getResources().getString(R.string.cancel), false, true);
				}
			}
		});
		setListeners();

		LoginUserInfo loginUser = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext());
		// The host shows the logged-in user's name and icon; a guest shows the ones from
		// mDoubleLiveInfo. Null fields leave the title bar as it was.
		if (isMaster()) {
			if (loginUser != null){
				mLoverPersView.setStartDuring("0");
				if (loginUser.getNickName() != null) {
					mLoverPersView.setLiverName(loginUser.getNickName());
				}
				if (loginUser.getPicture() != null) {
					mLoverPersView.setLiverIcon(loginUser.getPicture());
				}
			}
		} else {
			if (mDoubleLiveInfo != null) {
				mLoverPersView.setStartDuring("0");
				if (mDoubleLiveInfo.uName != null) {
					mLoverPersView.setLiverName(mDoubleLiveInfo.uName);
				}
				if (mDoubleLiveInfo.uPic != null) {
					mLoverPersView.setLiverIcon(mDoubleLiveInfo.uPic);
				}
			}
		}
		mChatView.setPersonsNum(0);
		mChatView.setLoversNum(0);		
		mChatView.setShareOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(onFragmentInfoCallback!=null)
					onFragmentInfoCallback.onShareCallback();
			}
		});
		mLoverPersView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		Utils.hasVoicePermissionOps(getActivity().getApplicationContext());
		// The close button starts unclickable; message 300 is posted with a 3000 ms delay.
		setCloseLiveButtonClickable(false);
		//---------3000 是3s
		handler.sendEmptyMessageDelayed(300,3000);
	}

	private boolean isSuppotHardencode() {
		String mModel = Build.MODEL;
		if (!TextUtils.isEmpty(mModel)&&
				!"Letv X600".equalsIgnoreCase(mModel)&&
				!"X600".equalsIgnoreCase(mModel)&&
				"Le 1".equalsIgnoreCase(mModel)
				) {
			return false;
		} else {
			return false;
		}
	}


	/**
	 * Fetches the account of the host or of the double-live partner and shows it in a
	 * FollowDialog.
	 */
	private void requestUserInfo() {
		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		if (isMaster()) {
			if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext())  != null) {
				// If no user is logged in, the request is still sent with an empty data map.
				dataMap.put("userId", LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid());
			}
		} else {
			// For a guest, mDoubleLiveInfo must be non-null here or this throws
			// NullPointerException.
			dataMap.put("userId", mDoubleLiveInfo.uid);
		}
		
		CmdBody body = new CmdBody();
		body.cmd = "userAccount";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(),
				SPManager.getTimeCost(getActivity(),"userAccount"));
		CmdData cmdData = new CmdData(commands, cmdHeader);
		final UserInfoRequest request = new UserInfoRequest();
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				// The reply can arrive after the fragment is detached; getActivity() is then null
				// and the result is dropped.
				if (getActivity()==null) {
					return;
				}
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(),"userAccount",startTime,endTime);
				UserInfo userInfo = (UserInfo) request.parser(object);
				if (userInfo == null) {
					DebugLog.log("StartLiveFragment","333");
					ToastUtil.showMessage(getActivity(), R.string.error_toast_message_net_connect);
				}else {
					// Any previous dialog is dismissed first so only one FollowDialog is open at a
					// time.
					if (mFollowDialog!=null) {
						mFollowDialog.dismiss();
						mFollowDialog = null;
					}
					String followUid = null;
					if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()) != null) {
						followUid = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid();
					}
					mFollowDialog = new FollowDialog(getActivity(), userInfo, followUid,false);
					// Showing can still throw if the activity is finishing; the exception is
					// logged and the dialog is not shown.
					try {
						if(!isDestroyed){
							mFollowDialog.show();
							mFollowDialog.onConfigurationChange(getResources().getConfiguration());
						}
					}catch (Exception e){
						DebugLog.log("PushStream","activity has been destroyed");
					}
					
				}			
			}
		}, new LetvCallback.OnLetvErrorListener() {			
			@Override
			public void onError(HttpException exception) {
				if (getActivity()==null) {
					return;
				}
				long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(getActivity(),"userAccount",startTime,endTime);
				// Codes 1001 to 1008 except 1003 show the network-error toast, 1003 shows the
				// no-network toast, and any other code shows nothing.
				switch (exception.getErrorCode()) {
				case 1001:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
					DebugLog.log("StartLiveFragment","555");
					ToastUtil.showMessage(getActivity(),R.string.error_toast_message_net_connect);
					break;
				case 1002:
					DebugLog.log("StartLiveFragment","444");
					ToastUtil.showMessage(getActivity(),R.string.error_toast_message_net_connect);
					break;
				case 1003:
					
					ToastUtil.showMessage(getActivity(),R.string.nonetwork);
					break;
				default:
					break;
				}			
			}
		});
	}
}
