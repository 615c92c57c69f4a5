/*
 * Handles a click by fetching one user's account from the server and showing it in a follow
 * dialog. onClick builds a single "userAccount" command carrying the uid and wraps it with a
 * CmdHeader into CmdData. It then runs that through UserInfoRequest. On success the reply is
 * parsed and either refills the dialog given to the constructor or, when that was null, fills a
 * newly opened FollowDialog. Both callbacks store the request's start and end times with SPManager
 * under "userAccount". Failures show a toast chosen by error code.
 */
package com.ixdeto.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.window.FollowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowDetailDialogListener implements View.OnClickListener {

    private int uid;

    private FollowDialog fDialog;

    private Activity activity;

    private final String TAG = "ShowDetailDialogListener";

    public ShowDetailDialogListener(Activity activity, int uid, FollowDialog dialog) {
        this.uid = uid;
        this.fDialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // startTime is taken before the request goes out so either callback can store the round
        // trip; a reply 350 ms after the click stores a start and end 350 ms apart.
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        // The int uid is sent as its decimal string, e.g. 42 becomes "42".
        dataMap.put("userId", uid + "");
        CmdBody body = new CmdBody();
        body.cmd = "userAccount";
        body.data = dataMap;
        final List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);
        // The header is given SPManager's stored time cost for "userAccount", the same key both
        // callbacks write to after each reply.
        CmdHeader cmdHeader = new CmdHeader(activity, SPManager.getTimeCost(activity, "userAccount"));
        CmdData cmdData = new CmdData(commands, cmdHeader);
        final UserInfoRequest request = new UserInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(final Object object) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "userAccount", startTime, endTime);
                // A null parse result is handled like a network failure: the connection toast is
                // shown and no dialog is touched.
                final UserInfo userInfo = (UserInfo) request.parser(object);
                if (userInfo == null) {
                    ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                    return;
                }
                // The dialog passed in is refilled in place so a second FollowDialog is not
                // stacked over it; a new one is created and shown only when none was supplied.
                if (fDialog != null) {
                    fDialog.setData(userInfo, String.valueOf(uid));
                } else {
                    FollowDialog followDialog = new FollowDialog(activity, userInfo, String.valueOf(uid));
                    followDialog.show();
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(final HttpException error) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "userAccount", startTime, endTime);
                DebugLog.logErr(TAG, error.getMessage());
                // Codes 1001, 1002 and 1004 to 1008 all show the connection-error toast, 1003
                // shows the nonetwork string, and any other code is only logged.
                switch (error.getErrorCode()) {
                    case 1001:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008: {
                        ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                        break;
                    }
                    case 1002: {
                        ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                        break;
                    }
                    case 1003: {
                        ToastUtil.showMessage(activity, R.string.nonetwork);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

}
