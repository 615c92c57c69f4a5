package com.ixdeto.sdk.ui.fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.pushstream.manager.bean.LiveParamsInfo;
import com.ixdeto.sdk.pushstream.manager.bean.StartLiveInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.DoubleLivePush;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Push-stream live fragment that also runs the two-person live flow. The master sends an invite,
 * and push messages then move both sides between single and double mode and between the small and
 * large camera window.
 */
public class RtspStartLiveFragment extends LiveFragment implements
        View.OnClickListener, UnshieldView.ShieldListener, ChatView.OnAddFavorCallBack,
        RepertoireView.RepertCallBack1,OnLiveManagerCallbackListener, DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener {
    public int initTitleHeight = 0;
    public static enum LiveType {
        LIVE_TYPE_SINGLE,
        LIVE_TYPE_DOUBLE
    }

    public static enum LiveRole {
        LIVE_MASTER,
        LIVE_DEPUTY
    }

    private CarLiveView mCameraRecordLayout2;
    private ImageView mWaterMark;

    private ImageView mSwitchCameraIV;
    private ImageView mFlashIV;
    private ImageView mUnshieldIV;
    private TextView closeView;
    private TitleBarCenterView mLoverPersView;
    private boolean isShowingDialog;
    private boolean isDestroyed;

    // 直播模式，单人/双人
    private LiveType mLiveType;
    // 直播中的角色，是主播还是邀请者
    private LiveRole liveRole;
    // 直播伴侣状态小窗口，导播台状态的大窗口
    private boolean isPushStreamWindowSmall;
    /**
     * -1 until a room is known; streamId2 stays empty until the partner's stream id is set.
     */
    private int roomId = -1;
    private String streamId2 = "";

    private InvitedUserListDialog mInvitedUserListDialog;

    private ShareDialog dialog;

    /**
     * Set here to 1, 2, 3, 4, 6 and 7 as invite and push replies arrive.
     */
    private int inviteStatus;

    private String preLiveId;
    private DoubleLiveTaskSuccessCallBack mSendSuccessInvite;

    Handler doubleLiveHandler;

    LiveViewSub mLiveViewSub;

    private DoubleLiveInviteResultInfo mDoubleLiveInfo;

    private LeVideoView.OnFirstPicListener onFirstPicListener;

    @Override
    public void onLiveStatusChangedEvent(String status) {

    }

    @Override
    public void onRequestPushUrlSuccessEvent(StartLiveInfo paramsInfo) {

    }

    /**
     * Camera preview success is forwarded to onResponseCameraOpen.
     */
    @Override
    public void onCameraPreviewStartSuccessEvent() {
        onResponseCameraOpen();
    }

    @Override
    public void onCameraPreviewStopSuccessEvent() {

    }

    @Override
    public void onStartLiveInfoResponseEvent(String param, LiveParamsInfo paramsInfo, boolean isProgram) {
        // Only non-program starts request a push URL. The current time in milliseconds, as a
        // string, is passed as the third argument.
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


    // 双人直播的逻辑

    public class DoubleLiveTaskErrorCallBack implements LetvCallback.OnLetvErrorListener {
        public String invitedUserName = "";
        public long startTime = 0;
        @Override
        public void onError(HttpException error) {
            long endTime = System.currentTimeMillis();
            SPManager.setTimeCost(getActivity(), "doubleLiveInvite", startTime, endTime);
            if (mInvitedUserListDialog != null) {
                mInvitedUserListDialog.dismissLoadingDialog();
                mInvitedUserListDialog.dismiss();
            }
            showTip(getActivity().getResources().getString(R.string.invitation_failed_tosend));
        }
    }

    /**
     * Handles the invite reply; request, invitedUserName and startTime must be set before the call
     * is made.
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
                // request must be set by the caller before this runs. A null response does nothing
                // beyond the dismiss above: no tip is shown.
                if (request.parser(object) != null) {
                    // Only statuses 1, 2 and 3 are handled. Any other value leaves the type and
                    // inviteStatus unchanged and shows no tip.
                    int result = ((DoubleLiveInviteInfo) request.parser(object)).invitedUserStatus;

                    // The type becomes double before setDoubleLiveVisibility so the layout
                    // reflects the pending invite.
                    if (result == 1) {
                        mLiveType = LiveType.LIVE_TYPE_DOUBLE;
                        inviteStatus = 1;
                        showTip(getActivity().getResources().getString(R.string.invitation_has_sended));
                        mLiveViewSub.showLoading(getActivity().getResources().getString(R.string.wait_invitation),0);
                        setDoubleLiveVisibility();
                        // 邀请超时消息，60秒
                        postDelayDoubleLiveMsg(1, 60 * 1000);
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
     * roomId is sent as programId, so an unset room gives "-1".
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
     * Any role other than LIVE_DEPUTY, including a null role, counts as master.
     */
    public boolean isMaster() {
        return liveRole != LiveRole.LIVE_DEPUTY;
    }
    private void processDoubleLivePushMsg(ChatEvent push) {
        DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-action:" + push.getAction());
        DebugLog.log("DoubleLiveMessage", "processDoubleLivePushMsg-type:" + push.getType());
        // Each type checks the role and mode itself, so the same message can reach both sides and
        // act only on the intended one.
        switch (push.getType()) {
            case 2:
                if (isMaster()) {
                    inviteStatus = 2;
                    // Reads mSendSuccessInvite, so an invite must have been sent first. The name's
                    // length goes to showLoading, for example 3 for a three-letter name.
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
                    // Playback of the second stream starts 2000 ms later on a new Handler. That
                    // runnable is not removed by the doubleLiveHandler.removeMessages calls.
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
                // Only the master in double mode reacts. It returns to single mode with a large
                // camera window, cancels the timeout message 1 and stops the partner's video
                // before relayout.
                if (isDoubleLive() && isMaster()) {
                    reInvite(getActivity().getResources().getString(R.string.other_finish_thislive));
                    mCameraRecordLayout2.setVisibility(View.VISIBLE);
                    isPushStreamWindowSmall = false;

                    mLiveType = LiveType.LIVE_TYPE_SINGLE;
                    doubleLiveHandler.removeMessages(1);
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

                    // After this the window flag is always true.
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
                    // The partner's program id is kept in preLiveId before this side turns from
                    // pusher into viewer.
                    if(mDoubleLiveInfo != null){
                        preLiveId = mDoubleLiveInfo.programId;
                    }
                    // The switch to viewing runs 1000 ms later through message 3.
                    liverToViewer(1000);
                }
                break;
            default:
                break;
        }

    }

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
                // Close only dismisses the dialog; the mode the caller already set stays as it is.
                builder.setButtonsBg("right",true);
                isShowingDialog = false;
                dialog.dismiss();
            }
        });
        final CustomDialog customDialog = builder
                .create();
        // The content view is hidden after create(), so the dialog shows only the title and
        // buttons.
        builder.setContentViewGone();
        // Showing is skipped once the fragment is marked destroyed. Any exception from show() is
        // only logged.
        try{
           if(!isDestroyed){
               customDialog.show();
            }
        }catch (Exception e){
            DebugLog.log("PushStream","activity has been destroyed");
        }
    }

    /**
     * Only the deputy is affected. The camera view goes INVISIBLE, not GONE, so it keeps its
     * layout space while the recorder is released.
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

    @Override
    public void hideDoubleLive() {
        // Only double mode has a second view to hide. The flag picks which one: the small camera
        // window or the partner's video.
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
        // Mirror of hideDoubleLive; single mode is left untouched.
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

    @Override
    public void processPushSuccessMsg(String message) {
        // The message is parsed as JSON into DoubleLivePush. Only actions 3, 10 and 9 change
        // state; each of them drops back to single mode.
        DoubleLivePush push = new Gson().fromJson(message, DoubleLivePush.class);
        DebugLog.log("DoubleLiveMessage", "processPushSuccessMsg-action:" + push.getAction());
        switch (push.getAction()) {
            case 3:
                inviteStatus = 3;
                mLiveType = LiveType.LIVE_TYPE_SINGLE;
                setDoubleLiveVisibility();
                // Removing what=1 cancels the pending invite timeout, so a refusal is not followed
                // by a second timeout prompt.
                doubleLiveHandler.removeMessages(1);
                reInvite(getActivity().getResources().getString(R.string.other_refused_yourinvitation));
                break;
            case 10:
                inviteStatus = 7;
                mLiveType = LiveType.LIVE_TYPE_SINGLE;
                setDoubleLiveVisibility();
                doubleLiveHandler.removeMessages(1);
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


    private void liverToViewer(int delay) {
        // Dropping any pending message 3 first keeps only one switch queued, and each call
        // restarts the delay.
        doubleLiveHandler.removeMessages(3);
        doubleLiveHandler.sendEmptyMessageDelayed(3, delay);
    }


    private  void  ModifyWaterMarkLoaction(Configuration pConfiguration){
        if(mWaterMark != null){
            // Below API 18 a rule is cleared with addRule(verb, 0); from 18 on removeRule is used.
            // Both branches give the same placement.
            if(android.os.Build.VERSION.SDK_INT < 18){
                RelativeLayout.LayoutParams water_mark_params = (RelativeLayout.LayoutParams)mWaterMark.getLayoutParams();
                // Landscape puts the watermark left of the camera switch icon. Portrait puts it
                // below the close icon, aligned to its right edge.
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

    public interface CloseLiveListener {
        public void doBeforeCloseLive();
    }

    public interface OutErrorListener {
        public void onErrorCallback(int resultCode);
    }

    /**
     * An existing file is deleted first so the new PNG replaces it. PNG is lossless, so the
     * quality value 100 has no effect. Write errors are only printed.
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
     * The listener is stored so it can be applied later. It is passed on now only if the camera
     * layout already exists.
     */
    public void setOutFirstPicListenr(LeVideoView.OnFirstPicListener l){
        this.onFirstPicListener = l;
        if(mCameraRecordLayout2 != null){
            mCameraRecordLayout2.setOutFirstPicListener(onFirstPicListener);
        }
    }
    /**
     * No-op before closeView is bound.
     */
    private void setCloseLiveButtonClickable(boolean clickable) {
        if (closeView != null) {
            DebugLog.log("LePlayer", "closeView isClickable="+clickable);
            closeView.setClickable(clickable);
        }
    }
}
