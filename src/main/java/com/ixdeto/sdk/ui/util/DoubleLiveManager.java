/*
 * Sends two double-live commands to the server and reports the results to one optional listener:
 * an answer to an invitation, and the end of a double live. Both requests build a map of string
 * values, put it in a single CmdBody, and wrap it with a CmdHeader into CmdData. Their success and
 * error callbacks record the elapsed time in SPManager under the command name before notifying the
 * listener. The single lazily created instance holds the Context and listener, and init must be
 * called before either request because both use the stored Context.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.DoubleLiveInviteResultRequest;
import com.ixdeto.sdk.ui.request.StopDoubleLiveRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：双直播管理器
 * 功能：1、响应双直播邀请
 *      2、结束双直播
 */

public class DoubleLiveManager {

    /**
     * Tag used when either request's error callback logs the exception message.
     */
    private final String TAG = "DoubleLiveManager";
    /**
     * Set only by init. It is read to build headers and to read or store time costs, so a request
     * sent before init passes a null Context to those calls.
     */
    private Context mContext;
    /**
     * Created by the first getInstance call and never cleared in this class.
     */
    private static DoubleLiveManager doubleLiveManager;
    /**
     * May stay null; every callback checks it first, so results are dropped when no listener is
     * set. Callbacks read the field when they fire, so replacing it also affects requests already
     * sent.
     */
    private OnDoubleLiveListener onDoubleLiveListener;

    /**
     * Private, so instances come only from getInstance.
     */
    private DoubleLiveManager(){}

