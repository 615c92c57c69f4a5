/*
 * Exposes static calls that send CMD requests and return results asynchronously through
 * INetworkCallback. Each call wraps one CmdBody (a command name plus a string data map) in a
 * single-element list, adds a CmdHeader carrying the last recorded duration for that command, and
 * executes a request object with success and error listeners. Callbacks measure elapsed time from
 * a start stamp and store it per command, through PreferenceUtil or SPManager, so the next header
 * of that command reports it as timeCost. External login replaces the stored login info and starts
 * the push service. The user name and icon updates apply only when the given uid matches the
 * logged-in uid.
 */
package com.ixdeto.sdk.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.ProgramEndInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.BusinessException;
import com.ixdeto.sdk.ui.request.ExternalAppLoginRequest;
import com.ixdeto.sdk.ui.request.FixedProgramRequest;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.ixdeto.sdk.ui.request.LetvUpLogTask;
import com.ixdeto.sdk.ui.request.ProgramEndRequest;
import com.ixdeto.sdk.ui.request.UserIconRequest;
import com.ixdeto.sdk.ui.service.SocketPushService;
import com.ixdeto.sdk.ui.util.FeedCallBack;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Business调用管理类  对外提供的调用接口
 */
public class BusinessManager {

    /**
     * CMD节目结束接口
     */
    public static ProgramEndInfo getProgramEnd(final Context context, String programId,
                                               final INetworkCallback callback) {
        // Captured before the request so both listeners can store the elapsed time; a reply at
        // 1350 ms for a start of 1000 ms stores 350.
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("programId", programId);

        CmdBody body = new CmdBody();
        body.cmd = "programEnd";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        // Reads the duration stored by the previous programEnd call, or -1 if none was stored.
        CmdHeader cmdHeader = new CmdHeader(context, PreferenceUtil.getLong("programEnd", -1L, context));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        final ProgramEndRequest request = new ProgramEndRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object object) {
                DebugLog.log("UISDK","getProgramEnd onSuccess:" + object);
                if (object != null) {
                    // The duration is recorded only for a non-null response; a null response
                    // reports BusinessException 2001 and leaves the stored value unchanged.
                    PreferenceUtil.putLong("programEnd", System.currentTimeMillis() - startTime, context);
                    // The same request instance that sent the command parses its response.
                    ProgramEndInfo liveCloseInfo = (ProgramEndInfo) request.parser(object);
                    if (callback != null) {
                        callback.OnNetworkSuccessListener(liveCloseInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.OnNetworkErrorListener(new BusinessException(2001));
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException error) {
                DebugLog.log("UISDK","getProgramEnd onSuccess:" + error);
                // Failed calls also record their elapsed time, so the next header reports it.
                PreferenceUtil.putLong("programEnd", System.currentTimeMillis() - startTime, context);
                if (callback != null) {
                    callback.OnNetworkErrorListener(error);
                }
            }
        });

        // The result reaches the caller only through the callback; the return value is always
        // null.
        return null;
    }


    // 外部应用登录
    public static LoginUserInfo getExternalAppLogin(final Context context, String uid, String ssotk,
                                                    INetworkCallback callback) {
        // Passes a null userName, so the names parsed from the server response are kept.
        return getExternalAppLogin(context, uid, ssotk, null, callback);
    }

    public static LoginUserInfo getExternalAppLogin(final Context context, String uid, final String ssotk, final String userName,
                                                    final INetworkCallback callback) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("uid", uid);
        dataMap.put("ssotk", ssotk);

