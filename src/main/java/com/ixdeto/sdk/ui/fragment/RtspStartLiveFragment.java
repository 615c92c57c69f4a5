/*
 * Runs one side of a live broadcast: CarLiveView plays an RTSP feed and pushes it to a push URL,
 * and the same screen can carry a two-person live in which a master invites a deputy whose stream
 * shows in LiveViewSub. onCreateView reads the arguments, fixes the role and mode, builds the
 * views and calls requestPushUrl; a createProgram reply with result 200 sets roomId, mPushUrl and
 * the stream ids and, through an optional HTTP DNS lookup, reaches startPushStream, which opens
 * the chat socket and hands both URLs to the view. Player, push-stream and manager callbacks feed
 * errorHandler, handler and a family of dialogs guarded by isShowingDialog, and the close paths
 * end by calling doBeforeCloseLive, most of them after releasePlayer. Double-live state lives in
 * mLiveType, liveRole, inviteStatus and isPushStreamWindowSmall, which invite replies, status
 * polls on doubleLiveHandler and pushed messages move; onPause then tears down the stream, the
 * chat socket and the invitation.
 */
package com.ixdeto.sdk.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.pushstream.PushStreamController;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.request.CloseLiveRequest;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.RecyclerViewAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.bean.DoubleLiveStatusBean;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.InvitedPersonInfo;
import com.ixdeto.sdk.ui.bean.LiveIPInfo;
import com.ixdeto.sdk.ui.bean.LiveInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.SwitchDoubleLiveBean;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.request.GetDoubleLiveStatusRequest;
import com.ixdeto.sdk.ui.request.GetIpFromHttpDnsRequest;
import com.ixdeto.sdk.ui.request.InvitedUsersRequest;
import com.ixdeto.sdk.ui.request.LiveInfoRequest;
import com.ixdeto.sdk.ui.request.ReportDnsLogRequest;
import com.ixdeto.sdk.ui.request.RtspStartLiveRequest;
import com.ixdeto.sdk.ui.request.SwitchDoubleLiveScreenRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.CoverUtil;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.FavorIconUtils;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.VideoBitrate;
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
import com.ixdeto.sdk.ui.window.CustomProgressDialog;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// RTSP live-streaming fragment: player and push event handling, error and network dialogs,
// and the double-live and flash controls.
/**
 * Live-broadcast screen for both the host and a guest in a double live; isMaster() picks which
 * user's name, icon and close dialog are shown.
 *
 * Fragment for the pushing side of a live. It handles the close and invite dialogs, incoming chat
 * events and the switch between single and double live.
 *
 * Live fragment that pushes a stream and can host a second, joint live in LiveViewSub. It handles
 * the invite list, double-live status polling, main-screen switching and push-stream error codes.
 *
 * Push-stream live fragment that also runs the two-person live flow. The master sends an invite,
 * and push messages then move both sides between single and double mode and between the small and
 * large camera window.
 */