    /**
     * 获取DoubleLiveManager对象
     * @return
     */
    public static final DoubleLiveManager getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (doubleLiveManager == null) {
            doubleLiveManager = new DoubleLiveManager();
        }
        return doubleLiveManager;
    }

    /**
     * 初始化DoubleLiveManager
     * @param context
     */
    public void init(Context context) {
        // Stores the Context both requests use; calling again replaces it.
        this.mContext = context;
    }

    /**
     * 设置监听器
     * @param onDoubleLiveListener
     */
    public void setOnDoubleLiveListener(OnDoubleLiveListener onDoubleLiveListener) {
        this.onDoubleLiveListener = onDoubleLiveListener;
    }

    /**
     * 响应双直播邀请
     * @param responseInvitationCode 是否接受或响应推流
     * @param programId 邀请时产生的订单id
     */
    public void responseInvitation(final int responseInvitationCode, String programId) {
        // Start of the timing window. The callbacks pair it with their own end time so SPManager
        // can store this request's cost under "doubleLiveInviteResponse".
        long startTime = System.currentTimeMillis();

        Map<String, String> dataMap = new HashMap<>();
        // Values travel as strings, e.g. a response code of 1 is sent as "1".
        dataMap.put("responseCode", String.valueOf(responseInvitationCode));
        dataMap.put("programId", programId);

        CmdBody body = new CmdBody();
        body.cmd = "doubleLiveInviteResponse";
        body.data = dataMap;
        List<CmdBody> commands = new ArrayList<>();
        commands.add(body);
        // The header carries the cost SPManager last recorded for this command, which is the
        // timing of an earlier request, not this one.
        CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "doubleLiveInviteResponse"));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        // Final so the success callback can use this same request object to parse the raw
        // response.
        final DoubleLiveInviteResultRequest request = new DoubleLiveInviteResultRequest(programId);
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object o) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "doubleLiveInviteResponse", startTime, endTime);

                // A null parse result is reported as error 1002 with "data parse error". Of the
                // parsed statuses, only STATUS_PUSHSTREAM_TIMEOUT notifies the listener; any other
                // status ends the callback without a call.
                DoubleLiveInviteResultInfo info = (DoubleLiveInviteResultInfo) request.parser(o);
                if (info == null) {
                    if (onDoubleLiveListener != null) {
                        onDoubleLiveListener.onRequestFailed(1002, "data parse error");
                    }
                }else {
                    if (info != null) {
                        switch (info.doubleLiveStatus) {
                            case InviteStatus.STATUS_PUSHSTREAM_TIMEOUT:
                                if (onDoubleLiveListener != null) {
                                    onDoubleLiveListener.onPushStreamTimeout();
                                }
                                break;
                        }
                    }
                }
            }

        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException e) {
                long endTime = System.currentTimeMillis();
                // Failed requests still record their elapsed time, so the next header carries that
                // value.
                SPManager.setTimeCost(mContext, "doubleLiveInviteResponse", startTime, endTime);
                com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, e.getMessage());
                if (onDoubleLiveListener != null) {
                    // The error code and message from the HttpException are passed on unchanged.
                    onDoubleLiveListener.onRequestFailed(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 结束双直播
     * @param programId 本次双直播请求中，api返回的订单号
     */
    public void finshInvitation(String programId, final int option) {
        // Ends the double live for programId. The option is sent as its decimal string;
        // InviteOption's constants describe the end modes, e.g. OPTION_DEPUTY_FINISH is sent as
        // "3".
        long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<>();
        // sid is the current time in milliseconds, so two calls in the same millisecond share it.
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        dataMap.put("programId", programId);
        dataMap.put("option", String.valueOf(option));
        // The stored cost for "stopDoubleLive" is sent twice, once in the data map and once in the
        // header. Both read the value recorded by an earlier stop request.
        dataMap.put("timeCost", String.valueOf(SPManager.getTimeCost(mContext, "stopDoubleLive")));

        CmdBody body = new CmdBody();
        body.cmd = "stopDoubleLive";
        body.data = dataMap;
        List<CmdBody> commands = new ArrayList<>();
        commands.add(body);
        CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "stopDoubleLive"));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        StopDoubleLiveRequest request = new StopDoubleLiveRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object o) {
                long endTime = System.currentTimeMillis();
                // Success always calls onDoubleLiveFinished and never looks at the response
                // object.
                SPManager.setTimeCost(mContext, "stopDoubleLive", startTime, endTime);

                if (onDoubleLiveListener != null) {
                    onDoubleLiveListener.onDoubleLiveFinished();
                }
            }

        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException e) {
                long endTime = System.currentTimeMillis();
                // As with the invitation response, errors also update the stored time cost before
                // the listener is told.
                SPManager.setTimeCost(mContext, "stopDoubleLive", startTime, endTime);
                com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, e.getMessage());
                if (onDoubleLiveListener != null) {
                    onDoubleLiveListener.onRequestFailed(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 双直播邀请动作
     * 接受邀请、拒绝邀请、开始推流
     */
    public interface InviteAction {
        /**
         * 拒绝双直播邀请
         */
        public static final int INVITE_REJECT = 0;

        /**
         * 接受双直播邀请
         */
        public static final int INVITE_ACCEPT = 1;

        /**
         * 开始直播
         */
        public static final int INVITE_START_PUSHSTREAM = 2;
    }

    /**
     * 一次双直播流程中的状态记录
     */
    public interface InviteStatus {

        /**
         * 邀请有效未应邀
         */
        public static final int STATUS_INVITE_WAIT = 1;

        /**
         * 接受邀请
         */
        public static final int STATUS_INVITE_ACCEPT = 2;

        /**
         * 拒绝邀请
         */
        public static final int STATUS_INVITE_REJECT = 3;

        /**
         * 双直播作废，邀请无响应
         */
        public static final int STATUS_INVITE_TIMEOUT = 4;

        /**
         * 推流超时
         */
        public static final int STATUS_PUSHSTREAM_TIMEOUT = 5;

        /**
         * 推流开始
         */
        public static final int STATUS_PUSHSTREAM_SUCCESS = 6;

        /**
         * 双直播顺利完成
         */
        public static final int STATUS_INVITE_FINISH = 7;
    }

    /**
     * 一次双直播流程中，可能的结束方式
     * 主动放弃双直播邀请、双直播邀请被拒绝，结束此次邀请、副屏推流结束，双屏直播结束
     */
    public interface InviteOption {

        /**
         * 主屏主动放弃，双直播邀请
         */
        public static final int OPTION_MASTER_FINISH_INVITE = 1;

        /**
         * 主屏主动放弃副屏的正在开启的直播
         */
        public static final int OPTION_MASTER_FINISH_DEPUTY = 2;

        /**
         * 副屏直播结束（退出、正常直播结束、推流异常退出）
         */
        public static final int OPTION_DEPUTY_FINISH = 3;

    }

    /**
     * 双直播请求结果回调
     */
    public interface OnDoubleLiveListener {
        /**
         * 推流超时
         */
        public void onPushStreamTimeout();

        /**
         * 结束双直播
         */
        public void onDoubleLiveFinished();

        /**
         * 请求错误时的方法应对
         * @param errCode    错误码
         * @param errMsg    错误信息
         */
        public void onRequestFailed(int errCode, String errMsg);
    }
}