        CmdBody body = new CmdBody();
        body.cmd = "externalAppLogin";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(context, PreferenceUtil.getLong("externalAppLogin", -1L, context));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        final ExternalAppLoginRequest request = new ExternalAppLoginRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object object) {
                DebugLog.log("UISDK","getExternalAppLogin onSuccess:" + object);
                if (object != null) {
                    PreferenceUtil.putLong("externalAppLogin", System.currentTimeMillis() - startTime, context);
                    // The stored login is cleared before the response is checked, so a rejected
                    // login with E011 still leaves no user stored.
                    LoginUtil.clearLoginUserInfo(context);
                    LoginUserInfo loginUserInfo = (LoginUserInfo) request.parser(object);

                    // Error code E011 in the parsed body is reported as BusinessException 2000 and
                    // nothing is stored.
                    if ("E011".equals(loginUserInfo.getError())) {
                        if (callback != null) {
                            callback.OnNetworkErrorListener(new BusinessException(2000));
                        }
                    } else {
                        // The token the caller passed replaces whatever the response carried.
                        loginUserInfo.setSsoToken(ssotk);

                        // A null or empty userName keeps the parsed names; otherwise it overwrites
                        // both nickname and user name.
                        if (!TextUtils.isEmpty(userName)) {
                            loginUserInfo.setNickName(userName);
                            loginUserInfo.setUserName(userName);
                        }

                        // The login is saved before the push service starts and before the
                        // callback runs, so both can read it through LoginUtil.
                        LoginUtil.setLoginUserInfo(context, loginUserInfo);
                        context.startService(new Intent(context, SocketPushService.class));

                        if (callback != null) {
                            callback.OnNetworkSuccessListener(loginUserInfo);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.OnNetworkErrorListener(new BusinessException(2001));
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException error) {
                DebugLog.log("UISDK","getExternalAppLogin onError:" + error);
                PreferenceUtil.putLong("externalAppLogin", System.currentTimeMillis() - startTime, context);
                if (callback != null) {
                    callback.OnNetworkErrorListener(error);
                }
            }
        });
        // As with getProgramEnd, the login info is delivered only through the callback.
        return null;
    }

    /**
     * CMD获取单节目
     */
    public static void getProgramDetail(final Context context, String programId, final INetworkCallback callback) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("id", programId);

        final String command = "programDetail";
        CmdBody body = new CmdBody();
        body.cmd = command;
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        // This command keeps its duration in SPManager under the command name instead of
        // PreferenceUtil.
        CmdHeader cmdHeader = new CmdHeader(context, SPManager.getTimeCost(context, command));
        CmdData cmdData = new CmdData(commands, cmdHeader);
        final FixedProgramRequest requestLiveNow = new FixedProgramRequest();
        requestLiveNow.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(Object object) {
                DebugLog.log("UISDK","getProgramDetail onSuccess:" + object);
                // Precondition: context must be a FragmentActivity, or this cast throws; the check
                // skips all handling once the activity is destroyed.
                boolean isDestroyed = ((FragmentActivity) context).isDestroyed();
                DebugLog.log("UISDK","isDestroyed:" + isDestroyed);
                //页面已销毁则不再处理结果
                if (!isDestroyed) {
                    long endTime = System.currentTimeMillis();
                    // On success the duration is recorded only while the activity is alive; the
                    // error listener records it through PreferenceUtil under "programDetail"
                    // instead.
                    SPManager.setTimeCost(context, command, startTime, endTime);
                    // An empty-string response is treated the same as a null one.
                    if (object != null && !"".equals(object)) {
                        // Parsing uses a fresh FixedProgramRequest rather than the instance that
                        // sent the command.
                        FixedProgramInfo mInfos = (FixedProgramInfo) new FixedProgramRequest().parser(object);
                        if (mInfos == null) {
                            if (callback != null) {
                                callback.OnNetworkErrorListener(new HttpException("programDetail FixedProgramInfo is null,parser error"));
                            }
                        } else if (mInfos.getUser() != null) {
                            if (callback != null) {
                                callback.OnNetworkSuccessListener(mInfos);
                            }
                        } else {
                            if (callback != null) {
                                callback.OnNetworkErrorListener(new HttpException("programDetail FixedProgramInfo user is null"));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.OnNetworkErrorListener(new HttpException("programDetail Response is null"));
                        }
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(HttpException error) {
                DebugLog.log("UISDK","programDetail onError:" + error);
                PreferenceUtil.putLong("programDetail", System.currentTimeMillis() - startTime, context);
                if (callback != null) {
                    callback.OnNetworkErrorListener(error);
                }
            }
        });
    }

    /**
     * 更新用户名
     */
    public static void updateUserName(Context context, String uid, String userName) {
        // Does nothing when context is null or uid is empty.
        if (!TextUtils.isEmpty(uid) && context != null) {
            String loginUid = LoginUtil.getUid(context);
            // Only the logged-in user can be renamed, and the same value is stored as both user
            // name and nickname.
            if (loginUid.equals(uid)){
                LoginUtil.setUserName(context, userName);
                LoginUtil.setNickName(context, userName);
            }
        }
    }

    /**
     * 更新用户头像
     */
    public static boolean updateUserIcon(final Context context, String uid, File file, String fileName) {
        // true only means the upload task was started for the logged-in user; the outcome is shown
        // later through toasts.
        boolean flag = false;
        if (context != null && !TextUtils.isEmpty(uid) && file != null && !TextUtils.isEmpty(fileName)) {
            String loginUid = LoginUtil.getUid(context);
            if (loginUid.equals(uid)) {
                final LoginUserInfo info = LoginUtil.getLoginUserInfo(context);
                // Works in two stages: LetvUpLogTask uploads the file with the stored login info,
                // then its callback receives an image id and sends the updateUserIcon command.
                LetvUpLogTask task = new LetvUpLogTask(file, fileName, new FeedCallBack() {

                    @Override
                    public void response(String icon) {
                        if (icon == null) {
                            ToastUtil.showMessage(context, "更新头像失败，返回值为null");
                        } else {
                            // The returned image id is appended to a fixed image URL prefix to
                            // form the key sent to the server.
                            String iconKey = "http://media.images.example/images.do?imageId=" + icon;

                            final long startTime = System.currentTimeMillis();
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // The current time in milliseconds, as a string, serves as the sid.
                            dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
                            dataMap.put("iconKey", iconKey);

                            CmdBody body = new CmdBody();
                            final String command = "updateUserIcon";
                            body.cmd = command;
                            body.data = dataMap;

                            List<CmdBody> commands = new ArrayList<CmdBody>();
                            commands.add(body);

                            // The start time is taken only after the upload finishes, so the
                            // stored duration covers just the CMD request.
                            CmdHeader cmdHeader = new CmdHeader(context, SPManager.getTimeCost(context, command));
                            CmdData cmdData = new CmdData(commands, cmdHeader);
                            UserIconRequest request = new UserIconRequest();
                            request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    long endTime = System.currentTimeMillis();
                                    // Both listeners record the duration through SPManager so the
                                    // next updateUserIcon header reports it.
                                    SPManager.setTimeCost(context, command, startTime, endTime);
                                    ToastUtil.showMessage(context, "用户头像上传成功");
                                }
                            }, new LetvCallback.OnLetvErrorListener() {
                                @Override
                                public void onError(HttpException error) {
                                    long endTime = System.currentTimeMillis();
                                    SPManager.setTimeCost(context, command, startTime, endTime);
                                    ToastUtil.showMessage(context, "更新头像失败");
                                    DebugLog.logErr("UISDK", "error message=" + error.getMessage());
                                    switch (error.getErrorCode()) {
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }, info);
                // The task runs asynchronously, so flag is set as soon as it starts, before any
                // upload result.
                task.execute();
                flag = true;
            }
        }
        return flag;
    }
}
