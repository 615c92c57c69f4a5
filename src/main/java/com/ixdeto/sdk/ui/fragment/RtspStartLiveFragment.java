package com.ixdeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.pushstream.manager.LiveManager;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.Constants;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.LiveInfo;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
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
import java.util.List;
import java.util.Timer;

public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener, UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener, DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener
{
    private final static String TAG = "StartLiveFragment";
    private static final float mHeight = 360f;
    private static final float mWidth = 640f;//16:9:640*360
    private static final float mHeight2 = 480f;//4:3:640*480
    private static final int mWhat =3000;
    private static final int LOGIN_OK = 200;
    private static final int SWITCH_CAMERA = 4009;
    private static final int CLOSEIV_CLICKABLE = 300;
    public static final int NOT_SURPPORT_FRONT_CAMERA = 400;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int DOUBLE_LIVE_DELAY_TIME = 60 * 1000;
    private static final int DOUBLE_LIVE_MSG_FINISH=3;
    private static final int DOUBLE_LIVE_TIMER_END = 1;
    private static final int DOUBLE_LIVE_SWITCH_VIDEO = 2;  
    public static String FILE_NAME = "cover";
    private View rootView;
    private String activityId="";
    private int isPrivacy = 0;
    private int connectTime;
    private int retrytime = 0;
    private boolean mScreenProtrait = true;
    private boolean mCurrentOrient = false;
    private OrientationEventListener orientationEventListener;
    private boolean isOpenCompleted = false;
    private final long OPEN_TIMEOUT = 3000L;
    private long spend_time;
    private CustomProgressDialog mLoadingDialog = null;
    public int initTitleHeight=0;
    private FollowDialog mFollowDialog = null;
    private int statusBarHeight;					/** The status bar height. */
    private int rotateLeftAndRight;					/** The rotate left and right. */
    private int rotateTopAndBottom;					/** The rotate top and bottom. */
    public boolean chatClosing = false;
    private int mCurrentRotation;
    private boolean isFirstCreateFragment=true;//每次进入直播Activity，fg 的 oncreateView只加载一次
    private String retryCode;
    private List<IDataProcessing> dataProcessingList = null;
    private int sharePorgramId = 0;
    private OutErrorListener outErrorListener;
    private Timer uploadCoverTimer;
    private RelativeLayout mCameraRecordLayout;					/** The camera record layout. */
    private boolean mIsAudioGranted;//音频权限
    private boolean mFlashLight;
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
    private String mPushResult = "";									
    private RelativeLayout mPushStreamCloseView;		/** The push stream close view. */
    private RelativeLayout mPushStreamChangeView;		/** The push stream change view. */
  
    private int endStreamCause=0;	
    private String codeReasonString = "";
    private boolean closeself =false;
    RelativeLayout.LayoutParams childSmall = null;
    RelativeLayout.LayoutParams childLarge = null;
    RelativeLayout.LayoutParams parentSmall = null;
    RelativeLayout.LayoutParams parentLarge = null;
    private DoubleLiveGuideDialog.Builder builder;

    private DoubleLiveInviteResultInfo mDoubleLiveInfo; //双视频开始直播
    private LiveInfo mLiveInfo;
    private InvitedUserListDialog mInvitedUserListDialog;
    private Timer mLiveStatusTimer;
    
    private String campaginId;
    private boolean isFirst=true;
    private String closeActivity;
    private int inviteStatus = -1;
    private String preLiveId = "";
    private String liveId;

    private String title = "My broadcast";
    private String description="description";

    private String mPushUrl = "";
    private String streamId1 = "";
    private String streamId2 = "";
    private boolean hasPaused = false;
    
    private String thumbnailFileName = "";
    private boolean needUploadCustomCover=false;
    
    private String rtsp;
    private String phoneModle;
    private LeMediaPlayerManager mediaManager;
    private String copyWriter = "";
    private boolean hasReceiveStopPushFault = false;
    private ShareDialog dialog = null;

    public static interface OutErrorListener {
        public abstract void onErrorCallback(int errorCode);
    }
    
    public void setOutErrorListener(OutErrorListener l) {
        outErrorListener = l;
    }

    /**
     * The volume is clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. It is stored in a
     * static CarLiveView field, so it applies to every instance.
     */
    public void setVolum(float volum) {
        if(volum<=0.0f){
            volum = 0.0f;
        }else if(volum>= 1.0f){
            volum =1.0f;
        }
        CarLiveView.currentVolum = volum;

    }

    private String mCity;
    
    private String mProvince;

    public void setOnCloseLiveListener(CloseLiveListener closeLiveListener) {
    closeLiveListener.doBeforeCloseLive();
}

    public void setOnPushEventListener(LeVideoView.OnPushEventListener l) {
        onPushEventListener = l;
    }
    
    private LeVideoView.OnPushEventListener onPushEventListener;
    private LeVideoView.OnFirstPicListener onFirstPicListener;
    
    private CarLiveView mCameraRecordLayout2;					/** The camera record layout2. */
    
    public void setOnCoverBitmapCallback(CarLiveView.OnCoverBitmapCallback l) {
        // While mCameraRecordLayout2 is still null, or l is null, the call has no effect and the
        // callback is not kept. It must therefore be called after the views exist.
        if (mCameraRecordLayout2 != null && l != null) {
            DebugLog.log("OnCoverBitmapCallback", "RtspStartLiveFragment");
            onCoverBitmapCallback = l;
            mCameraRecordLayout2.setOnCoverBitmapCallback(l);//交OnCoverBitmapCallback统一在fragment中管理
        }
    }
    
    private CarLiveView.OnCoverBitmapCallback onCoverBitmapCallback;			/** The on cover bitmap callback. */
    LiveManager mLiveManager;
    PushStreamExpandController recorderController;
    
    private String pushCode = "0";

    private String uid = "";
    private String sid = "";
    private String mIps = "";
    private String dnsStatus = "";
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Every error is dropped while no outErrorListener is set. Code 10 shows a dialog only
            // while the fragment is added, and all other codes go to the listener.
            if(outErrorListener != null){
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

    private String mRTSPUrl = "";
    private String mIp = "";
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_OK:
                	
                	live_loading.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                    setCloseLiveButtonClickable(true);
                    break;
                case SWITCH_CAMERA:

                    // Exceptions from switching camera are caught so a camera failure cannot crash
                    // the main thread. The flash icon visibility is recomputed after the switch so
                    // it reflects the new camera.
                    try {
                        if (recorderController != null && isSupportSwitchCamera()) {
                            recorderController.switchCamera();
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



    private boolean immediateFinish = false;
    private boolean isShowingDialog = false;
    private boolean isDestroyed = false;
    private boolean hasReleasePlayer = false;

    private LiveRole liveRole = LiveRole.LIVE_MASTER;

    public static enum LiveRole
    {
        LIVE_MASTER, LIVE_DEPUTY
    }

    private LiveType mLiveType = LiveType.LIVE_TYPE_SINGLE;

    public static enum LiveType
    {
        LIVE_TYPE_SINGLE, LIVE_TYPE_DOUBLE
    }
    
    public static interface CloseLiveListener{
    	public abstract void doBeforeCloseLive();
    }
    
    LiveViewSub mLiveViewSub=null;
    
    private String tokenSecret = "";

    private boolean isUserCloseSub = false;

    /**
     * One instance of each callback is reused for every invite, so startTime and invitedUserName
     * carry over until they are reassigned.
     */
    private DoubleLiveTaskSuccessCallBack mSendSuccessInvite = new DoubleLiveTaskSuccessCallBack();
    private DoubleLiveTaskErrorCallBack mSendErrorInvite = new DoubleLiveTaskErrorCallBack();

    /**
     * Double live task error call back. 双视频发送邀请失败回调
     * 
     */
    public class DoubleLiveTaskErrorCallBack implements LetvCallback.OnLetvErrorListener
    {
        public long startTime = 0l;
        public String invitedUserName = "";

        @Override
        public void onError(HttpException error)
        {
            // startTime must be set before the invite is sent, or the recorded cost is measured
            // from 0. getActivity() must still be non-null when this runs.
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
     * Static flags are shared by all instances of this fragment and persist across instances
     * within the process.
     */
    private static boolean openPushEndActivityWhenPushEnd = true;

    private boolean isVideoSwitch = false;
    private boolean isPushStreamWindowSmall = false;
    private static boolean isFirstUse = true;
    private int planProgramId = -1;

    
    private int roomId = -1;
    
    private String errorMsg = "";    
    private String runState = "";

    private boolean hasStartViewLiveActivity = false;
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
                    // Activity.isDestroyed() needs API level 17 or higher.
                    // hasStartViewLiveActivity makes the close sequence run only once, even if the
                    // finish message arrives again.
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
            // Only ACTION_DOWN is handled, so one press shows the dialog at most once. Returning
            // true swallows the back key even when no dialog is shown, for example for the deputy
            // or before the stream opens.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                DebugLog.log("LePlayer", "R.id.close_view");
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
                    // spendTime stays 0 when there is no record layout, and then only
                    // isOpenCompleted enables the dialog. For example, a stream started 3500 ms
                    // ago passes the 3000 ms OPEN_TIMEOUT even if opening has not completed.
                    if (isOpenCompleted || spendTime > OPEN_TIMEOUT)
                    {
                        showCloseLiveDialog(builder, getString(R.string.confirm_close_live),
                                getString(R.string.continue_live), getString(R.string.close_continue_dialog), false, true);
                    }
                }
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        DebugLog.log("LeCarRtspFragment", "onCreateView");
        // The view is inflated only once per fragment instance. On later calls the same view is
        // detached from its old parent, because Android refuses to add a view that already has a
        // parent to the new container.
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
            initAudio();
            int currentBright = Utils.getScreenBrightness(getActivity());
            // Brightness is raised by a fixed 102 and capped at 255 before it is applied further
            // down. For example, 100 becomes 202, and 200 becomes 302, which is clamped to 255.
            currentBright = (int) (currentBright + 102.0f);
            if (currentBright > 255)
            {
                currentBright = 255;
            }
            DebugLog.log("LePlayer", "currentBright=" + currentBright);
            hasPaused = false;
            connectTime = 1;
            Bundle bundle = getArguments();
            // The arguments bundle must be set, since every read below dereferences it. A missing
            // "isAudioGrant" key counts as granted.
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
                // String concatenation turns a null value into the text "null", so once the key is
                // present rtsp is never null.
                rtsp = "" + bundle.getString("rtsp");
            }
            // Only an explicit "isMaster" = false turns this into the deputy side of a double
            // live. A missing key leaves the defaults, LIVE_MASTER and LIVE_TYPE_SINGLE.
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
                    liveRole = LiveRole.LIVE_DEPUTY;
                    mLiveType = LiveType.LIVE_TYPE_DOUBLE;
                    if (mDoubleLiveInfo != null)
                    {
                        streamId1 = mDoubleLiveInfo.streamId;
                        streamId2 = mDoubleLiveInfo.streamId2;
                    }
                }
            }
            DoubleLiveManager.getInstance().init(getActivity());
            DoubleLiveManager.getInstance().setOnDoubleLiveListener(this);
            copyWriter = bundle.getString("copyWriter");
            title = bundle.getString("title");
            mProvince = bundle.getString("province");
            mCity = bundle.getString("city");
            sharePorgramId = bundle.getInt("shareProgramId", 0);
            // Only description falls back to an empty string. title, copyWriter, province, city
            // and campainId become null when their keys are absent, which replaces the field
            // defaults.
            description = bundle.getString("description") != null ? bundle.getString("description") : "";
            planProgramId = bundle.getInt("planProgramId", -1);
            needUploadCustomCover = bundle.getBoolean("needuploadcustomcover", false);
            campaginId = bundle.getString("campainId");
            isPrivacy = bundle.getInt("isPrivacy", 0);
            Utils.setScreenBrightness(getActivity(), currentBright);
            // Half the status bar height and half the gap between the screen's long and short
            // sides give the rotation offsets. For example, on a 1920x1080 screen with a 72 px
            // status bar, size = |1920 - 1080| / 2 = 420, so rotateLeftAndRight = 420 and
            // rotateTopAndBottom = -36 - 420 = -456. Math.abs makes the result the same in either
            // orientation.
            statusBarHeight = Utils.getRealStatusBarHeight(getActivity()) / 2;
            int size = Math.abs(Utils.getScreenHeight(getActivity()) - Utils.getScreenWidth(getActivity())) / 2;
            rotateLeftAndRight = size;
            rotateTopAndBottom = -statusBarHeight - size;
            phoneModle = Build.MODEL;
            DebugLog.log("LeMiFragment", "R=" + R.class.getName());
            initViews();
            // The push URL request gets the current time in milliseconds as its third argument.
            // The flag is cleared right after, so it is requested only on the first creation.
            if (isFirstCreateFragment)
            {
                DebugLog.log("LeCarRtspFragment", "requestPushUrl in create");
                requestPushUrl(title, description, String.valueOf(System.currentTimeMillis()));
            }
            isFirstCreateFragment = false;
            isPushStreamWindowSmall = !isMaster();
            initLiveView();
            mRTSPUrl = "rtsp://" + rtsp + "/live";
            // The root must be focusable in touch mode, or the OnKeyListener never receives the
            // back key.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener(backListener);
        }
        return rootView;
    }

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
        // Only a white-listed user can get 720p at 1024000 bits/s, which is 1000 * 1024. Any other
        // stored bitrate leaves the previous global values untouched. Users who are not
        // white-listed always get 640x480 at 614400 bits/s, which is 600 * 1024. These are static
        // values and apply to every later stream in the process.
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
    
}