public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener, UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener, DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener
{
    private final static String TAG = "StartLiveFragment";
    private static final float mHeight = 360f;
    private static final float mWidth = 640f;//16:9:640*360
    private static final float mHeight2 = 480f;//4:3:640*480
    private static final int mWhat =3000;
    /**
     * Handler message that hides the start overlay and the close view and makes the close view
     * clickable; sent 1000 ms after a push success or a 304 error, and by requestPushUrl when it
     * starts without a network.
     */
    private static final int LOGIN_OK = 200;
    /**
     * Handler message for the debounced camera switch: the switch button posts it 500 ms after
     * touch-down, a new touch replaces a pending one, and onPause removes it so no switch runs
     * after the pause.
     */
    private static final int SWITCH_CAMERA = 4009;
    /**
     * Handler message that re-enables clicks on the close view. initViews disables them and posts
     * this after 3000 ms; createProgram replies, the prepared callback and player errors 201 and
     * 203 post it with no delay, so whichever comes first unlocks the view.
     */
    private static final int CLOSEIV_CLICKABLE = 300;
    /**
     * Same value that isSupportSwitchCamera compares the controller's answer against, written
     * there as a literal, to refuse a camera switch.
     */
    public static final int NOT_SURPPORT_FRONT_CAMERA = 400;
    /**
     * 60,000 ms: the wait before the first double-live status poll after an invite is sent, and
     * between later polls while the status stays 1 or 2.
     */
    private static final int DOUBLE_LIVE_DELAY_TIME = 60 * 1000;
    /**
     * doubleLiveHandler message that releases the player and closes the screen at most once;
     * liverToViewer posts it after 0 or 1000 ms.
     */
    private static final int DOUBLE_LIVE_MSG_FINISH=3;
    /**
     * doubleLiveHandler message that runs getDoubleLiveStatusRequest; removed by the master-side
     * finish paths and by status replies 3, 4 and 6.
     */
    private static final int DOUBLE_LIVE_TIMER_END = 1;
    /**
     * doubleLiveHandler message that runs handleVieoSwitch on that handler's thread.
     */
    private static final int DOUBLE_LIVE_SWITCH_VIDEO = 2;  
    /**
     * Base name, without the .png extension, of the cover file written by saveBitmap and
     * copyCover.
     */
    public static String FILE_NAME = "cover";
    private View rootView;
    /**
     * Filled from the createProgram reply when non-empty and sent as the aid field of the DNS log.
     */
    private String activityId="";
    /**
     * From the isPrivacy argument, 0 when absent, and sent as text in createProgram.
     */
    private int isPrivacy = 0;
    private int connectTime;
    /**
     * Read in onPushStreamStartSuccessEvent: the title-bar timer is started there only while this
     * is 0.
     */
    private int retrytime = 0;
    // 翻转屏幕使用
    private boolean mScreenProtrait = true;
    private boolean mCurrentOrient = false;
    private OrientationEventListener orientationEventListener;
    /**
     * Set by the recorder-open callback; the back key and closeView show the close dialog to the
     * master only once this is true or the open has taken more than 3000 ms.
     */
    private boolean isOpenCompleted = false;
    /**
     * Once this much time has passed since the view's start time, the back key lets the master
     * close even if the recorder has not reported an open.
     */
    private final long OPEN_TIMEOUT = 3000L;
    private long spend_time;
    /**
     * Progress dialog shown while the invite list loads; created on first use, reused afterwards,
     * and dismissed by both outcomes of requestInvitedUsers.
     */
    private CustomProgressDialog mLoadingDialog = null;
    /**
     * Taken from the title bar's getHeight inside initViews, before the first layout pass, and
     * returned unchanged by getTitleHeight.
     */
    public int initTitleHeight=0;
    /**
     * Kept so onConfigurationChanged can pass the new orientation to it while it is showing.
     */
    private FollowDialog mFollowDialog = null;
    private int statusBarHeight;					/** The status bar height. */
    private int rotateLeftAndRight;					/** The rotate left and right. */
    private int rotateTopAndBottom;					/** The rotate top and bottom. */
    /**
     * True after closeChat and false after showChat; while true, showBtnShare and hideBtnShare do
     * nothing and the look-info prompt stays hidden.
     */
    public boolean chatClosing = false;
    private int mCurrentRotation;
    /**
     * Cleared after the first inflate; together with the rootView reuse in onCreateView this keeps
     * the createProgram request made from onCreateView to one per instance.
     */
    private boolean isFirstCreateFragment=true;//每次进入直播Activity，fg 的 oncreateView只加载一次
    private String retryCode;
    private List<IDataProcessing> dataProcessingList = null;
    /**
     * Sent as programId in createProgram when it is not 0; read from the shareProgramId argument.
     */
    private int sharePorgramId = 0;
    /**
     * Receives player error codes through errorHandler; while it is null errorHandler drops every
     * code, including 10.
     */
    private OutErrorListener outErrorListener;
    /**
     * Shared by the cover-bitmap callback, which cancels the previous timer before scheduling a
     * new one, and by onPause, which cancels and clears it.
     */
    private Timer uploadCoverTimer;
    private RelativeLayout mCameraRecordLayout;					/** The camera record layout. */
    /**
     * Sized to the full screen in initViews and again on each configuration change; when the
     * camera window is small its bottom margin follows the soft keyboard.
     */
    private RelativeLayout doubleLiveRootView;
    /**
     * From the isAudioGrant argument, true when the key is absent; handed to ChatView in
     * initViews.
     */
    private boolean mIsAudioGranted;//音频权限
    /**
     * Flash state last requested of the controller; flipped on each flash touch-down, and switched
     * off before a camera switch and in onPause.
     */
    private boolean mFlashLight;
    /**
     * Start overlay: made visible while the createProgram request runs, swallows touches, and its
     * visibility is the test used to close the screen after a failed request.
     */
    private RelativeLayout live_loading;
    private TextView closeView;							/** The close view. */
    private TextView mLookInfo;							
    private MRelativelayout mRootRel;
    private LoadingView mLoadingView;
    private TitleBarCenterView mLoverPersView;
    private ChatView mChatView;
    private EndLiveTopView mEndLiveTopView;
    private ImageView mCloseIV;
    private ImageView mFlashIV;							/** The flash iv. */
    private ImageView mSwitchCameraIV;					/** The switch camera iv. */
    private ImageView mUnshieldIV;						/** The unshield iv. */
    private ImageView mWaterMark;						/** The water mark. */  
    /**
     * Result text of the last createProgram reply: 200 starts the push, while 601 and any other
     * value lead to a retry or, for error E004, to closing.
     */
    private String mPushResult = "";									
    private RelativeLayout mPushStreamCloseView;		/** The push stream close view. */
    private RelativeLayout mPushStreamChangeView;		/** The push stream change view. */
  
    /**
     * Written by the close paths: 0 from the master close and network dialogs, 1 for push errors,
     * 3 for chat action 7; onPause's delayed task sets it back to 0.
     */
    private int endStreamCause=0;	
    private String codeReasonString = "";
    /**
     * Set true when the user confirms a close in the master or network dialogs.
     */
    private boolean closeself =false;
    RelativeLayout.LayoutParams childSmall = null;
    RelativeLayout.LayoutParams childLarge = null;
    RelativeLayout.LayoutParams parentSmall = null;
    RelativeLayout.LayoutParams parentLarge = null;
    /**
     * Guide dialog builder, kept so onConfigurationChanged can re-lay it out while the isGuideing
     * preference is true.
     */
    private DoubleLiveGuideDialog.Builder builder;

    /**
     * Deputy only: the invite result from the arguments, supplying both stream ids, the program
     * id, the previous live id and the master's name and icon.
     */
    private DoubleLiveInviteResultInfo mDoubleLiveInfo; //双视频开始直播
    /**
     * Parsed programDetail reply; its logo becomes the watermark.
     */
    private LiveInfo mLiveInfo;
    /**
     * Replaced by a new dialog on each invite-list reply; the invite callbacks dismiss it.
     */
    private InvitedUserListDialog mInvitedUserListDialog;
    private Timer mLiveStatusTimer;
    
    /**
     * From the campainId argument and sent as actId in createProgram when non-empty.
     */
    private String campaginId;
    /**
     * Lets onResume skip restarting the preview on the first resume, which follows onCreateView.
     */
    private boolean isFirst=true;
    /**
     * Reason passed to reportPushEndLog in onPause: 98 after a failed createProgram, 100 after a
     * confirmed close, or the code itself for error 305.
     */
    private String closeActivity;
    /**
     * Double-live invite state as set by the event handlers: -1 before any invite, 1 after an
     * invite was sent, 2 when the partner joins, 6 once connected, 3 or 4 when the attempt ends
     * without a connection, 7 after the invitation ends; a status poll may also copy the server's
     * value here. onClick and onSubLiveViewSwitch branch on it.
     */
    private int inviteStatus = -1;
    /**
     * Set to the program the deputy returns to just before liverToViewer runs.
     */
    private String preLiveId = "";
    private String liveId;

    /**
     * Default title, replaced by the title argument in onCreateView.
     */
    private String title = "My broadcast";
    private String description="description";

    /**
     * Push target: from the pushUrl argument for a deputy or the createProgram reply for a master;
     * requestLiveIpInfo may swap its host for an IP, and startPushStream does nothing while it is
     * empty.
     */
    private String mPushUrl = "";
    /**
     * Stream ids: for the master from createProgram, for the deputy from the invite.
     * handleVieoSwitch sends streamId1 as the main screen when the camera window is small and
     * streamId2 otherwise, and the master plays streamId2 once the partner connects.
     */
    private String streamId1 = "";
    private String streamId2 = "";
    /**
     * Set in onPause; a createProgram reply that arrives afterwards closes the new program instead
     * of pushing, and pending retries stop.
     */
    private boolean hasPaused = false;
    
    private String thumbnailFileName = "";
    private boolean needUploadCustomCover=false;
    
    /**
     * Host text from the rtsp argument; onCreateView builds mRTSPUrl from it with an rtsp scheme
     * and a /live path.
     */
    private String rtsp;
    /**
     * Device model read at create time.
     */
    private String phoneModle;
    private LeMediaPlayerManager mediaManager;
    private String copyWriter = "";
    /**
     * Makes error 305 run its close sequence once even if it is reported again.
     */
    private boolean hasReceiveStopPushFault = false;
    // 分享时使用
    private ShareDialog dialog = null;

    /**
     * Receives player error codes forwarded by errorHandler, and code 10 after the user confirms
     * the network-finished dialog.
     */
    public static interface OutErrorListener {
        public abstract void onErrorCallback(int errorCode);
    }
    
    public void setOutErrorListener(OutErrorListener l) {
        outErrorListener = l;
    }

    /**
     * Clamps to the range 0 to 1 and stores the result in CarLiveView's static currentVolum, which
     * is shared rather than held per fragment; for example 1.7 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setVolum(float volum) {
        if(volum<=0.0f){
            volum = 0.0f;
        }else if(volum>= 1.0f){
            volum =1.0f;
        }
        CarLiveView.currentVolum = volum;

    }

    /**
     * City and province from the arguments; requestPushUrl sends an empty string for either when
     * it is null or empty.
     */
    private String mCity;
    
    private String mProvince;

    /**
     * Stores the listener whose doBeforeCloseLive is the last step of the close paths.
     */
    public void setOnCloseLiveListener(CloseLiveListener closeLiveListener) {
    onCloseLiveListener = closeLiveListener;
}

    /**
     * This listener sees every push event first, before the fragment's own switch on the code in
     * initMediaContorl.
     */
    public void setOnPushEventListener(LeVideoView.OnPushEventListener l) {
        onPushEventListener = l;
    }
    
    private LeVideoView.OnPushEventListener onPushEventListener;
    private LeVideoView.OnFirstPicListener onFirstPicListener;
    
    /**
     * Main CarLiveView: plays the RTSP feed, pushes to mPushUrl, and hosts the loading view.
     */
    private CarLiveView mCameraRecordLayout2;					/** The camera record layout2. */
    
    /**
     * Does nothing before initViews has found the view or when l is null. Called after
     * initMediaContorl, it replaces the wrapper installed there, so cover bitmaps then reach l
     * directly and skip the delayed upload.
     */
    public void setOnCoverBitmapCallback(CarLiveView.OnCoverBitmapCallback l) {
        if (mCameraRecordLayout2 != null && l != null) {
            DebugLog.log("OnCoverBitmapCallback", "RtspStartLiveFragment");
            onCoverBitmapCallback = l;
            mCameraRecordLayout2.setOnCoverBitmapCallback(l);//交OnCoverBitmapCallback统一在fragment中管理
        }
    }
    
    private CarLiveView.OnCoverBitmapCallback onCoverBitmapCallback;			/** The on cover bitmap callback. */
    LiveManager mLiveManager;
    /**
     * Push controller used for camera switches, flash and screenshots; releaseRecorderController
     * stops all pushing and sets it to null, after which the null checks skip those actions.
     */
    PushStreamExpandController recorderController;
    
    /**
     * Set to 1 after a push success and to 0 after error 304.
     */
    private String pushCode = "0";

    /**
     * Ids from the createProgram reply, kept when the reply leaves them empty; uid goes into the
     * DNS log and sid into the connection log.
     */
    private String uid = "";
    private String sid = "";
    /**
     * Extra IPs and the HTTP status from the DNS lookup; dnsStatus is reported by reportDNSLog.
     */
    private String mIps = "";
    private String dnsStatus = "";
    /**
     * Created on the thread that constructs the fragment, so messages are handled on that thread's
     * looper. Every code goes to outErrorListener except 10, which opens the network-finished
     * dialog instead, and nothing happens at all while outErrorListener is null.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            if(outErrorListener != null){
                // The dialog path needs the fragment attached, since it calls getActivity and
                // getString.
                if(msg.what==10){
                    if(isAdded()){
                        showNetworkFinishedDialog(msg.what);
                    }
                }else{
                    outErrorListener.onErrorCallback(msg.what);
                }
            }
        }
    };

    /**
     * Player URL built in onCreateView and placed in the setVideoParameter bundle.
     */
    private String mRTSPUrl = "";
    /**
     * IP that replaced the push URL's host, empty when no lookup succeeded; passed to the
     * connection log.
     */
    private String mIp = "";
    /**
     * Handles LOGIN_OK, SWITCH_CAMERA and CLOSEIV_CLICKABLE on the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_OK:
                	
                	// Hiding the overlay lets touches reach the views below it again.
                	live_loading.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                    setCloseLiveButtonClickable(true);
                    break;
                case SWITCH_CAMERA:

                    try {
                        // isSupportSwitchCamera shows a toast and returns false when the
                        // controller answers 400; exceptions from the switch are only printed.
                        if (recorderController != null && isSupportSwitchCamera()) {
                            recorderController.switchCamera();
                            // The new camera may be the front one or lack a flash, so the flash
                            // button visibility is computed again.
                            mFlashIV.setVisibility(isShowSwitchFlashImg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOSEIV_CLICKABLE:
                    setCloseLiveButtonClickable(true);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * When false, onPause waits 1000 ms before its close task; the explicit close paths set it so
     * the task runs at once, and onPause sets it after choosing its delay.
     */
    private boolean immediateFinish = false;
    /**
     * Keeps the close and error dialogs to one at a time; their buttons clear it again.
     */
    private boolean isShowingDialog = false;
    /**
     * Set in onDestroy and cleared in onResume; dialogs are not shown while it is true.
     */
    private boolean isDestroyed = false;
    /**
     * Makes releasePlayer call destroyVideo at most once, since several close paths can reach it.
     */
    private boolean hasReleasePlayer = false;

    // 直播中的角色，是主播还是邀请者
    private LiveRole liveRole = LiveRole.LIVE_MASTER;

    /**
     * The deputy role is chosen only when the isMaster argument is present and false; isMaster()
     * is true in every other case.
     */
    public static enum LiveRole
    {
        LIVE_MASTER, LIVE_DEPUTY
    }

    // 直播模式，单人/双人
    private LiveType mLiveType = LiveType.LIVE_TYPE_SINGLE;

    /**
     * Switched to double by a deputy's arguments or a successful invite send, and back to single
     * by the finish paths.
     */
    public static enum LiveType
    {
        LIVE_TYPE_SINGLE, LIVE_TYPE_DOUBLE
    }
    
    /**
     * The close paths here call doBeforeCloseLive as their final step.
     */
    public static interface CloseLiveListener extends OnCloseLiveListener {
    	public abstract void doBeforeCloseLive();
    }
    
    /**
     * Shows the partner's stream in a double live; hidden in single mode by
     * setDoubleLiveVisibility.
     */
    LiveViewSub mLiveViewSub=null;
    
    private String tokenSecret = "";

    /**
     * Set when the user confirms closing the partner window, so the next push error in 101 to 111
     * skips the deputy's toast once.
     */
    private boolean isUserCloseSub = false;

    /**
     * Handed to every invite-list dialog; processDoubleLivePushMsg reads invitedUserName from the
     * success callback to show who joined.
     */
    private DoubleLiveTaskSuccessCallBack mSendSuccessInvite = new DoubleLiveTaskSuccessCallBack();
    private DoubleLiveTaskErrorCallBack mSendErrorInvite = new DoubleLiveTaskErrorCallBack();

    // 双人直播的逻辑

    /**
     * Double live task error call back. 双视频发送邀请失败回调
     * 
     */
    public class DoubleLiveTaskErrorCallBack implements LetvCallback.OnLetvErrorListener
    {
        /**
         * Public and not set in this class; onError records the time elapsed since it under
         * doubleLiveInvite.
         */
        public long startTime = 0l;
        public String invitedUserName = "";

        @Override
        public void onError(HttpException error)
        {
            long endTime = System.currentTimeMillis();
            SPManager.setTimeCost(getActivity(), "doubleLiveInvite", startTime, endTime);
            if (mInvitedUserListDialog != null)
            {
                mInvitedUserListDialog.dismissLoadingDialog();
                mInvitedUserListDialog.dismiss();
            }
            showTip(getActivity().getResources().getString(R.string.invitation_failed_tosend));
        }
    }
    
    /**
     * Static, so shared by all instances: cleared when createProgram reports E004 and set again by
     * onPause's delayed task.
     */
    private static boolean openPushEndActivityWhenPushEnd = true;

    /**
     * Set while a switch runs; handleVieoSwitch reposts itself 500 ms later when it finds this
     * set, and its finally block clears it.
     */
    private boolean isVideoSwitch = false;
    // 直播伴侣状态小窗口，导播台状态的大窗口
    private boolean isPushStreamWindowSmall = false;
    private static boolean isFirstUse = true;
    /**
     * From the planProgramId argument, -1 when absent; createProgram retries after 601 or an
     * unknown result run only when it is 0 or -1.
     */
    private int planProgramId = -1;

    
    /**
     * 发起的房间Id
     * -1 until a room is assigned; it is sent as the invitation id when the master finishes one.
     * roomId stays -1 until it is set, and is then sent as "-1" for programId.
     * -1 until a room is known; streamId2 stays empty until the partner's stream id is set.
     */
    private int roomId = -1;
    
    /**
     * Records of the last push error code: errorMsg is written only for 304, runState for every
     * code.
     */
    private String errorMsg = "";    
    private String runState = "";

    /**
     * Lets DOUBLE_LIVE_MSG_FINISH close the screen once however many times it is posted.
     */
    private boolean hasStartViewLiveActivity = false;
    /**
     * Handles the double-live poll, switch and finish messages on the thread that constructs the
     * fragment.
     */
    Handler doubleLiveHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOUBLE_LIVE_TIMER_END:
                    getDoubleLiveStatusRequest();
                    break;
                case DOUBLE_LIVE_SWITCH_VIDEO:
                    handleVieoSwitch();
                    break;
                case DOUBLE_LIVE_MSG_FINISH:{
                    // Skipped when the activity is already destroyed; otherwise the flag makes
                    // later finish messages do nothing.
                    if(!getActivity().isDestroyed()){
                        if (!hasStartViewLiveActivity)
                        {
                            hasStartViewLiveActivity = true;
                            immediateFinish = true;
                            DebugLog.log("DoubleLive", "activity finish 20");
                            releasePlayer();
                            if (onCloseLiveListener != null)
                            {
                            	onCloseLiveListener.doBeforeCloseLive();
                            }
						}
                    }
                }
                default:
                    break;
            }
        }
    };

    // Back key: once the stream is open (or the open timeout has passed), the master is asked to confirm closing
    private View.OnKeyListener backListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // The key is consumed for both roles; only the master can get the dialog, and only
            // once the recorder is open or the open has run past OPEN_TIMEOUT.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                DebugLog.log("LePlayer", "R.id.close_view");
                // Stays 0 when there is no view, so then only isOpenCompleted can allow the
                // dialog; for example a start time of 10,000 ms and a current time of 12,500 ms
                // give 2,500, which does not exceed 3,000.
                long spendTime = 0L;
                if (mCameraRecordLayout2 != null)
                {
                    long startTimeMills = mCameraRecordLayout2.getStartTimeMills();
                    DebugLog.log("LePlayer", "startTimeMills= " + startTimeMills);
                    spendTime = System.currentTimeMillis() - startTimeMills;
                    DebugLog.log("LePlayer", "spendTime= " + spendTime);
                }
                if (isMaster())
                {
                    DebugLog.log("LePlayer", "isOpenCompleted= " + isOpenCompleted);
                    if (isOpenCompleted || spendTime > OPEN_TIMEOUT)
                    {
                        showCloseLiveDialog(builder, getString(R.string.confirm_close_live),
                                getString(R.string.continue_live), getString(R.string.close_continue_dialog), false, true);
                    }
                }
                // Returning true keeps the back key from reaching the activity; other keys and
                // key-up events return false and pass on.
                return true;
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        DebugLog.log("LeCarRtspFragment", "onAttach");
    }

    /**
     * Inflates once and returns the same root on later calls. The first call probes the
     * microphone, reads the arguments, sets the role, mode and stream ids for a deputy, registers
     * with DoubleLiveManager, builds the views and starts createProgram; the focus setup at the
     * end lets the back-key listener receive keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        DebugLog.log("LeCarRtspFragment", "onCreateView");
        // A view can have only one parent, so the reused root is detached from its old container
        // before it is returned.
        if (rootView != null)
        {
            DebugLog.log("LeCarRtspFragment", "rootView!=null");
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }
        else
        {
            DebugLog.log("LeCarRtspFragment", "rootView==null");
            rootView = inflater.inflate(R.layout.fragment_startlive2, container, false);
            // Records whether the microphone can record, before any push starts.
            initAudio();
            // Raises the brightness by 102 levels, capped at 255: 100 becomes 202, while 200
            // becomes 302 and then 255; it is applied after the arguments are read.
            int currentBright = Utils.getScreenBrightness(getActivity());
            currentBright = (int) (currentBright + 102.0f);
            if (currentBright > 255)
            {
                currentBright = 255;
            }
            DebugLog.log("LePlayer", "currentBright=" + currentBright);
            hasPaused = false;
            connectTime = 1;
            Bundle bundle = getArguments();
            // A missing isAudioGrant key counts as granted.
            if (bundle.containsKey("isAudioGrant"))
            {
                mIsAudioGranted = bundle.getBoolean("isAudioGrant", true);
            }
            else
            {
                mIsAudioGranted = true;
            }
            if (bundle.containsKey("rtsp"))
            {
                // String concatenation turns a null value into the text null.
                rtsp = "" + bundle.getString("rtsp");
            }
            // Deputy setup runs only when isMaster is present and false; otherwise the fragment
            // stays master and single.
            if (bundle.containsKey("isMaster"))
            {
                boolean isMaster = bundle.getBoolean("isMaster", false);
                if (!isMaster)
                {
                    if (bundle.containsKey("doubleLiveInfo"))
                    {
                        mDoubleLiveInfo = (DoubleLiveInviteResultInfo) bundle.getSerializable("doubleLiveInfo");
                    }
                    if (bundle.containsKey("pushUrl"))
                    {
                        mPushUrl = bundle.getString("pushUrl");
                        DebugLog.log("PUSHURL", mPushUrl);
                    }
                    if (bundle.containsKey("roomId"))
                    {
                        roomId = bundle.getInt("roomId", -1);
                    }
                    // A deputy is in double mode from the start.
                    liveRole = LiveRole.LIVE_DEPUTY;
                    mLiveType = LiveType.LIVE_TYPE_DOUBLE;
                    if (mDoubleLiveInfo != null)
                    {
                        streamId1 = mDoubleLiveInfo.streamId;
                        streamId2 = mDoubleLiveInfo.streamId2;
                    }
                }
            }
            // Registers this fragment as the double-live listener of the shared manager instance.
            DoubleLiveManager.getInstance().init(getActivity());
            DoubleLiveManager.getInstance().setOnDoubleLiveListener(this);
            // getString returns null for a missing key, so title and copyWriter lose their
            // defaults when absent, while description falls back to an empty string.
            copyWriter = bundle.getString("copyWriter");
            title = bundle.getString("title");
            mProvince = bundle.getString("province");
            mCity = bundle.getString("city");
            sharePorgramId = bundle.getInt("shareProgramId", 0);
            description = bundle.getString("description") != null ? bundle.getString("description") : "";
            planProgramId = bundle.getInt("planProgramId", -1);
            needUploadCustomCover = bundle.getBoolean("needuploadcustomcover", false);
            campaginId = bundle.getString("campainId");
            isPrivacy = bundle.getInt("isPrivacy", 0);
            Utils.setScreenBrightness(getActivity(), currentBright);
            // Half the status bar and half the screen's width-height difference give the rotate
            // offsets: a 1080 by 1920 screen with a 72-pixel bar gives 36, a size of 420,
            // rotateLeftAndRight 420 and rotateTopAndBottom -456.
            statusBarHeight = Utils.getRealStatusBarHeight(getActivity()) / 2;
            int size = Math.abs(Utils.getScreenHeight(getActivity()) - Utils.getScreenWidth(getActivity())) / 2;
            rotateLeftAndRight = size;
            rotateTopAndBottom = -statusBarHeight - size;
            phoneModle = Build.MODEL;
            DebugLog.log("LeMiFragment", "R=" + R.class.getName());
            initViews();
            // The start time sent is the current millisecond count; requestPushUrl derives the
            // program's end time from it.
            if (isFirstCreateFragment)
            {
                DebugLog.log("LeCarRtspFragment", "requestPushUrl in create");
                requestPushUrl(title, description, String.valueOf(System.currentTimeMillis()));
            }
            isFirstCreateFragment = false;
            // A deputy's own camera starts as the small window, a master's as the large one.
            isPushStreamWindowSmall = !isMaster();
            // Runs after mLiveType is known, so the partner view starts visible only in double
            // mode.
            initLiveView();
            // startPushStream's initMediaContorl hands this URL to the player as playUrl.
            mRTSPUrl = "rtsp://" + rtsp + "/live";
            // The root must be focusable in touch mode and hold the focus, or the OnKeyListener
            // never receives the back key (in touch mode no view is given the focus by itself).
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(backListener);
            // The chat input hides without handing the focus on: the root takes it back.
            rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener()
            {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus)
                {
                    if (newFocus == null)
                    {
                        rootView.requestFocus();
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Does nothing while the chat is closed or before the chat view exists; hideBtnShare follows
     * the same rule.
     */
    public void showBtnShare()
    {
        if (!chatClosing && mChatView != null)
        {
            mChatView.showBtnShare();
        }
    }

    public void hideBtnShare()
    {
        if (!chatClosing && mChatView != null)
        {
            mChatView.hideBtnShare();
        }
    }

    @Override
    public void onDestroyView()
    {
        DebugLog.log("LeCarRtspFragment", "onDestroyView");
        super.onDestroyView();
    }

    private void setPushDefinition()
    {
        boolean iswhite = PreferenceUtil.getBoolean("iswhite", false, getActivity());
        if (iswhite)
        {
            int bitrate = PreferenceUtil.getInt("videoBitrate", 614400, getActivity());
            if (bitrate == 614400)
            {
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;
                Constants.setResolution(Constants.ResolutionType.P480);
                VideoBitrate.VIDEO_ENCODE_BITRATE = 614400;
            }
            else if (bitrate == 1024000)
            {
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 1280;
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 720;
                Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 720;
                Constants.setResolution(Constants.ResolutionType.P720);
                VideoBitrate.VIDEO_ENCODE_BITRATE = 1024000;
            }
        }
        else
        {
            Constants.CAMERA_DEFAULT_PREVIEWSIZE_WIDTH = 640;
            Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT = 480;
            Constants.CAMERA_DEFAULT_PREVIEWSIZE_HEIGHT_HARD = 360;
            Constants.setResolution(Constants.ResolutionType.P480);
            VideoBitrate.VIDEO_ENCODE_BITRATE = 614400;
        }
    }
    

	/**
	 * 启动横竖屏切换监听
	 */
	private void startOrientationChangeListener() {
		if (orientationEventListener == null) {
			orientationEventListener = new OrientationEventListener(getActivity()) {
				@Override
				public void onOrientationChanged(int rotation) {
					if (((rotation >= 0) && (rotation <= 60)) || (rotation >= 300) || ((rotation >= 120) && (rotation <= 240))) {
						mCurrentOrient = true;
						if (mCurrentOrient != mScreenProtrait) {
							mScreenProtrait = mCurrentOrient;// 记录当前是竖
							DebugLog.log("RotationScreen", "rotation=" + rotation);
							DebugLog.log("RotationScreen", "上下竖屏");
							mCurrentRotation = rotation;// 记录当前角度
						}
					}
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (rotation > 60 && rotation < 120) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;// 记录当前是横
								DebugLog.log("RotationScreen", "rotation=" + rotation);
								DebugLog.log("RotationScreen", "右横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "1");
							}
						} else if (rotation > 240 && rotation < 300) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;// 记录当前是横
								DebugLog.log("RotationScreen", "rotation=" + rotation);
								DebugLog.log("RotationScreen", "左横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "2");
							}
						}

					}
				}
			};
			orientationEventListener.enable();
		}
	}

	/**
	 * Resizes the double-live root to the new screen size, repositions the watermark, and passes
	 * the new configuration to each open dialog that takes one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity()
				.getApplicationContext()));
		doubleLiveRootView.setLayoutParams(plp);

		mChatView.onConfigurationChange(newConfig);
		if (dialog != null && dialog.isShowing()) {
			dialog.onConfigurationChange(newConfig);
		}
		ModifyWaterMarkLoaction(newConfig);
		try {
			// Failures while re-laying out the guide dialog are swallowed.
			if (builder != null && PreferenceUtil.getBoolean("isGuideing", false, getActivity())) {
				builder.onConfigurationChange(newConfig);
			}
		} catch (Exception e) {
		}
		if (mFollowDialog != null && mFollowDialog.isShowing()) {
			mFollowDialog.onConfigurationChange(newConfig);
		}

		if (mInvitedUserListDialog != null && mInvitedUserListDialog.isShowing()) {
			mInvitedUserListDialog.OnConfigurationChange(newConfig);
		}
	}


	private RelativeLayout.LayoutParams getPushStreamParentLayoutParams(boolean isSmall, boolean isLand) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity().getApplicationContext()));
		if (isSmall) {
			float scale = getResources().getDisplayMetrics().densityDpi / 120;
			if (scale < 1)
				scale = 1;
			DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99 * scale);
			int heigth = (int) (150 * scale);
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_top));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return layoutParams;
	}

	
	private RelativeLayout.LayoutParams getVideoParentLayoutParams(boolean isSmall, boolean isLand){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity().getApplicationContext()));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(isSmall){
			float scale = getResources().getDisplayMetrics().densityDpi / 120;
			if (scale < 1)
				scale = 1;
			DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99 * scale);
			int heigth = (int) (150 * scale);
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_top));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return  layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitSmall(float screenWidth, float screenHeight) {
		float screenScale = screenWidth / screenHeight;
		float previewScale = (float) 9 / 16;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		if (screenScale > previewScale) {
			int layoutWidth = (int) screenWidth;
			int layoutHeight = (int) (640 * screenWidth / 360);
			layoutParams.width = layoutWidth;
			layoutParams.height = layoutHeight;
			layoutParams.topMargin = (int) (screenHeight - layoutHeight);
			layoutParams.bottomMargin = (int) (screenHeight - layoutHeight);
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
		} else {
			int layoutHeight = (int) screenHeight;
			int layoutWidth = (int) (360 * screenHeight / 640);
			layoutParams.width = layoutWidth;
			layoutParams.height = layoutHeight;
			layoutParams.topMargin = 0;
			layoutParams.bottomMargin = 0;
			layoutParams.leftMargin = (int) (screenWidth - layoutWidth);
			layoutParams.rightMargin = (int) (screenWidth - layoutWidth);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitLarge(float screenWidth, float screenHeight) {
		float screenScale = screenWidth / screenHeight;
		float previewScale = (float) 3 / 4;
		int layoutWidth;
		int layoutHeight;
		if (screenScale > previewScale) {
			layoutWidth = (int) screenWidth;
			layoutHeight = (int) (640 * screenWidth / 480);
		} else {
			layoutHeight = (int) screenHeight;
			layoutWidth = (int) (640 * screenWidth / 480);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		layoutParams.topMargin = (int) -(screenHeight - layoutWidth);
		layoutParams.bottomMargin = (int) -(screenHeight - layoutWidth);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsLand(float screenWith, float screenHeight) {
		float screenScale = screenHeight / screenWith;
		float previewScale = (float) 9 / 16;
		int layoutWidth;
		int layoutHeight;

		if (screenScale >= previewScale) {
			layoutWidth = (int) screenHeight;
			layoutHeight = (int) (layoutWidth * 640.0f / 360);
		} else {
			layoutHeight = (int) (screenWith);
			layoutWidth = (int) (layoutHeight * 360.0f / 640);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		if (screenScale > previewScale) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.topMargin = -(int) ((layoutHeight - screenWith + screenWith - screenHeight) / 2.0f);
			layoutParams.bottomMargin = -(int) ((layoutHeight - screenWith + screenWith - screenHeight) / 2.0f);
			layoutParams.leftMargin = -(int) ((layoutWidth - screenHeight) / 2.0f);
			layoutParams.rightMargin = -(int) ((layoutWidth - screenHeight) / 2.0f);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			int tm = (int) (-(screenWith - screenHeight + screenWith - screenHeight) / 2.0f);
			int lm = -(int) ((layoutWidth - screenHeight) / 2.0f);
			layoutParams.topMargin = tm;
			layoutParams.bottomMargin = tm;
			layoutParams.leftMargin = lm;
			layoutParams.rightMargin = lm;
		}
		return layoutParams;
	}

	/**
	 * Does nothing while mPushUrl is empty. Otherwise it loads the program details and, when a
	 * user is logged in, connects the chat socket for roomId and gives ChatView a program info
	 * with that id, before initMediaContorl starts playback and push.
	 */
	private void startPushStream() {
		if (!TextUtils.isEmpty(mPushUrl)) {
			DebugLog.log("startPushStream", "mPushUrl:" + mPushUrl);
			requestLiveInfo(roomId);

			// start socket
			LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(getActivity());
			if (loginUserInfo != null) {
				DebugLog.log("SocketConnect", "MyStartLive");
				// The last connectToServer argument is 1 for the master and 0 for the deputy.
				String isWaterMarkId = isMaster() ? "1" : "0";
				connectToServer(loginUserInfo.getUid(), roomId, loginUserInfo.getPicture(), loginUserInfo.getNickName(), isWaterMarkId);
				mChatView.initSocket(mSocket);
				FixedProgramInfo fixInfo = new FixedProgramInfo();
				fixInfo.setId(roomId);
				mChatView.setmInfo(fixInfo);
			}
			initMediaContorl();
		}
	}

	public TitleBarCenterView getTitleBar() {
		return mLoverPersView;
	}

	public void reportLiveConnectLog(String code, String sid, String url, String sip, String durationTime) {
	}


	/**
	 * 把本地保存的封面文件复制到图片目录下
	 * 
	 * @param srcName 源文件名
	 * @param tarName 目标文件名（不含扩展名）
	 */
	public void copyCover(String srcName, String tarName) {
		// Reads srcName from the app's private files with openFileInput and writes tarName.png
		// under the Pictures folder of LiveConstants.rootFolder when an SD card exists, else under
		// the app's private Pictures directory. Any exception is swallowed, so a missing source
		// leaves no file; both streams are closed in the finally block.
		FileInputStream fis = null;
		FileOutputStream out = null;
		try {
			fis = getActivity().openFileInput(srcName);
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			File storageFile;
			if (Utils.isSdcardExist()) {// 有sd卡
				storageFile = new File(LiveConstants.rootFolder + "/" + "Pictures" + File.separator + tarName + ".png");
			} else {
				String folderPath = getActivity().getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE).getAbsolutePath();
				storageFile = new File(folderPath + tarName + ".png");
			}
			// An existing target file is deleted before the copy.
			if (storageFile.exists()) {
				storageFile.delete();
			}
			byte[] buff = new byte[1024]; // buff用于存放循环读取的临时数据
			int len = 0;
			out = new FileOutputStream(storageFile);
			// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the file.
			while ((len = fis.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
		} finally {
			Utils.closeQuietly(fis);
			Utils.closeQuietly(out);
		}
	}

	/**
	 * Null before a controller exists or after it is released.
	 */
	public Bitmap getCoverBitmap() {
		return recorderController == null ? null : recorderController.getScreenShot();
	}

	private void uploadLiveCover() {
		if (needUploadCustomCover) {
			thumbnailFileName = CoverUtil.uploadCoverBitmap(getActivity(), CoverUtil.getCoverBitmap(getActivity()), 1, 1, roomId);
			copyCover("livecover", FILE_NAME);
		} else {
			String coveredId = PreferenceUtil.getString(roomId + "", "", getActivity());
			if (!TextUtils.isEmpty(coveredId)) {
				thumbnailFileName = coveredId;
			} else {
				uploadCoverTimer = new Timer();
				uploadCoverTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (recorderController != null) {
							Bitmap bitmap = recorderController.getScreenShot();
							saveBitmap(bitmap, FILE_NAME);
							DebugLog.log("UploadCover", "bitmap is " + bitmap + ",roomId is " + roomId);
							thumbnailFileName = CoverUtil.uploadCoverBitmap(getActivity(), bitmap, 1, 1, roomId);
						}
					}

				}, 5000, 300000);// 5秒之后上传，每隔5分钟上传一次
			}
		}

	}

	/**
	 * An empty URL or checksum sets the default icon with an empty path. Otherwise a cached icon,
	 * whose local path is stored in preferences under the checksum, is used directly, and a
	 * missing one is downloaded first; a failed download falls back to the default icon.
	 */
	private void downLoadIcons(String likeIconUrl, String likeIconMd5) {
		if (getActivity() == null)
			return;
		if (TextUtils.isEmpty(likeIconUrl) || TextUtils.isEmpty(likeIconMd5)) {
			FavorIconUtils.setFavorIcon(mChatView, "", getActivity());
		} else {
			if (!FavorIconUtils.isExistFavorFolder(likeIconMd5, getActivity())) {
				FavorIconUtils.downloadFavorIcon(likeIconUrl, likeIconMd5, getActivity(), new FavorIconUtils.FavorCallBack() {
					@Override
					public void FavorDownloadComplete(String localFavorPath) {
						if (getActivity() == null)
							return;
						FavorIconUtils.setFavorIcon(mChatView, localFavorPath, getActivity());
					}

					@Override
					public void FavorDownloadError() {
						FavorIconUtils.setFavorIcon(mChatView, "", getActivity());
					}
				});
			} else {
				String localFavorPath = PreferenceUtil.getString(likeIconMd5, "", getActivity());
				FavorIconUtils.setFavorIcon(mChatView, localFavorPath, getActivity());
			}
		}
	}

	/**
	 * Sends closeProgram for the given room and only logs the outcome; -1, meaning no room yet,
	 * sends nothing.
	 */
	private void requestCloseLive(final int roomId) {
		if (roomId != -1) {
			final Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("roomId", roomId + "");
			final CmdBody body = new CmdBody();
			body.cmd = "closeProgram";
			body.data = dataMap;
			final List<CmdBody> commands = new ArrayList<CmdBody>();
			commands.add(body);
			final CmdHeader cmdHeader = new CmdHeader(getActivity(), 0L);
			CmdData cmdData = new CmdData(commands, cmdHeader);
			CloseLiveRequest request = new CloseLiveRequest();
			request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
				@Override
				public void onSuccess(Object object) {
					DebugLog.log("LePlayer", "onSuccess---CloseLive object:" + object.toString());
				}
			}, new LetvCallback.OnLetvErrorListener() {
				@Override
				public void onError(HttpException error) {
					DebugLog.log("LePlayer", "onError---CloseLive error:" + error);
				}
			});
		}
	}

	/**
	 * Starts and stops a 44,100 Hz mono 16-bit recording with the minimum buffer to learn whether
	 * the microphone can record, and stores the answer with Utils.setStartRecordingState. Any
	 * exception, such as a failed constructor or start, stores false and releases the recorder if
	 * it was created.
	 */
	private void initAudio() {
		AudioRecord audioRecord = null;
		try {

			int bufferSizeInBytes = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);

			// 判断当前是否可以录音
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				Utils.setStartRecordingState(true);
			} else {
				Utils.setStartRecordingState(false);
			}
			audioRecord.stop();
			audioRecord.release();
		} catch (Exception e) {
			Utils.setStartRecordingState(false);
			if (audioRecord != null) {
				audioRecord.release();
			}
		}

	}

	/**
	 * Ends the live: cancels cover uploads and pending camera switches, turns the flash off,
	 * reports the end log with closeActivity, finishes any double live, stops the push and the
	 * title timer, closes the program as master and disconnects the chat. The player release and
	 * doBeforeCloseLive follow in a posted task.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hasPaused =  true;
		DebugLog.log("LeCarRtspFragment", "onPause");
		if (uploadCoverTimer != null) {
			uploadCoverTimer.cancel();
		}
		uploadCoverTimer = null;

		if(handler.hasMessages(SWITCH_CAMERA)){
			handler.removeMessages(SWITCH_CAMERA);
		}

		// Runs before releaseRecorderController, because it calls the controller directly.
		closeFlashLight();
		if (TextUtils.isEmpty(mIp)) {
		}
		// The reported duration comes from the title-bar timer before it is stopped below.
		String time = mLoverPersView.getDurationTime()+"";
		LiveManager.getInstance().reportPushEndLog(getActivity().getApplicationContext(), time, closeActivity);
		// false marks the close as not the user's: a deputy returns to its previous live only when
		// preLiveId is not -1, and a master finishes the invitation through masterClosePuty.
		closeDoubleLive(false);
		DebugLog.log("LePushStream", "onPause");
		releaseRecorderController();
		mLoverPersView.stopChrono();
		// Only the master owns the program, so only it asks the server to close it.
		if(isMaster()){
			requestCloseLive(roomId);
		}

		mChatView.pause();
		mChatView.stop();
		disconnectFromServer();


		// The first pause without an explicit close waits 1000 ms and marks immediateFinish; after
		// an explicit close the delay is 0.
		int delay=0;
		if(!immediateFinish){
			delay = 1000;
			immediateFinish = true;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openPushEndActivityWhenPushEnd = true;

				// Skipped after onDestroy or while the activity is finishing, so a close that
				// already finished the activity is not repeated.
				if(!isDestroyed && !getActivity().isFinishing()){
					releasePlayer();
					if (onCloseLiveListener != null) {
	                    if (mCameraRecordLayout2 != null) {
	                        mCameraRecordLayout2.setActivityPause();
	                    }
						onCloseLiveListener.doBeforeCloseLive();
					}
				}

				// Reset to 0 after the close task.
				endStreamCause =0;
			}
		}, delay);

	}

	/**
	 * VISIBLE unless a controller exists and its camera is front-facing or lacks flash support; in
	 * those cases GONE is returned and the button image is reset to the off icon. With no
	 * controller the answer is VISIBLE.
	 */
	private int isShowSwitchFlashImg() {
		int result = View.VISIBLE;
		if (recorderController != null) {
			boolean isFrontCamera = recorderController.isFrontCamera();
			if (isFrontCamera) {
				result = View.GONE;
			} else {
				boolean isFlashSupported = recorderController.isSupportedFlashMode();
				if (!isFlashSupported) {
					result = View.GONE;
				}
			}
			if (result == View.GONE) {
				mFlashIV.setImageResource(R.drawable.unbolt_background);
			}
		}

		return result;
	}

	/**
	 * Does nothing when the flash is already off; otherwise shows the off icon, flips the flag and
	 * tells the controller.
	 */
	private void closeFlashLight() {
		if (mFlashLight) {
			mFlashIV.setImageResource(R.drawable.icon_flashlight_nm);
			mFlashLight = !mFlashLight;
			recorderController.setCameraFlashMode(mFlashLight);
		}
	}

	/**
	 * Sends programDetail for the given id, passing the stored time cost of the last such call and
	 * storing the new one. The reply fills mLiveInfo; for a deputy it also loads recent chat, the
	 * counters, the title bar and the like icon, and any logo becomes the watermark.
	 */
	private void requestLiveInfo(final int id) {

		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("id", id + "");
		CmdBody body = new CmdBody();
		body.cmd = "programDetail";
		body.data = dataMap;
		List<CmdBody> commands = new ArrayList<CmdBody>();
		commands.add(body);
		CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(), SPManager.getTimeCost(getActivity().getApplicationContext(), "programDetail"));
		CmdData cmdData = new CmdData(commands,cmdHeader);
		final LiveInfoRequest request = new LiveInfoRequest();
		request.execute(cmdData, null,
				new LetvCallback.OnLetvSuccessListener() {
					@Override
					public void onSuccess(Object object) {
						if (getActivity() == null) {
							return;
						}
						long endTime = System.currentTimeMillis();
						SPManager.setTimeCost(getActivity(), "programDetail", startTime, endTime);
						mLiveInfo = (LiveInfo)request.parser(object);
						if (mLiveInfo != null) {
							//聊天模块的信息
							if (!isMaster()) {
								// The deputy joins the master's program, so its chat history,
								// counters and title bar come from the server; the master's were
								// set in initViews.
								try {
									FixedProgramInfo mInfos = (FixedProgramInfo)request.parser2(object);
									if (mInfos != null) {
										ChatEvent recentSystemComment = mInfos.getRecentSystemComment();
										if(recentSystemComment != null){
											mChatView.setCmsTipsSwitch(true);
											mChatView.setCmsTipsData(recentSystemComment);
										}

										ArrayList<ChatEvent> recentComment = mInfos.getRecentComment();
										if(recentComment != null && recentComment.size() > 0){
											// Messages are added one by one and addMessageFinish
											// is called once after the last.
											for(int i =0;i<recentComment.size();i++){
												mChatView.addMessage(recentComment.get(i));
											}
											mChatView.addMessageFinish();
										}

										mChatView.setmInfo(mInfos);
										setInitData(mInfos.getIsCarousel(), mInfos);
									}

								} catch (Exception e) {}
								// Reached even when parsing the chat info failed, since that
								// exception is swallowed above.
								String likeIconUrl = mLiveInfo.getLikeIconUrl();
								String likeIconMd5 = mLiveInfo.getLikeIconMd5();
								downLoadIcons(likeIconUrl,likeIconMd5);//下载点赞动画中的图标
							}

							// The watermark is positioned for the current orientation before the
							// logo loads into it.
							if (!TextUtils.isEmpty(mLiveInfo.getLogo())) {
								ModifyWaterMarkLoaction(getResources().getConfiguration());
								ImageLoader.getInstance().displayImage(mLiveInfo.getLogo(), mWaterMark);
							}
						}
					}
				},

				new LetvCallback.OnLetvErrorListener() {
					@Override
					public void onError(HttpException error) {
						if (getActivity() == null) {
							return;
						}
						long endTime = System.currentTimeMillis();
						SPManager.setTimeCost(getActivity(), "programDetail", startTime, endTime);
						// Codes 1001, 1002 and 1004 to 1008 show the connection toast, 1003 shows
						// the no-network toast, and other codes show nothing.
						switch (error.getErrorCode()) {
							case 1001:
							case 1004:
							case 1005:
							case 1006:
							case 1007:
							case 1008:
								DebugLog.log("StartLiveFragment", "222");
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.error_toast_message_net_connect);
								break;

							case 1002:
								DebugLog.log("StartLiveFragment", "111");
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.error_toast_message_net_connect);
								break;

							case 1003:
								ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.nonetwork);
								break;

							default:
								break;
						}
					}
				});
	}

	/**
	 * Fills the title bar and counters from the program info and starts the timer. A play time
	 * that does not parse as a long counts as 0, so "125" starts at 125 and "abc" at 0; a null
	 * play time leaves the start untouched.
	 */
	private void setInitData(int isCarousel,FixedProgramInfo mInfos){
		if(mInfos!=null){
			if(mInfos.getPlayTime()!=null){
				long startduring = 0;
				try{
					startduring = Long.parseLong(mInfos.getPlayTime());
				}catch(Exception e){

				}
				mLoverPersView.setStartDuring(startduring,isCarousel);
			}

			if(mInfos.getUser()!=null&&mInfos.getUser().getNickName()!=null){
				mLoverPersView.setLiverName(mInfos.getUser().getNickName());
			}
			if(mInfos.getUser()!=null&&mInfos.getUser().getUserIcon()!=null){
				mLoverPersView.setLiverIcon(mInfos.getUser().getUserIcon());
			}

			mChatView.setPersonsNum(mInfos.getWatchNum());
			mChatView.setViewersTotal(mInfos.getWatchCount());
			mChatView.setLoversNum(mInfos.getLikeNum()) ;
			//开始计时
			mLoverPersView.startChrono();
			mChatView.initViewerData(String.valueOf(mInfos.getId()));

		}

	}

	/**
	 * After the first resume it restarts the camera preview; it shows the loading view while
	 * offline, sizes the partner view from which window is small, and for a deputy with invite
	 * info plays the master's stream after 500 ms.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.log("LeCarRtspFragment", "onResume");
		isDestroyed = false;
		// The first resume follows onCreateView, so only later resumes restart the preview.
		if (!isFirst) {
			if (recorderController != null) {
				recorderController.startPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_PREVIEW);
			}
		} else {
			isFirst = false;
		}
		boolean isNetwork = Utils.isNetworkConnected(getActivity());
		if (!isNetwork) {
			showLoading();
		} else {
			hideLoading();
		}
		mChatView.resume();

		if(isDoubleLive()){
			// When the camera window is small the partner view fills the screen; otherwise it is
			// the small one.
			if(isPushStreamWindowSmall){
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.MATCH);
			}else{
				mLiveViewSub.setSizeModel(LiveViewSub.SizeModel.SMALL);
			}
		}

		if(!isMaster() && mDoubleLiveInfo != null ){
			// The deputy shows a loading text in the partner view until the master's stream plays.
			mLiveViewSub.showLoading("连接中，请稍后...",0);


			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					playVideoByStreamId(mDoubleLiveInfo.streamId);
				}
			},500);
		}
	}

	private void stopRecorder() {
		if (recorderController != null) {
			recorderController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_DESTROY_ALL);
		}
	}

	/**
	 * Stops every push pattern and drops the controller, so later calls see null.
	 */
	private void releaseRecorderController() {
		if (recorderController != null) {
			recorderController.stopPushStream(PushStreamController.PushStreamPattern.PUSH_STREAM_DESTROY_ALL);
			recorderController = null;
		}
	}

	/**
	 * Marks the fragment destroyed first, so posted close tasks and dialogs skip, then stops
	 * orientation events and releases the player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugLog.log("LeFragment", "StartLiveFragment onDestroy");
		isDestroyed = true;
		disableOrientation();
		releasePlayer();
	}

	/**
	 * Several paths call this; the flag lets destroyVideo run once, and nothing happens before the
	 * view exists.
	 */
	public void releasePlayer() {
		if(mCameraRecordLayout2!=null && !hasReleasePlayer) {
			hasReleasePlayer = true;
			mCameraRecordLayout2.destroyVideo();
		}
	}

	/**
	 * Stops orientation events if a listener was created.
	 */
	public void disableOrientation() {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
	}

	/**
	 * Checking the state first keeps a visible view from being shown again; hideLoading checks the
	 * same way before hiding.
	 */
	public void showLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Hide) {
			mLoadingView.show(false, true);
		}
	}

	public void hideLoading() {
		if (mLoadingView.getState() == LoadingView.VisiableState.Show) {
			mLoadingView.hide();
		}
	}

	/**
	 * Finds and wires the views of the inflated layout: the close controls, keyboard handling of
	 * the bottom margins, the pull-down end view, the loading view inside CarLiveView, ChatView,
	 * the title bar, the flash and camera buttons and the start overlay. The title bar shows the
	 * logged-in master or the deputy's inviter, and the close view stays unclickable for up to
	 * 3000 ms.
	 */
	private void initViews() {
		rootView.findViewById(R.id.novoice_rel).setVisibility(View.GONE);
		doubleLiveRootView = (RelativeLayout) rootView.findViewById(R.id.double_live_layout);
		DebugLog.log("LeMiFragment","doubleLiveRootView="+doubleLiveRootView);
		mWaterMark = (ImageView) rootView.findViewById(R.id.water_mark_iv);
		// Sized in pixels to the full screen so it covers the screen in either orientation.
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
				// Without the view the elapsed time stays 0, so only a completed open lets the
				// master close here.
				if(mCameraRecordLayout2!=null)
				{
											startTimeMills = mCameraRecordLayout2.getStartTimeMills();
											DebugLog.log("LePlayer","startTimeMills= "+startTimeMills);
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
					// A deputy gets its own close dialog, with no wait for the open.
					showClosePutyLiveDialog(builder, getActivity().getResources().getString(R.string.js_ytdzb),
							getActivity().getResources().getString(R.string.confirm), getActivity().getResources().getString(R.string.cancel), false, true);
				}
			}
		});
		mRootRel.setCanScroll(false);
		// Keyboard state -3 adds the keyboard height to a bottom margin and any other state
		// subtracts it, so the margin returns to its start when the two alternate: a margin of 0
		// and a 600-pixel keyboard give 600 and then 0 again.
		mRootRel.setOnkbdStateListener(new MRelativelayout.onKybdsChangeListener() {			
			@Override
			public void onKeyBoardStateChange(int state,int keyboardHeight) {
				if (isDoubleLive()) {

					// In a double live the margin moves on the camera view when it is the large
					// window, else on the double-live root; in a single live it moves on the
					// camera view.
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
		// Header view pulled down from the scrollable root; its stop action ends the live at once.
		mEndLiveTopView = new EndLiveTopView(getActivity());
		mEndLiveTopView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mEndLiveTopView.setOnStopLiveListener(new EndLiveTopView.OnStopLiveListener(){

			@Override
			public void onStopLive() {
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
		// The loading view sits inside CarLiveView at full size and starts hidden; showLoading and
		// hideLoading toggle it.
		mLoadingView = new LoadingView(getActivity().getApplicationContext(),null);
		mLoadingView.setVisibility(View.GONE);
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
		// The look-info prompt appears only when asked for, when the chat adapter allows it and
		// while the chat is open.
		mChatView.setLookInfo(new RecyclerViewAdapter.ShowLookInfoCallBack() {
			@Override
			public void isShow(boolean isShowLookInfo) {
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
		// Consumes every touch, so nothing below the overlay reacts while the live is starting.
		live_loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		mCloseIV = (ImageView) rootView.findViewById(R.id.close_stream_iv);
		// Unlike closeView, this button does not wait for the recorder to open.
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
		// The master's title bar shows the logged-in user; a deputy's shows the inviting master
		// from the invite info.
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
		// Disabled now and enabled again by CLOSEIV_CLICKABLE after 3000 ms, or sooner by a
		// createProgram reply, the prepared callback or player errors 201 and 203.
		setCloseLiveButtonClickable(false);
		//---------3000 是3s
		handler.sendEmptyMessageDelayed(CLOSEIV_CLICKABLE, 3000);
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


	private void requestUserInfo() {
		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		if (isMaster()) {
			if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext())  != null) {
				dataMap.put("userId", LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid());
			}
		} else {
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
					if (mFollowDialog!=null) {
						mFollowDialog.dismiss();
						mFollowDialog = null;
					}
					String followUid = null;
					if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()) != null) {
						followUid = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid();
					}
					mFollowDialog = new FollowDialog(getActivity(), userInfo, followUid,false);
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


	/**
	 * Installs the completion, error, first-frame, cover, push-event, recorder-open and prepared
	 * callbacks on CarLiveView, then passes a bundle with the play mode, the RTSP play URL and the
	 * push URL to setVideoParameter.
	 */
	private void initMediaContorl() {
        mCameraRecordLayout2.setOutCompletionListener(new LeVideoView.OnCompletionListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer", "CompletionListener");
			}
		});
        
        mCameraRecordLayout2.setOutErrorListener(new LeVideoView.OnErrorListener() {
            @Override
            public void callBack(String errMsg, int errCode) {
                DebugLog.log("LePlayer", "errMsg:"+ errMsg +"----errCode:" +errCode);
                switch (errCode) {
                // Errors 201 and 203 unlock the close view at once; every code, including those
                // only logged here, is then passed to errorHandler.
                case 201:
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(CLOSEIV_CLICKABLE, 0);
                    }
                    break;
                case 15:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_stream_error_miss_audio");
                    break;
				case 16:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_read_stream_timeout");
                    break;
				case 203:
					if (handler != null) {
						handler.sendEmptyMessageDelayed(CLOSEIV_CLICKABLE, 0);
					}
					break;
                case 204:
                    DebugLog.log("LePlayer", "OnPushEventListener：lec_player_event_error_recorderopen");
                    break;
                }
                errorHandler.sendEmptyMessage(errCode);
			}
		});
		// The first frame ends the start phase: the overlay and close view hide, the chat shows,
		// the timer starts and the outside listener is told.
		mCameraRecordLayout2.setOutFirstPicListener(new LeVideoView.OnFirstPicListener() {
			@Override
			public void callBack() {
				DebugLog.log("LePlayer","LiveView:OnFirstPicListener sdk version=whatsLiveSDK_Version:201612061531_1.0.0   lecPlayersoVersion: "+CarLiveView.soVersion);
				if (live_loading != null) {
					live_loading.setVisibility(View.GONE);
				}
				if (closeView != null) {
					closeView.setVisibility(View.GONE);
				}
				
				mChatView.setVisibility(View.VISIBLE);
				mLoverPersView.startChrono();
				if (onFirstPicListener != null) {
					onFirstPicListener.callBack();
				}
			}
		});
		// Non-null bitmaps go to the outside callback first and then to the delayed upload.
		mCameraRecordLayout2.setOnCoverBitmapCallback(new CarLiveView.OnCoverBitmapCallback() {
			@Override
			public void bitmapCallback(final Bitmap bitmap) {
				if (bitmap!=null) {
					if (onCoverBitmapCallback != null) {
						onCoverBitmapCallback.bitmapCallback(bitmap);
					}
					DebugLog.log("uploadCoverTimer", "start "+System.currentTimeMillis());
					// Each non-null cover bitmap cancels the previous timer and starts a fresh
					// one. The upload runs on the timer's thread 5000 ms later and reads roomId
					// at that moment.
					if (uploadCoverTimer != null) {
						uploadCoverTimer.cancel();
					}
					uploadCoverTimer = new Timer();
					uploadCoverTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							CoverUtil.uploadCoverBitmap(getActivity(), bitmap, 1, 1, roomId);
						}
					}, 5000);
				}
			}
		});
		// The outside listener gets every event first; codes 25, 99 to 111 and 300 to 305 then
		// open the slow-network dialog while the fragment and activity are alive.
		mCameraRecordLayout2.setOnPushEventListener(new LeVideoView.OnPushEventListener() {
			@Override
			public void callback(int arg0, Object arg1) {
				if (onPushEventListener != null) {
					onPushEventListener.callback(arg0, arg1);
				}
                DebugLog.log("LePlayer", "setOnPushEventListener:" + arg0);
                switch (arg0) {
                    case 18:
                        DebugLog.log("LePlayer", "OnPushEventListener：底层处理事件:" + arg0);
                        break;
                    // push stream errors: ask the user to close the live
                    case 25:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 110:
                    case 111:
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                        if (!(isDestroyed || getActivity().isFinishing())) {
                            if (isAdded()) {
                                showErrorNetworkDialog();
                            }
                            DebugLog.log("LePlayer", "setOnPushEventListener:" + arg0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
		// The latest open result is stored for the back-key and closeView gates.
		mCameraRecordLayout2.setOnRecorderOpenCallback(new CarLiveView.OnRecorderOpenCallback() {
			@Override
			public void recorderOpenCallback(boolean isComplete) {
				isOpenCompleted = isComplete;
			}
		});
		mCameraRecordLayout2.setOutPreparedListener(new CarLiveView.OutPreparedListener() {
			@Override
			public void callBack() {
				if (handler !=null) {
					// An uptime of 0 is already past, so the message is delivered as soon as the
					// queue reaches it.
					handler.sendEmptyMessageAtTime(CLOSEIV_CLICKABLE, 0);
				}
                DebugLog.log("LePlayer", "setOutPreparedListener");
			}
		});
        // The player gets PLAY_URL_NO_CDE mode with the RTSP URL as playUrl and mPushUrl as
        // pushUrl.
        Bundle bundle = new Bundle();
        DebugLog.log("LePlayer", "mRTSPUrl:" + mRTSPUrl);
        DebugLog.log("LePlayer", "UIConstants.IS_TEST:" + UIConstants.IS_TEST);
        bundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE);
        bundle.putString("playUrl", mRTSPUrl);
        bundle.putString("pushUrl", mPushUrl);
		mCameraRecordLayout2.setVideoParameter(bundle, com.ixdeto.sdk.player.manager.util.Constants.VideoType.Live);
		// If an earlier open already completed, the close view is unlocked at once.
		if (isOpenCompleted) {
			setCloseLiveButtonClickable(true);
		}
	}

    /**
     * Used by errorHandler for code 10; shows a fixed title with a single confirm button.
     */
    public void showNetworkFinishedDialog(final int errCode) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        showNetworkFinishedDialog(builder, "与记录仪直接连接出现异常，即将关闭直播", getString(R.string.confirm), false, true, errCode);
    }

	/**
	 * Used by push events in the error ranges; shows a fixed title with a single confirm button.
	 */
	public void showErrorNetworkDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		showErrorNetworkDialog(builder, "上行网络太慢，关闭直播", getString(R.string.confirm), false, true);
	}

	/**
	 * Shows nothing while another guarded dialog is up. The dialog cannot be cancelled, so its one
	 * button is the way out: it records a close with reason 100, releases the player and, with a
	 * close listener set, pauses the view and calls doBeforeCloseLive.
	 */
	private void showErrorNetworkDialog(final CustomDialog.Builder builder, String title,String middleBtn,
										boolean outside, boolean isShow) {
		if (!isShowingDialog) {
			isShowingDialog = true;

			builder.setTitle(title)
					.setMiddleButton(middleBtn,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							DebugLog.log("LePlayer", "showErrorNetworkDialog:setMiddleButton");
							builder.setButtonsBg("middle", true);
							immediateFinish = true;
							closeActivity = "100";
							endStreamCause = 0;
							closeself = true;

						    releasePlayer();
							if (onCloseLiveListener!=null) {
                                if (mCameraRecordLayout2!=null) {
                                    mCameraRecordLayout2.setActivityPause();
                                }
								onCloseLiveListener.doBeforeCloseLive();
							}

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
			}catch (Exception e){
				DebugLog.log("PushStream","activity has been destroyed");
			}

		}
	}

	/**
	 * Uses the same guard as the other dialogs, but its button releases nothing itself: it records
	 * reason 100 and hands errCode to outErrorListener.
	 */
	private void showNetworkFinishedDialog(final CustomDialog.Builder builder, String title, String middleBtn,
										   boolean outside, boolean isShow, final int errCode) {
		if (!isShowingDialog) {
			isShowingDialog = true;
			builder.setTitle(title).setCanceledOnTouchOutside(outside)
					.setMiddleButton(middleBtn,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DebugLog.log("LePlayer", "showErrorNetworkDialog:setMiddleButton");
							builder.setButtonsBg("middle", true);
							immediateFinish = true;
							closeActivity = "100";
							outErrorListener.onErrorCallback(errCode);
							endStreamCause = 0;
							closeself = true;
							isShowingDialog = false;
							dialog.dismiss();
						}
					});

			CustomDialog dialog = builder.create();
			builder.setContentViewGone();
			try{
			    if (!isDestroyed) {
			        dialog.show();
                }
            }catch (Exception e){
                DebugLog.log("PushStream","activity has been destroyed");
			}
		}
	}

	/**
	 * Finds the partner view, registers this fragment for its close and switch events, and sets
	 * its visibility from the current mode.
	 */
	private void initLiveView() {
		mLiveViewSub = (LiveViewSub) rootView.findViewById(R.id.double_live_view);
		mLiveViewSub.setUIFlag("startLive");
		mLiveViewSub.setOnLiveViewSubCallback(this);
		setDoubleLiveVisibility();
		
	}

	
	private void setDoubleLiveVisibility(){
		if (mLiveViewSub != null) {
			if(isDoubleLive()){
				mLiveViewSub.setVisibility(View.VISIBLE);
			}else{
				mLiveViewSub.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Wires share, unshield, flash, camera switch and root-click handling. The flash button acts
	 * on touch-down: it picks the pressed image from the old state, flips the state and tells the
	 * controller; touch-up or cancel then shows the resting image for the new state.
	 */
	private void setListeners() {
		mChatView.setShareOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFragmentInfoCallback!=null) {
					onFragmentInfoCallback.onShareCallback();
				}
			}
		});
		mUnshieldIV.setOnClickListener(this);
		mFlashIV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (mFlashLight)
							mFlashIV.setImageResource(R.drawable.icon_flashlight_pre);
						else
							mFlashIV.setImageResource(R.drawable.icon_noflashlight_pre);
						mFlashLight = !mFlashLight;
						recorderController.setCameraFlashMode(mFlashLight);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (mFlashLight)
							mFlashIV.setImageResource(R.drawable.bolt_background);
						else
							mFlashIV.setImageResource(R.drawable.unbolt_background);
						break;
				}
				return true;
			}
		});
		// Touch-down turns a lit flash off and hides its button before switching, then posts
		// SWITCH_CAMERA for 500 ms later; taps inside that time replace the pending message, so
		// three quick taps give one switch.
		mSwitchCameraIV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (mFlashLight) {
							mFlashIV.setVisibility(View.GONE);

							mFlashLight = !mFlashLight;
							recorderController.setCameraFlashMode(mFlashLight);
						}
						if (handler.hasMessages(SWITCH_CAMERA)) {
							handler.removeMessages(SWITCH_CAMERA);
						}
						handler.sendEmptyMessageDelayed(SWITCH_CAMERA, 500);
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return true;
			}
		});
		// A tap on the root closes the chat input window.
		mRootRel.setMOnClickListener(new MRelativelayout.MOnClickListener() {
			@Override
			public void mClick() {
				mChatView.hideInputWindow();
			}
		});

	}

	

	@Override
	public boolean isShowLookInfo() {
		return mLookInfo.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setShowLookInfo(boolean isShow) {
		// Same rule as the look-info callback in initViews: shown only when asked, allowed by the
		// adapter and while the chat is open.
		if (isShow && mChatView.getAdapter().getShouldDisplay() && !chatClosing) {
			mLookInfo.setVisibility(View.VISIBLE);
		} else {
			mLookInfo.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void hideLookInfo() {
		mLookInfo.setVisibility(View.GONE);
	}


	/**
	 * The master sees share and invite, and adds to the person count.
	 */
	@Override
	public boolean isShowShare() {
		return isMaster();
	}

	@Override
	public boolean isShowInvite() {
		return isMaster();
	}

	@Override
	public boolean isAddPersonNum() {
		return isMaster();
	}

	
	/**
	 * Asks the controller; an answer of 400 shows a toast and refuses the switch, and any other
	 * answer allows it.
	 */
	private boolean isSupportSwitchCamera(){
		boolean flag = true;
		int ret = recorderController.isSupportedSwitchCamera();
		if (ret == 400) {
			flag =false;
			ToastUtil.showMessage(getActivity()
					.getApplicationContext(),
					R.string.no_support_camera);
		}
		return flag;
	}

	
	private void initRecordController() {
		DebugLog.log("LePushStream", "initRecordController");
		releaseRecorderController();
	}

	/**
	 * Creates the program with createProgram. On result 200 it keeps the stream ids and starts the
	 * push, through requestLiveIpInfo when sourceType is 1. Result 601 with error E004 closes the
	 * screen; other non-200 results retry after 3000 ms while the fragment is not paused and
	 * planProgramId is 0 or -1. A missing or unparsable reply, or a request error after 1000 ms
	 * when not paused, closes the screen while the start overlay still shows.
	 */
	private void requestPushUrl(final String title, final String desc, final String startTime) {
		DebugLog.log("LeCarRtspFragment", "requestPushUrl in requestPushUrl");

		// Offline, LOGIN_OK hides the overlay after 1000 ms instead of the overlay being shown.
		if (Utils.isNetworkConnected(getActivity())) {
			live_loading.setVisibility(View.VISIBLE);
		} else {
			handler.sendEmptyMessageDelayed(LOGIN_OK, 1000);
		}

		final long startTimeMills = System.currentTimeMillis();

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
		dataMap.put("liveName", title);
		dataMap.put("location", desc);
		dataMap.put("startTime", startTime);
		// The program gets a 24-hour window: a startTime of 1000 gives an endTime of 86,401,000.
		// startTime must be numeric text, which each caller here passes.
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
				// Each reply unlocks the close view, even after the fragment has left its
				// activity.
				handler.sendEmptyMessageDelayed(CLOSEIV_CLICKABLE, 0);

				if (getActivity() == null)
					return;

				long endTimeMills = System.currentTimeMillis();

				SPManager.setTimeCost(getActivity(), "createProgram", startTimeMills, endTimeMills);

				// A missing reply closes the screen with reason 98 only while the start overlay is
				// still up.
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

						// A reply after onPause makes the master close the new program on the
						// server instead of using it.
						if (hasPaused) {
							if (isMaster()) {
								requestCloseLive(liveInfo.roomId);
							}
						} else {
							// A roomId of 0 keeps the current value, and the program id is
							// reported outward only once it is known.
							if (liveInfo.roomId != 0) {
								roomId = liveInfo.roomId;
							}
							if (null != onFragmentInfoCallback && -1 != roomId) {
								onFragmentInfoCallback.onLiveProgramIdCallback(String.valueOf(roomId));
							}
							mPushResult = liveInfo.result;
							if ("601".equals(mPushResult)) {
								// E004 shows the broadcasting toast and closes at once, with the
								// static flag cleared.
								if ("E004".equals(liveInfo.error)) {
									openPushEndActivityWhenPushEnd = false;
									ToastUtil.showMessage(getActivity(), R.string.broadcasting);
									releasePlayer();
									if (onCloseLiveListener != null) {
										onCloseLiveListener.doBeforeCloseLive();
									}
									DebugLog.log("DoubleLive", "activity finish 4");
								} else {
									// Retries carry a fresh start time and repeat with no count
									// limit while the result is neither 200 nor E004 and the
									// conditions hold.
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
								// sourceType 1 first resolves the push host through HTTP DNS; any
								// other type pushes to the URL as given.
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
				handler.sendEmptyMessageDelayed(CLOSEIV_CLICKABLE, 0);
				if (getActivity() == null) {
					return;
				}

				long endTimeMills = System.currentTimeMillis();

				SPManager.setTimeCost(getActivity(), "createProgram", startTimeMills, endTimeMills);

				com.ixdeto.sdk.core.util.DebugLog.logErr("StartLiveFragment", error.getMessage());
				DebugLog.log("LeCarRtspFragment", "requestPushUrl return error errorCode=" + error.getErrorCode());
				switch (error.getErrorCode()) {
				default:
					// After 1000 ms the screen closes with reason 98 and a toast, but only if not
					// paused and still on the start overlay.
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

	/**
	 * Asks an HTTP DNS service for the push domain. On a reply with an IP the push URL's host is
	 * replaced by it, the lookup time is saved and the result is reported; each outcome with an
	 * attached activity ends in startPushStream, so the push goes on with the original host when
	 * the lookup fails.
	 */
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
				// Reported as 0 when an IP was found and 1 otherwise.
				String result = "1";
				LiveIPInfo liveipInfo = (LiveIPInfo) request.parser(data);
				if (liveipInfo != null) {
					if (liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip)) {
						result = "0";
						// Replace the host part of the push URL with the resolved IP
						Pattern p = Pattern.compile("(?<=//)[\\w.-]+");
						// The pattern matches the run of word characters, dots and hyphens after
						// the first //, that is the host, and stops at a colon or slash: for an
						// authority host-1.a:1935 only host-1.a is replaced, and the port and path
						// stay.
						Matcher m = p.matcher(mPushUrl);
						if (m.find()) {
							mPushUrl = mPushUrl.substring(0, m.start()) + liveipInfo.ip + mPushUrl.substring(m.end());
							mIp = liveipInfo.ip;
							mIps = liveipInfo.ips;
						}
						dnsStatus = String.valueOf(liveipInfo.httpStatus);
					}
					// Elapsed lookup time in milliseconds, stored as text under lastHttpDNSTime.
					long requestIPTime = System.currentTimeMillis() - time;
					PreferenceUtil.putString("lastHttpDNSTime", String.valueOf(requestIPTime), getActivity());
					DebugLog.log("REQUESTLIVEIPINFO", "mPushUrl:" + mPushUrl);
					startPushStream();
					reportDNSLog(liveipInfo != null && !TextUtils.isEmpty(liveipInfo.ip) ? liveipInfo.ip : "", result, dnsStatus);
				} else {
					startPushStream();
				}

			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				DebugLog.log("StartLiveFragment", error.getMessage());
				if (getActivity() != null) {
					startPushStream();
				}
			}
		});
	}

	/**
	 * Sends a one-off DNS report as query parameters; the reply is ignored and failures are only
	 * logged.
	 */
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

	/**
	 * In a double live, makes the small window visible again: the camera view when it is small,
	 * else the partner view.
	 */
	public void showDoubleliveview() {
		if (isDoubleLive()) {
			if (isPushStreamWindowSmall) {
				mCameraRecordLayout2.setVisibility(View.VISIBLE);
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
		addControlWord(mPushStreamCloseView, R.string.close);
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
		addControlWord(mPushStreamChangeView, com.selviria.leautocamera.R.string.word_switch);
		mCameraRecordLayout.addView(mPushStreamChangeView, plp1);
	}

	/**
	 * Master close dialog: the left button keeps the live, the right one ends it with reason 100,
	 * releases the player and calls doBeforeCloseLive. Nothing is shown while another guarded
	 * dialog is up, and the dialog cannot be cancelled.
	 */
	private void showCloseLiveDialog(final CustomDialog.Builder builder,String titleStr,String leftStr,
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
									builder.setButtonsBg("right",true);
									isShowingDialog = false;
									dialog.dismiss();
								}
							})
					.setRightButton(rightStr,
							new DialogInterface.OnClickListener() {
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
	 * Deputy close dialog: the buttons are the other way round from the master's, so the left one
	 * ends the live and the right one keeps it.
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

	/**
	 * Asks before ending the double live: the left button calls closeDoubleLive(true) and marks
	 * the close as the user's, so the following push error skips its toast; the right one only
	 * dismisses. Unlike the other close dialogs it does not check isShowingDialog first.
	 */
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

	/**
	 * Does nothing in single mode. A deputy sets status 7, finishes the invitation with type 3,
	 * drops its camera and hides its controls, then leaves after 1000 ms when the user closed it,
	 * or at once when not and a previous live exists. A master goes through masterClosePuty.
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
	 * Finishes the invitation with type 1 while it is still pending (status 1) and type 2
	 * otherwise, then returns to single mode, stops the status polls and destroys the partner
	 * video.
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
		doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
		mLiveViewSub.destroyVideo();
		setDoubleLiveVisibility();
	}

	/**
	 * Does nothing while the chat list is already visible; otherwise restores it laid out for the
	 * current orientation.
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
	 * The small double-live window is made visible before the chat hides; the look-info prompt
	 * hides with the chat.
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

	
	/**
	 * Clicks from id_video_info_right_btn, the flash button and the camera switch are ignored
	 * here. The unshield button toggles between its open and closed tags. The invite button opens
	 * the guide on first use; afterwards a pending invite (status 1) asks to cancel it first,
	 * statuses -1, 3, 4 and 7 open the invite list directly, and other statuses show a toast.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_video_info_right_btn || id == R.id.bolt_iv || id == R.id.camera_switch_iv) {
			return;
		}
		if (id == R.id.unshield_iv) {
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
			// The guide preference defaults to true, so the first invite click shows the guide and
			// clears it; isGuideing stays true until the guide closes.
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
											// The pending invitation is finished on the server
											// only when the double live is on and this is the
											// master; the screen then returns to single mode and
											// loads the list again.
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

	/**
	 * Builds the three-page guide with one indicator dot per page, the first one red, and separate
	 * portrait and landscape pages. Both its start and close buttons clear isGuideing and open the
	 * invite list.
	 */
	private void initGuideDialog(){
		builder = 
				new com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog.Builder(getActivity());
		ArrayList<View> list = new ArrayList<View>();
		ArrayList<View> listPager = new ArrayList<View>();
		ArrayList<View> listPager1 = new ArrayList<View>();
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

	/**
	 * Actions 1, 2, 4, 5 and 6 add the message with a second argument of false while the look-info
	 * prompt shows and true otherwise; 9, 10 and 11 add it with true. Action 3 closes a deputy's
	 * screen, 7 closes the screen with cause 3, and 8 is a double-live push for
	 * processDoubleLivePushMsg.
	 */
	@Override
	public void dealMessage(ChatEvent chatEvent) {

		DebugLog.log("DoubleLiveMessage","processDoubleLivePushMsg-action123:"+chatEvent.getAction());
		DebugLog.log("DoubleLiveMessage","processDoubleLivePushMsg-type123:"+chatEvent.getType());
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
				// A direct close replaces any pending finish message.
				doubleLiveHandler.removeMessages(DOUBLE_LIVE_MSG_FINISH);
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
		if (loginuserinfo != null) {
			share_liver_cancel
					.setOnClickListener(new View.OnClickListener() {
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
	 * Used for error 303: its one button closes the screen, and the dialog cannot be cancelled.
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

	
	/**
	 * Sends a share notice only while the socket is connected, the chat has program info and a
	 * user is logged in. The event uses action 1, type 1 and version 101, is added to the local
	 * list first and is then sent as JSON on the message channel.
	 */
	protected void sendShareChatEvent(String content) {
		ChatEvent info = new ChatEvent();
		String uid = null;
		if(LoginUtil
				.getLoginUserInfo(getActivity()
						.getApplicationContext()) != null){
			uid = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()).getUid();
		}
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
			if( mChatView != null ){
				mChatView.addShareMessage(info);
			}
			mSocket.sendMessage(
					"message", new Gson().toJson(info));
		}
	}

	
	/**
	 * Shows the shared progress dialog, creating it on first use, then loads the invite list.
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

    /**
     * Sends getInvitedUserList for the logged-in user and roomId. A parsed reply opens a new list
     * dialog, marked empty when both the online-friend and viewer lists are empty, and gives it
     * roomId and the shared invite callbacks; an unparsable reply shows nothing.
     */
    public void requestInvitedUsers() {
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        String uid = null;
        if (LoginUtil.getLoginUserInfo(getActivity().getApplicationContext()) != null) {
            uid = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext())
                    .getUid();
        }
        dataMap.put("userId", uid);
        dataMap.put("programId", roomId + "");

        CmdBody body = new CmdBody();
        body.cmd = "getInvitedUserList";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(),
                SPManager.getTimeCost(getActivity().getApplicationContext(), "getInvitedUserList"));

        CmdData cmdData = new CmdData(commands, cmdHeader);
        final InvitedUsersRequest request = new InvitedUsersRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object object) {
                if (getActivity() != null) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getActivity(), "getInvitedUserList", startTime, endTime);
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mInvitedUserListDialog = new InvitedUserListDialog(getActivity());
                    final InvitedPersonInfo info = (InvitedPersonInfo) request.parser(object);

                    if (info == null) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    } else {

                        if ((info.onlineFriendList != null && info.onlineFriendList.size() > 0)
                                || (info.viewerList != null && info.viewerList.size() > 0)) {
                            mInvitedUserListDialog.setNoData(false);
                        } else {
                            mInvitedUserListDialog.setNoData(true);
                        }

                        DebugLog.log("lhq", "getCanInvitedUsers info:" + new Gson().toJson(info));
                        try {
                            if (!isDestroyed) {
                                mInvitedUserListDialog.show();
                                mInvitedUserListDialog.OnConfigurationChange(getResources()
                                        .getConfiguration());
                                mInvitedUserListDialog.setData(info, roomId);
                                mInvitedUserListDialog
                                        .setSuccessTaskCallback2(mSendSuccessInvite);
                                mInvitedUserListDialog.setErrorTaskCallback2(mSendErrorInvite);
                            }
                        } catch (Exception e) {
                            DebugLog.log("PushStream", "activity has been destroyed");
                        }
                    }
                }
            }

        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                if (getActivity() != null) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getActivity(), "getInvitedUserList", startTime, endTime);
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    switch (error.getErrorCode()) {
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 中控条事件
     */
    @Override
    public void onCloseChatEvent() {
        closeChat();

    }

    @Override
    public void onShowChatEvent() {
        showChat();

    }

    @Override
    public void onShowLookInfoEvent() {
    }

    @Override
    public int getTitleBarTop() {
        return 0;
    }

    /**
     * 获取双流状态接口
     */
    public void getDoubleLiveStatusRequest() {
        // Sends getDoubleLiveStatus for roomId; the parsed status replaces inviteStatus and
        // decides whether to poll again.
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("programId", roomId + "");

        CmdBody body = new CmdBody();
        body.cmd = "getDoubleLiveStatus";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(),
                SPManager.getTimeCost(getActivity().getApplicationContext(), "getDoubleLiveStatus"));

        CmdData cmdData = new CmdData(commands, cmdHeader);
        final GetDoubleLiveStatusRequest request = new GetDoubleLiveStatusRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object object) {
                if (getActivity() != null) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getActivity(), "getDoubleLiveStatus", startTime, endTime);
                    if (object != null) {
                        DoubleLiveStatusBean liveStatusBean = (DoubleLiveStatusBean) request.parser(object);
                        if (liveStatusBean == null) {
                            return;
                        }
                        if (liveStatusBean != null) {
                            inviteStatus = liveStatusBean.liveStatus;
                            // Statuses 1 and 2 poll again in DOUBLE_LIVE_DELAY_TIME (60,000 ms). Removing
                            // any pending message 1 first keeps at most one poll queued. Statuses
                            // other than 1, 2, 3, 4 and 6 only update inviteStatus and post no new
                            // poll.
                            if (liveStatusBean.liveStatus == 1) {
                                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                                postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
                            } else if (liveStatusBean.liveStatus == 2) {
                                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                                postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
                            } else if (liveStatusBean.liveStatus == 6) {
                                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);

                            } else if (liveStatusBean.liveStatus == 3) {
                                // Statuses 3 and 4 end the attempt: the partner video is destroyed
                                // and hidden, the camera window goes back to large, and the master
                                // is offered a new invite with a matching message.
                                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                                isPushStreamWindowSmall = false;
                                mLiveViewSub.destroyVideo();
                                mLiveViewSub.setVisibility(View.GONE);
                                reInvite(getActivity().getResources().getString(
                                        R.string.other_refused_yourinvitation));

                            } else if (liveStatusBean.liveStatus == 4) {
                                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                                isPushStreamWindowSmall = false;
                                mLiveViewSub.destroyVideo();
                                mLiveViewSub.setVisibility(View.GONE);
                                reInvite(getActivity().getResources().getString(
                                        R.string.other_not_response));
                            }

                        }
                    }

                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                if (getActivity() != null) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getActivity(), "getDoubleLiveStatus", startTime, endTime);
                    switch (error.getErrorCode()) {
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds a new Message each call, so several can wait on the handler at once unless the caller
     * removes earlier ones.
     */
    private void postDelayDoubleLiveMsg(int msgWhat, int delayTime) {
        Message message2 = new Message();
        message2.what = msgWhat;
        doubleLiveHandler.sendMessageDelayed(message2, delayTime);
    }

    private void showTip(String tip) {
        ToastUtil.showMessage(getActivity(), tip);
    }

    /**
     * 切画面请求接口
     */
    private void switchVideo() {
        // Posting with no delay moves the switch onto doubleLiveHandler's thread, after the
        // current message.
        postDelayDoubleLiveMsg(DOUBLE_LIVE_SWITCH_VIDEO, 0);
    }

    /**
     * Swaps which of the two views is large. The stream id is picked before the flip: streamId1
     * when the camera window is small, streamId2 otherwise. When the small window is hidden it is
     * shown alone and the other hidden; otherwise both stay visible. The flag then flips and the
     * master tells the server the new main-screen stream.
     */
    private void handleVieoSwitch() {
        try {
            if (!isVideoSwitch) {
                isVideoSwitch = true;
                final String currentStreamId;
                if (isPushStreamWindowSmall) {
                    currentStreamId = streamId1;
                } else {
                    currentStreamId = streamId2;
                }
                if (isPushStreamWindowSmall) {
                    if (mCameraRecordLayout2.getVisibility() == View.GONE) {
                        mCameraRecordLayout2.setVisibility(View.VISIBLE);
                        mLiveViewSub.setVisibility(View.GONE);
                    } else {
                        mCameraRecordLayout2.setVisibility(View.VISIBLE);
                        mLiveViewSub.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (mLiveViewSub.getVisibility() == View.GONE) {
                        mLiveViewSub.setVisibility(View.VISIBLE);
                        mCameraRecordLayout2.setVisibility(View.GONE);

                    } else {
                        mCameraRecordLayout2.setVisibility(View.VISIBLE);
                        mLiveViewSub.setVisibility(View.VISIBLE);
                    }

                }
                // Example: a master with the camera large sends streamId2 and ends with the camera
                // window small.
                isPushStreamWindowSmall = !isPushStreamWindowSmall;
                if (isMaster()) {
                    final long startTime = System.currentTimeMillis();
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("sid", System.currentTimeMillis() + "");
                    dataMap.put("programId", roomId + "");
                    dataMap.put("mainScreenStreamId", currentStreamId);
                    dataMap.put("timeCost", String.valueOf(SPManager.getTimeCost(getActivity()
                            .getApplicationContext(), "switchDoubleLiveScreen")));
                    CmdBody body = new CmdBody();
                    body.cmd = "switchDoubleLiveScreen";
                    body.data = dataMap;
                    List<CmdBody> commands = new ArrayList<CmdBody>();
                    commands.add(body);
                    CmdHeader cmdHeader = new CmdHeader(getActivity().getApplicationContext(),
                            SPManager.getTimeCost(getActivity().getApplicationContext(),
                                    "switchDoubleLiveScreen"));
                    CmdData cmdData = new CmdData(commands, cmdHeader);
                    final SwitchDoubleLiveScreenRequest request = new SwitchDoubleLiveScreenRequest();
                    request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
                        @Override
                        public void onSuccess(Object object) {
                            if (getActivity() != null) {
                                long endTime = System.currentTimeMillis();
                                SPManager.setTimeCost(getActivity(), "switchDoubleLiveScreen", startTime, endTime);
                                if (object != null) {
                                    SwitchDoubleLiveBean bean = (SwitchDoubleLiveBean) request.parser(object);
                                    if (bean == null) {
                                        return;
                                    }
                                }

                            }
                        }
                    }, new LetvCallback.OnLetvErrorListener() {
                        @Override
                        public void onError(HttpException error) {
                            if (getActivity() != null) {
                                long endTime = System.currentTimeMillis();
                                SPManager.setTimeCost(getActivity(),
                                        "switchDoubleLiveScreen", startTime, endTime);
                                switch (error.getErrorCode()) {
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }
            } else {
                doubleLiveHandler.removeMessages(DOUBLE_LIVE_SWITCH_VIDEO);
                postDelayDoubleLiveMsg(DOUBLE_LIVE_SWITCH_VIDEO, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isVideoSwitch = false;
        }
    }

    /**
     * Picks the dialog title for a deputy, for a master with a pending invite, or for a master in
     * a running double live; outside double mode the default title stays.
     */
    @Override
    public void onSubLiveViewClose() {

        String title = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        title = getActivity().getResources().getString(R.string.finish_thislive_withhim);

        if (isDoubleLive()) {
            if (!isMaster()) {
                title = getActivity().getResources().getString(R.string.finish_live_withhim);
            } else if (inviteStatus == 1) {
                title = getActivity().getResources().getString(R.string.finish_this_invitation);
            } else {
                title = getActivity().getResources().getString(R.string.finish_thislive_withhim);
            }
        }

        showCloseDoubleLiveDialog(
                builder,
                title,
                getActivity().getResources().getString(R.string.confirm),
                getActivity().getResources().getString(R.string.cancel),
                false, true);
    }

    /**
     * Only the master switches, and only once the partner is connected (status 6); the deputy
     * follows through push type 6.
     */
    @Override
    public void onSubLiveViewSwitch() {
        if (isMaster()) {
            if (inviteStatus == 6) {
                switchVideo();
            }
        }
    }

    /**
     * Push started: a deputy accepts the invitation with response 2 for the invite's program,
     * pushCode becomes 1, and the timer start and LOGIN_OK, 1000 ms later, are posted through
     * runOnUiThread so they run on the main thread whatever thread calls this.
     */
    @Override
    public void onPushStreamStartSuccessEvent() {
        DebugLog.log("LePushStream", "onPushStreamStartSuccessEvent");

        if (!isMaster()) {
            DoubleLiveManager.getInstance().responseInvitation(2,  mDoubleLiveInfo.programId+"");
        }

        pushCode = "1";
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(mPushUrl)) {
                    if (retrytime == 0) {
                        mLoverPersView.startChrono();
                    }
                }
                handler.sendEmptyMessageDelayed(LOGIN_OK, 1000);
            }
        });


        reportLiveConnectLog("1", sid, mPushUrl, mIp, "0");

    }

    @Override
    public void onPushStreamStopSuccessEvent() {
    }

    /**
     * Every code is stored in runState. 304 and the first 305 show the loading view and close
     * after 5000 ms with cause 1, 303 opens the error alert, and 101 to 111 close at once, with
     * cause 1 only for 103, 104 and 107 to 110; a deputy gets a toast unless it closed the partner
     * window itself. Other codes are only stored.
     */
    @Override
    public void onLiveErrorEvent(Exception e, final int errorCode) {
        e.printStackTrace();
        DebugLog.log("LePushStream", "errorCode:" + errorCode);
        runState = errorCode + "";
        if (errorCode == 304) {
            errorMsg = errorCode + "";
            pushCode = "0";
            codeReasonString = "800";
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(LOGIN_OK, 1000);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {

                            endStreamCause = 1;

                            immediateFinish = true;
                            DebugLog.log("DoubleLive", "activity finish 16");
                            releasePlayer();
                            if (onCloseLiveListener != null) {
                                onCloseLiveListener.doBeforeCloseLive();
                            }

                        }

                    }, 5 * 1000);
                }
            });
            reportLiveConnectLog("0", sid, mPushUrl, mIp, "0");

        } else if (errorCode == 305) {
            closeActivity = errorCode + "";
            if (!TextUtils.isEmpty(errorCode + "")) {
                // The code is also saved in preferences under pushStreamError.
                PreferenceUtil.putString("pushStreamError", errorCode + "", getActivity());
            }

            // Later 305 reports only update closeActivity and the preference.
            if (!hasReceiveStopPushFault) {
                hasReceiveStopPushFault = true;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.VISIBLE);

                    }
                });

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        endStreamCause = 1;

                        immediateFinish = true;
                        DebugLog.log("DoubleLive", "activity finish 17");
                        releasePlayer();
                        if (onCloseLiveListener != null) {
                            onCloseLiveListener.doBeforeCloseLive();
                        }

                    }

                }, 5 * 1000);

                reportLiveConnectLog("0", sid, mPushUrl, mIp, mLoverPersView.getDurationTime() + "");
            }

        } else if (errorCode == 303) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // 弹框
                    showAlertDialog();
                }
            });

        } else if (errorCode == 103 || errorCode == 104 || errorCode == 108 || errorCode == 109
                || errorCode == 110 || errorCode == 107) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // isUserCloseSub is consumed here whichever way it was set.
                    if (!isMaster() && isUserCloseSub == false) {
                        ToastUtil.showMessage(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.zb_finish_this_invitataion));
                    }
                    isUserCloseSub = false;
                    endStreamCause = 1;

                    immediateFinish = true;
                    DebugLog.log("DoubleLive", "activity finish 18");
                    releasePlayer();
                    if (onCloseLiveListener != null) {
                        onCloseLiveListener.doBeforeCloseLive();
                    }

                }
            });
        } else if (errorCode == 101 || errorCode == 102 || errorCode == 105 || errorCode == 106
                || errorCode == 111) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (!isMaster() && isUserCloseSub == false) {
                        ToastUtil.showMessage(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.zb_finish_this_invitataion));
                    }
                    isUserCloseSub = false;
                    immediateFinish = true;
                    DebugLog.log("DoubleLive", "activity finish 18");
                    releasePlayer();
                    if (onCloseLiveListener != null) {
                        onCloseLiveListener.doBeforeCloseLive();
                    }
                }
            });
        }
    }

    @Override
    public void onLiveStatusChangedEvent(String status) {

    }

    @Override
    public void onRequestPushUrlSuccessEvent(StartLiveInfo paramsInfo) {

    }

    @Override
    public void onCameraPreviewStartSuccessEvent() {
        onResponseCameraOpen();
    }

    @Override
    public void onCameraPreviewStopSuccessEvent() {

    }

    /**
     * For a live that is not a program, the manager's name and description start a new
     * createProgram request.
     */
    @Override
    public void onStartLiveInfoResponseEvent(String param, LiveParamsInfo paramsInfo, boolean isProgram) {
        if (!isProgram) {
            DebugLog.log("LeCarRtspFragment", "requestPushUrl in onStartLiveInfoResponseEvent");
            requestPushUrl(paramsInfo.liveName, paramsInfo.desc, System.currentTimeMillis() + "");
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public int getTitleHeight(){
        return  initTitleHeight;
    }

    private void onResponseCameraOpen() {

    }

    @Override
    public void onPushStreamTimeout() {

    }

    @Override
    public void onDoubleLiveFinished() {

    }

    @Override
    public void onRequestFailed(int code, String errorMsg) {

    }

    /**
     * Its public fields are not set in this class: request must be set before onSuccess runs,
     * since the reply is parsed with it. invitedUserStatus 1 turns on double mode with status 1,
     * shows the waiting text and schedules the first status poll in 60,000 ms; 2 and 3 set status
     * 4 with a toast each. An unparsable reply shows the send-failed toast; other statuses only
     * close the dialog.
     */
    public class DoubleLiveTaskSuccessCallBack implements LetvCallback.OnLetvSuccessListener {
        public DoubleLiveInviteRequest request = null;
        public String invitedUserName = "";
        public long startTime = 0;
        @Override
        public void onSuccess(Object object) {
            long endTime = System.currentTimeMillis();
            SPManager.setTimeCost(getActivity(), "doubleLiveInvite", startTime, endTime);
            if (mInvitedUserListDialog != null) {
                mInvitedUserListDialog.dismissLoadingDialog();
                mInvitedUserListDialog.dismiss();
            }
            if (object != null) {
                DebugLog.log("DoubleLiveTaskSuccessCallBack", "response is " + object);
                if (request.parser(object) != null) {
                    int result = ((DoubleLiveInviteInfo) request.parser(object)).invitedUserStatus;

                    if (result == 1) {
                        mLiveType = LiveType.LIVE_TYPE_DOUBLE;
                        inviteStatus = 1;
                        showTip(getActivity().getResources().getString(R.string.invitation_has_sended));
                        mLiveViewSub.showLoading(getActivity().getResources().getString(R.string.wait_invitation),0);
                        setDoubleLiveVisibility();
                        // 邀请超时消息，60秒
                        postDelayDoubleLiveMsg(DOUBLE_LIVE_TIMER_END, DOUBLE_LIVE_DELAY_TIME);
                    } else if (result == 2) {
                        inviteStatus = 4;
                        showTip(getActivity().getResources().getString(R.string.other_offline_notaccept_invitation));
                    } else if (result == 3) {
                        inviteStatus = 4;
                        showTip(getActivity().getResources().getString(R.string.otherreporting_notaccept_invitation));
                    }
                } else {
                    if (mInvitedUserListDialog != null) {
                        mInvitedUserListDialog.dismissLoadingDialog();
                        mInvitedUserListDialog.dismiss();
                    }
                    showTip(getActivity().getResources().getString(R.string.invitation_failed_tosend));
                }
            }
        }
    }

    /**
     * Plays a stream in the partner view by stream id, with roomId as the program id.
     */
    private void playVideoByStreamId(String streamid) {
        Log.e("lhq", "ViewLiveActivity playVideo PLAYER_ACTION_LIVE");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_STREAMID);
        mBundle.putString("programId", String.valueOf(roomId));
        mBundle.putString("streamId", streamid);

        mLiveViewSub.setVideoPath(mBundle);
    }

    private boolean isDoubleLive() {
        return mLiveType == LiveType.LIVE_TYPE_DOUBLE;
    }

    /**
     * True for the master and for any fragment whose arguments did not mark it deputy.
     */
    public boolean isMaster() {
        return liveRole != LiveRole.LIVE_DEPUTY;
    }

    /**
     * Handles pushed double-live messages by type: 2 tells the master the partner is joining, 4
     * ends the invitation and drops a deputy's camera, 5 connects the master to streamId2 after
     * 2000 ms, 6 makes the deputy follow a switch, 7 tells the master the partner left and returns
     * to single mode, and 8 tells a deputy the master ended it and sends it back after 1000 ms.
     */
    private void processDoubleLivePushMsg(ChatEvent push) {
        DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-action:" + push.getAction());
        DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-type:" + push.getType());
        switch (push.getType()) {
            case 2:
                if (isMaster()) {
                    inviteStatus = 2;
                    // The invited user's name is passed with its length along with the loading
                    // text.
                    mLiveViewSub.showLoading(mSendSuccessInvite.invitedUserName + getActivity()
                            .getResources()
                            .getString(R.string.joined_connecting), mSendSuccessInvite.invitedUserName.length());
                }
                break;
            case 4:
                inviteStatus = 7;
                forceClose();
                break;
            case 5:
                if (isDoubleLive() && isMaster()) {
                    inviteStatus = 6;
                    mLiveViewSub.showLoading(getActivity().getResources().getString(R.string.connecting), 0);
                    // Waits 2000 ms before playing the partner's stream.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playVideoByStreamId(streamId2);
                        }
                    }, 2000);
                }
                break;
            case 6:
                if (isDoubleLive() && !isMaster()) {
                    switchVideo();
                }
                break;
            case 7:
                inviteStatus = 7;
                if (isDoubleLive() && isMaster()) {
                    reInvite(getActivity().getResources().getString(R.string.other_finish_thislive));
                    mCameraRecordLayout2.setVisibility(View.VISIBLE);
                    isPushStreamWindowSmall = false;

                    mLiveType = LiveType.LIVE_TYPE_SINGLE;
                    doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                    // 要停止播放
                    mLiveViewSub.destroyVideo();
                    setDoubleLiveVisibility();
                }
                break;
            case 8:
                if (isDoubleLive() && !isMaster()) {
                    inviteStatus = 7;
                    ToastUtil.showMessage(getActivity().getApplicationContext(), getActivity()
                            .getResources()
                            .getString(R.string.zb_finish_this_invitataion));

                    // The deputy's camera becomes the small window and is released, leaving the
                    // partner view on screen.
                    if (!isPushStreamWindowSmall) {
                        isPushStreamWindowSmall = true;
                    }

                    mLiveType = LiveType.LIVE_TYPE_SINGLE;
                    releaseRecorderController();
                    mCameraRecordLayout2.setVisibility(View.GONE);
                    mLoverPersView.stopChrono();
                    mSwitchCameraIV.setVisibility(View.GONE);
                    mFlashIV.setVisibility(View.GONE);
                    mUnshieldIV.setVisibility(View.GONE);
                    if(mDoubleLiveInfo != null){
                        preLiveId = mDoubleLiveInfo.programId;
                    }
                    liverToViewer(1000);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Offers a new invite: the left button returns to single mode, hides the partner view and
     * opens the invite list; the right one closes. It does not set isShowingDialog, though its
     * right button clears it.
     */
    private void reInvite(String tips) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(tips)
                .setCanceledOnTouchOutside(false).setLeftButton(getActivity().getResources()
                                                                        .getString(
                                                                                R.string.repeate_inviting),
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // 重新邀请
                                                                        if (isPushStreamWindowSmall) {
                                                                            isPushStreamWindowSmall = false;
                                                                        }
                                                                        mLiveType = LiveType.LIVE_TYPE_SINGLE;
                                                                        setDoubleLiveVisibility();
                                                                        builder.setButtonsBg("left",true);
                                                                        dialog.dismiss();
                                                                        getCanInvitedUsers();
                                                                    }
                                                                }).setRightButton(getActivity().getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setButtonsBg("right",true);
                isShowingDialog = false;
                dialog.dismiss();
            }
        });
        final CustomDialog customDialog = builder
                .create();
        builder.setContentViewGone();
        try{
           if(!isDestroyed){
               customDialog.show();
            }
        }catch (Exception e){
            DebugLog.log("PushStream","activity has been destroyed");
        }
    }

    /**
     * Deputy only: hides and releases its own camera and hides the camera controls; the master's
     * views are left unchanged.
     */
    private void forceClose() {
        if (!isMaster()) {
            isPushStreamWindowSmall = true;
            mCameraRecordLayout2.setVisibility(View.INVISIBLE);
            // 邀请者，paishe设备，要关闭掉
            releaseRecorderController();
            mSwitchCameraIV.setVisibility(View.GONE);
            mFlashIV.setVisibility(View.GONE);
            mUnshieldIV.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the small window of a double live: the camera view when it is small, else the partner
     * view; showDoubleLive below shows the same one again.
     */
    @Override
    public void hideDoubleLive() {
        if (isDoubleLive()) {
            if (isPushStreamWindowSmall) {
                mCameraRecordLayout2.setVisibility(View.GONE);
            } else {
                if(mLiveViewSub != null){
                    mLiveViewSub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showDoubleLive() {
        if (isDoubleLive()) {
            if (isPushStreamWindowSmall) {
                mCameraRecordLayout2.setVisibility(View.VISIBLE);
            } else {
                if(mLiveViewSub != null){
                    mLiveViewSub.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Parses the JSON push: actions 3 and 10 end the attempt with status 3 or 7, return to single
     * mode, stop polls and offer a new invite with a matching message; action 9 returns to single
     * mode with a toast and drops a deputy's camera.
     */
    @Override
    public void processPushSuccessMsg(String message) {
        DoubleLivePush push = new Gson().fromJson(message, DoubleLivePush.class);
        DebugLog.log("DoubleLiveMessage", "processPushSuccessMsg-action:" + push.getAction());
        switch (push.getAction()) {
            case 3:
                inviteStatus = 3;
                mLiveType = LiveType.LIVE_TYPE_SINGLE;
                setDoubleLiveVisibility();
                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                reInvite(getActivity().getResources().getString(R.string.other_refused_yourinvitation));
                break;
            case 10:
                inviteStatus = 7;
                mLiveType = LiveType.LIVE_TYPE_SINGLE;
                setDoubleLiveVisibility();
                doubleLiveHandler.removeMessages(DOUBLE_LIVE_TIMER_END);
                reInvite(getActivity().getResources().getString(R.string.mobile_notsurported_retry));
                break;
            case 9:
                mLiveType = LiveType.LIVE_TYPE_SINGLE;
                ToastUtil.showMessage(getActivity().getApplicationContext(), getActivity().getResources()
                        .getString(R.string.zb_finished_this_live));
                forceClose();
                break;
            default:
                // Ignored Other Push Info
                break;
        }
    }


    /**
     * Removes any pending finish message first, so the last call decides when the screen closes.
     */
    private void liverToViewer(int delay) {
        doubleLiveHandler.removeMessages(DOUBLE_LIVE_MSG_FINISH);
        doubleLiveHandler.sendEmptyMessageDelayed(DOUBLE_LIVE_MSG_FINISH, delay);
    }


    /**
     * Places the watermark by orientation: in landscape left of the camera switch button, in
     * portrait below the close button and right-aligned with it. From API 18 the old rules are
     * removed with removeRule; below that, addRule with an anchor of 0 clears them.
     */
    private  void  ModifyWaterMarkLoaction(Configuration pConfiguration){
        if(mWaterMark != null){
            if(android.os.Build.VERSION.SDK_INT < 18){
                RelativeLayout.LayoutParams water_mark_params = (RelativeLayout.LayoutParams)mWaterMark.getLayoutParams();
                if (pConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横屏
                    water_mark_params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_land);
                    water_mark_params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_land);
                    water_mark_params.addRule(RelativeLayout.BELOW, 0);
                    water_mark_params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                    water_mark_params.addRule(RelativeLayout.LEFT_OF, R.id.camera_switch_iv);

                } else {
                    // 竖屏
                    water_mark_params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_portrait);
                    water_mark_params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_portrait);
                    water_mark_params.addRule(RelativeLayout.LEFT_OF, 0);
                    water_mark_params.addRule(RelativeLayout.BELOW, R.id.close_stream_iv);
                    water_mark_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.close_stream_iv);
                }

                mWaterMark.setLayoutParams(water_mark_params);
            }else{
                RelativeLayout.LayoutParams water_mark_params = (RelativeLayout.LayoutParams)mWaterMark.getLayoutParams();
                if (pConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横屏
                    water_mark_params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_land);
                    water_mark_params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_land);
                    water_mark_params.removeRule(RelativeLayout.BELOW);
                    water_mark_params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    water_mark_params.addRule(RelativeLayout.LEFT_OF, R.id.camera_switch_iv);

                } else {
                    // 竖屏
                    water_mark_params.topMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_top_portrait);
                    water_mark_params.rightMargin = getResources().getDimensionPixelSize(R.dimen.water_mark_margin_right_portrait);
                    water_mark_params.removeRule(RelativeLayout.LEFT_OF);
                    water_mark_params.addRule(RelativeLayout.BELOW, R.id.close_stream_iv);
                    water_mark_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.close_stream_iv);
                }

                mWaterMark.setLayoutParams(water_mark_params);
            }
        }
    }

    /**
     * Writes the bitmap as PNG to pName.png under the Pictures folder of LiveConstants.rootFolder
     * when an SD card exists, else under the app's private Pictures directory, replacing an old
     * file. PNG is lossless, so the quality value 100 has no effect; I/O errors are only printed.
     */
    public void saveBitmap(Bitmap bm, String pName) {
        File f;
        if (Utils.isSdcardExist()) {
            f = new File(LiveConstants.rootFolder + "/Pictures" + File.separator + pName + ".png");
        } else {
            File cacheFile = getActivity().getApplicationContext().getDir("Pictures", 0);
            f = new File(cacheFile.getAbsolutePath() + pName + ".png");
        }

        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after initMediaContorl, it replaces the view's first-frame listener installed there,
     * so the overlay hiding and timer start in that listener no longer run.
     */
    public void setOutFirstPicListenr(LeVideoView.OnFirstPicListener l){
        this.onFirstPicListener = l;
        if(mCameraRecordLayout2 != null){
            mCameraRecordLayout2.setOutFirstPicListener(onFirstPicListener);
        }
    }

    /**
     * Changes only closeView; the close icon button keeps its own clickability.
     */
    private void setCloseLiveButtonClickable(boolean clickable) {
        if (closeView != null) {
            DebugLog.log("LePlayer", "closeView isClickable="+clickable);
            closeView.setClickable(clickable);
        }
    }
}
