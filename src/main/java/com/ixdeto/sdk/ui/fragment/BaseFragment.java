/*
 * Base fragment that ties several broadcast receivers to the host activity and tints the status
 * bar. The connectivity, broadcast-push, double-live and common receivers are registered in
 * onResume and unregistered in onPause, so they only fire while the fragment is resumed. The
 * close-activity receiver instead lives from onViewCreated to onDestroy and finishes the host
 * activity. Connectivity changes drive a no-network slide toast and the OnLine/OffLine hooks, and
 * double-live messages go to processPushSuccessMsg; subclasses override these. Every path calls
 * getActivity(), so each callback assumes the fragment is still attached.
 */
package com.ixdeto.sdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.receiver.LivePushReceiver;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.SystemBarTintManager;
import com.ixdeto.sdk.ui.view.SlideToastCallback;
import com.ixdeto.sdk.ui.view.NoWifiSlideToastHelper;
import com.letv.whatslive.PlayVideoActivity;

import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Action string for the common receiver; public so senders can build matching intents.
     */
    public static final String COMMON_RECEIVER_ACTION_BAIDU_PUSH = "baseactivity_baidupush_tongzhi";

    /**
     * Kept as fields and reused on every resume, which is why onResume checks hasAction before
     * adding actions.
     */
    private IntentFilter mDoublePushFilter = new IntentFilter();
    private IntentFilter mCommonFilter = new IntentFilter();

    /**
     * On CONNECTIVITY_ACTION, a null active network means offline: OffLine runs and the toast may
     * be shown. Any non-null network removes the toast and calls OnLine with that NetworkInfo.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    OffLine();
                    // The helper's static toastView is non-null while a toast is up, so repeated
                    // offline broadcasts do not stack toasts.
                    if (NoWifiSlideToastHelper.toastView == null) {

                        // The helper takes a callback, but nothing needs to happen on show or
                        // dismiss here.
                        SlideToastCallback callback = new SlideToastCallback() {

                            @Override
                            public void onShow() {}

                            @Override
                            public void onDismiss() {}
                        };
                        NoWifiSlideToastHelper.getToastHelper(
                                getActivity(),
                                getActivity().getString(R.string.networkerror), callback)
                                .show();
                    }
                } else {
                    // Any active network, whatever its type, clears the no-network toast.
                    NoWifiSlideToastHelper.removeView();
                    @SuppressWarnings("unused")
                    int type = info.getType();
                    OnLine(info);
                }
            }
        }
    };

    /**
     * Registered per resume like the others, but its dialog is cancelled only in onDestroy.
     */
    private LivePushReceiver pushReceiver = new LivePushReceiver();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy, so unlike the other receivers it still
        // works while the fragment is paused.
        IntentFilter intentFilter = new IntentFilter("com.letv.whatslive.closeactivity");
        getActivity().registerReceiver(closeActivityReceiver, intentFilter);
    }

    /**
     * On API 19+ the status bar is first made translucent so the tint view shows through; the red,
     * gray and black variants differ only in the color resource.
     */
    public void setStatusColorRed() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);
    }

    public void setStatusColorGray() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
    }

    public void setStatusColorBlack() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.black);
    }

    /**
     * Sets or clears just FLAG_TRANSLUCENT_STATUS: |= adds the bit, and &= ~bits removes it while
     * keeping every other window flag. Callers check SDK_INT >= 19 because the flag only exists
     * from API 19.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 子类可以实现的方法
     * 
     * @param info
     */
    public void OnLine(NetworkInfo info) {
        // Called by mNetReceiver with the active network each time one is reported; override to
        // react.
        String text = getString(R.string.net_state_on);
    }

    /**
     * 子类可以实现的方法
     */
    public void OffLine() {
        // Called before the no-network toast is considered, each time no active network is
        // reported.
        String text = getString(R.string.net_state_off);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh filter each resume; this registration is paired with the unregister in onPause.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetReceiver, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.letv.whatslive.action.broadcastpush");
        getActivity().registerReceiver(pushReceiver, filter2);

        // Without these checks the shared filter would gain duplicate actions on every resume.
        if (!mDoublePushFilter.hasAction("SocketPushServer.DoublePush")) {
            mDoublePushFilter.addAction("SocketPushServer.DoublePush");
        }
        if (!mDoublePushFilter.hasAction("SocketPushServer.DoublePush.Accept")) {
            mDoublePushFilter.addAction("SocketPushServer.DoublePush.Accept");
        }
        // Both double-live actions go to one receiver, which tells them apart by intent extras.
        getActivity().registerReceiver(mDoubleLivePushReceiver, mDoublePushFilter);

        if (!mCommonFilter.hasAction(COMMON_RECEIVER_ACTION_BAIDU_PUSH)) {
            mCommonFilter.addAction(COMMON_RECEIVER_ACTION_BAIDU_PUSH);
        }
        getActivity().registerReceiver(mCommonReceiver, mCommonFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Errors from removing the toast are swallowed so the unregister calls below still run;
        // unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these must stay paired with onResume.
        try {
            NoWifiSlideToastHelper.removeView();
        } catch (Exception e) {
        }
        getActivity().unregisterReceiver(mNetReceiver);
        getActivity().unregisterReceiver(pushReceiver);
        getActivity().unregisterReceiver(mDoubleLivePushReceiver);
        getActivity().unregisterReceiver(mCommonReceiver);
    }

    /**
     * Finishes the host activity, not just this fragment, on the close-activity action.
     */
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.letv.whatslive.closeactivity")) {
                BaseFragment.this.getActivity().finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(closeActivityReceiver);
        pushReceiver.cancelDialog();// 自杀的时候关闭对话框
    }

    /**
     * A doubleLiveMsg extra takes precedence and is passed to processPushSuccessMsg. Otherwise an
     * acceptInvite extra finishes the activity only when PlayVideoActivity is on top.
     */
    private BroadcastReceiver mDoubleLivePushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("MyPushMessageReceiver",
                    "LiveActivity.mDoubleLivePushReceiver");
            if (intent.hasExtra("doubleLiveMsg")) {
                String msg = intent.getStringExtra("doubleLiveMsg");
                processPushSuccessMsg(msg);
            } else if (intent.hasExtra("acceptInvite")) {
                if (isViewLiveActivity()) {
                    getActivity().finish();
                }
            }

        }
    };

    /**
     * Registered for COMMON_RECEIVER_ACTION_BAIDU_PUSH, but its onReceive is empty, so those
     * broadcasts are received and dropped.
     */
    private BroadcastReceiver mCommonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Looks only at the top task: false if its top activity belongs to another package, true only
     * when the class name equals PlayVideoActivity. get(0) expects getRunningTasks to return at
     * least one entry.
     */
    private boolean isViewLiveActivity() {
        ActivityManager activityManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        if (!cn.getPackageName().equals(getActivity().getPackageName())) {
            return false;
        }

        return cn.getClassName().equals(PlayVideoActivity.class.getName());
    }

    private void showPushDialogPre() {

    }

    // 子类重写
    public void processPushSuccessMsg(String pushMsg) {

    }

}
