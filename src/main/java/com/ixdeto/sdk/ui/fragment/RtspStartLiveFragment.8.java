package com.ixdeto.sdk.ui.fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.bean.DoubleLiveStatusBean;
import com.ixdeto.sdk.ui.bean.InvitedPersonInfo;
import com.ixdeto.sdk.ui.bean.SwitchDoubleLiveBean;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.GetDoubleLiveStatusRequest;
import com.ixdeto.sdk.ui.request.InvitedUsersRequest;
import com.ixdeto.sdk.ui.request.SwitchDoubleLiveScreenRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.LoadingView;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.CustomProgressDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live fragment that pushes a stream and can host a second, joint live in LiveViewSub. It handles
 * the invite list, double-live status polling, main-screen switching and push-stream error codes.
 */
public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener, UnshieldView.ShieldListener,
        ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener,
        DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener {

    private TitleBarCenterView mLoverPersView;
    private InvitedUserListDialog mInvitedUserListDialog;
    private LoadingView mLoadingView;
    /**
     * roomId stays -1 until it is set, and is then sent as "-1" for programId.
     */
    private int roomId = -1;
    private String mPushUrl = "";
    private String streamId1 = "";
    private String streamId2 = "";
    private String sid = "";
    private String mIp;
    Handler handler;
    private int endStreamCause;
    private String codeReasonString;

    /**
     * Fetches the users that can be invited to room roomId and shows them in a new dialog. uid
     * stays null when no user is logged in, and is then sent as a null userId.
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
                    // A new dialog is built on every success, even when parsing yields null and
                    // nothing is shown.
                    mInvitedUserListDialog = new InvitedUserListDialog(getActivity());
                    final InvitedPersonInfo info = (InvitedPersonInfo) request.parser(object);

                    if (info == null) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    } else {

                        // The dialog shows its empty state only when both lists are null or empty.
                        if ((info.onlineFriendList != null && info.onlineFriendList.size() > 0)
                                || (info.viewerList != null && info.viewerList.size() > 0)) {
                            mInvitedUserListDialog.setNoData(false);
                        } else {
                            mInvitedUserListDialog.setNoData(true);
                        }

                        DebugLog.log("lhq", "getCanInvitedUsers info:" + new Gson().toJson(info));
                        try {
                            // show() is skipped once the fragment is destroyed. A show that fails
                            // on a closing activity is caught and only logged. The dialog is shown
                            // before setData, so the data is filled into a dialog already on
                            // screen.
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

    private String closeActivity;
    private CarLiveView mCameraRecordLayout2;
    private DoubleLiveInviteResultInfo mDoubleLiveInfo;

    /**
     * 获取双流状态接口
     */
    public void getDoubleLiveStatusRequest() {
        // startTime is taken before the request so the stored cost covers the whole round trip.
        // The header carries the cost stored by the previous call of this same command.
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
                // Results can arrive after the fragment is detached. With no activity the result
                // is dropped and no time cost is stored.
                if (getActivity() != null) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getActivity(), "getDoubleLiveStatus", startTime, endTime);
                    if (object != null) {
                        DoubleLiveStatusBean liveStatusBean = (DoubleLiveStatusBean) request.parser(object);
                        if (liveStatusBean == null) {
                            return;
                        }
                        if (liveStatusBean != null) {
                            // Stored for every answer, including unlisted values.
                            // onSubLiveViewClose reads it (1 picks the end-invitation title), and
                            // so does onSubLiveViewSwitch (switching needs 6).
                            inviteStatus = liveStatusBean.liveStatus;
                            // Statuses 1 and 2 poll again in 60,000 ms (1 * 60 * 1000). Removing
                            // any pending message 1 first keeps at most one poll queued. Statuses
                            // other than 1, 2, 3, 4 and 6 only update inviteStatus and post no new
                            // poll.
                            if (liveStatusBean.liveStatus == 1) {
                                doubleLiveHandler.removeMessages(1);
                                postDelayDoubleLiveMsg(1, 1 * 60 * 1000);
                            } else if (liveStatusBean.liveStatus == 2) {
                                doubleLiveHandler.removeMessages(1);
                                postDelayDoubleLiveMsg(1, 1 * 60 * 1000);
                            } else if (liveStatusBean.liveStatus == 6) {
                                // Status 6 stops polling and leaves both views as they are.
                                doubleLiveHandler.removeMessages(1);

                            } else if (liveStatusBean.liveStatus == 3) {
                                // Statuses 3 and 4 stop polling, drop the sub video, reset the
                                // small-window flag and invite again with the matching reason
                                // text.
                                doubleLiveHandler.removeMessages(1);
                                isPushStreamWindowSmall = false;
                                mLiveViewSub.destroyVideo();
                                mLiveViewSub.setVisibility(View.GONE);
                                reInvite(getActivity().getResources().getString(
                                        R.string.other_refused_yourinvitation));

                            } else if (liveStatusBean.liveStatus == 4) {
                                doubleLiveHandler.removeMessages(1);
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
     * delayTime is in milliseconds. This class posts what 1 for status polling and what 2 for a
     * screen switch, both on doubleLiveHandler, which must already be set.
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
        // Goes through doubleLiveHandler with no delay. The busy retry in handleVieoSwitch removes
        // and re-posts this same message 2.
        postDelayDoubleLiveMsg(2, 0);
    }

    private boolean isVideoSwitch;
    private boolean isPushStreamWindowSmall;

    /**
     * Swaps which of the two views is shown large. The finally block always clears isVideoSwitch,
     * so the flag only guards against re-entry while this body is still running. A re-entrant call
     * does no work and re-queues message 2 after 500 ms instead.
     */
    private void handleVieoSwitch() {
        try {
            if (!isVideoSwitch) {
                isVideoSwitch = true;
                // This is read before isPushStreamWindowSmall flips below. When the local push
                // window is small, streamId1 is sent as the new main screen; otherwise streamId2
                // is sent.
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
                // Flip only after the stream id and the visibilities have been worked out from the
                // old state.
                isPushStreamWindowSmall = !isPushStreamWindowSmall;
                // Only the master reports the switch to the server. A guest changes its own layout
                // alone.
                if (isMaster()) {
                    final long startTime = System.currentTimeMillis();
                    Map<String, String> dataMap = new HashMap<String, String>();
                    // This sid is the current time in milliseconds, not the sid field.
                    dataMap.put("sid", System.currentTimeMillis() + "");
                    dataMap.put("programId", roomId + "");
                    dataMap.put("mainScreenStreamId", currentStreamId);
                    dataMap.put("timeCost", String.valueOf(SPManager.getTimeCost(getActivity()
                            .getApplicationContext(), "starUserListV")));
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
                                SPManager.setTimeCost(getActivity(), "", startTime, endTime);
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
                doubleLiveHandler.removeMessages(2);
                postDelayDoubleLiveMsg(2, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isVideoSwitch = false;
        }
    }

    @Override
    public void onSubLiveViewClose() {

        String title = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        title = getActivity().getResources().getString(R.string.finish_thislive_withhim);

        // The default title ends the joint live. A guest gets its own title, and a master with
        // inviteStatus 1 is asked to end the invitation.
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

    @Override
    public void onSubLiveViewSwitch() {
        // Switching is allowed only for the master, and only while inviteStatus is 6.
        if (isMaster()) {
            if (inviteStatus == 6) {
                switchVideo();
            }
        }
    }

    @Override
    public void onPushStreamStartSuccessEvent() {
        DebugLog.log("LePushStream", "onPushStreamStartSuccessEvent");

        // A guest answers the invitation with 2 once its stream is up. mDoubleLiveInfo must
        // already be set for a guest, or this call throws.
        if (!isMaster()) {
            DoubleLiveManager.getInstance().responseInvitation(2,  mDoubleLiveInfo.programId+"");
        }

        pushCode = "1";
        // runOnUiThread keeps the view calls on the main thread, whatever thread raises this
        // event.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(mPushUrl)) {
                    // The timer starts only on the first successful push (retrytime 0) and only
                    // when a push URL is set.
                    if (retrytime == 0) {
                        mLoverPersView.startChrono();
                    }
                }
                handler.sendEmptyMessageDelayed(200, 1000);
            }
        });


        // The success report always carries a duration of "0".
        reportLiveConnectLog("1", sid, mPushUrl, mIp, "0");

    }

    @Override
    public void onPushStreamStopSuccessEvent() {
    }

    private String errorMsg = "";
    private String runState = "";

    private boolean hasReceiveStopPushFault = false;
    private int retrytime;
    private boolean isUserCloseSub = false;

    @Override
    public void onLiveErrorEvent(Exception e, final int errorCode) {
        e.printStackTrace();
        DebugLog.log("LePushStream", "errorCode:" + errorCode);
        // runState keeps the last error code as text, for every code, including codes that are not
        // handled below.
        runState = errorCode + "";
        // On 304 the push is marked failed (pushCode "0", reason "800"). Loading is shown, and the
        // live is closed after 5,000 ms.
        if (errorCode == 304) {
            errorMsg = errorCode + "";
            pushCode = "0";
            codeReasonString = "800";
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(200, 1000);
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
                PreferenceUtil.putString("pushStreamError", errorCode + "", getActivity());
            }

            // Only the first 305 schedules the delayed close and the report. Later ones only store
            // the code again.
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

                // Unlike the success and 304 reports, this one carries the elapsed timer value.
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
            // These codes close at once with endStreamCause 1. A guest sees a toast unless it
            // closed the sub view itself, and that flag is cleared for the next error.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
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
            // Same close as the branch above, except endStreamCause is left unchanged.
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

    Handler doubleLiveHandler;
    LiveViewSub mLiveViewSub;

    private DoubleLiveTaskSuccessCallBack mSendSuccessInvite;
    private DoubleLiveTaskErrorCallBack mSendErrorInvite;
    private boolean immediateFinish;
    private boolean isDestroyed;
    private CustomProgressDialog mLoadingDialog;
    private int inviteStatus;
    private String pushCode;
}
