/*
 * Runs the login SDK's login and keeps its result in SpUtils storage. login registers a LoginFlow
 * both as the SDK's success callback and as an application lifecycle listener. On success the flow
 * stores uid, token, nickname and picture, then calls onSuccess; when the SDK's message login
 * screen is finally destroyed without a success, it calls onFailer. The mFinished flag makes the
 * two outcomes exclusive, so the caller hears only once. The getters read the stored values, and
 * isLogin needs both uid and token.
 */
package com.selviria.leautocamera.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccessCallBack;

/**
 * 应用的登录入口: 打开登录SDK的短信登录页, 保存登录结果
 */
public class LoginManager {

    private static final String KEY_UID = "uid";
    private static final String KEY_SSO_TK = "ssoTk";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_HEAD_PIC_URL = "headPicUrl";

    public interface LoginCallBack {
        void onSuccess(UserBean userBean);

        void onFailer();
    }

    /**
     * 打开登录页. 登录成功回调 onSuccess; 登录页关闭而没有登录时回调 onFailer
     */
    public static void login(Activity activity, LoginCallBack callBack) {
        LoginFlow flow = new LoginFlow(activity.getApplication(), callBack);
        // Registered before the SDK starts, so the destruction of its login screen is seen.
        activity.getApplication().registerActivityLifecycleCallbacks(flow);
        LetvLoginSdkManager.login(activity, flow);
    }

    public static boolean isLogin(Context context) {
        // TextUtils.isEmpty treats null and empty alike, so a missing uid or token means logged
        // out.
        return !TextUtils.isEmpty(getUid(context)) && !TextUtils.isEmpty(getSsoTk(context));
    }

    public static String getUid(Context context) {
        return SpUtils.getInstance(context).getStringValue(KEY_UID);
    }

    public static String getSsoTk(Context context) {
        return SpUtils.getInstance(context).getStringValue(KEY_SSO_TK);
    }

    public static String getNicename(Context context) {
        return SpUtils.getInstance(context).getStringValue(KEY_NICKNAME);
    }

    public static String getHeadPicUrl(Context context) {
        return SpUtils.getInstance(context).getStringValue(KEY_HEAD_PIC_URL);
    }

    private static class LoginFlow implements LoginSuccessCallBack, Application.ActivityLifecycleCallbacks {
        private final Application mApplication;
        private final LoginCallBack mCallBack;
        /**
         * Set by whichever outcome comes first; the other outcome is then ignored.
         */
        private boolean mFinished;

        LoginFlow(Application application, LoginCallBack callBack) {
            mApplication = application;
            mCallBack = callBack;
        }

        @Override
        public void loginSuccessCallBack(LoginSuccessState state, UserBean userBean) {
            // A success that arrives after the failure was reported is dropped.
            if (mFinished) {
                return;
            }
            mFinished = true;
            SpUtils sp = SpUtils.getInstance(mApplication);
            sp.putStringValue(KEY_UID, userBean.getUid());
            sp.putStringValue(KEY_SSO_TK, userBean.getSsoTK());
            sp.putStringValue(KEY_NICKNAME, userBean.getNickname());
            sp.putStringValue(KEY_HEAD_PIC_URL, userBean.getPicture());
            mCallBack.onSuccess(userBean);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A configuration change such as rotation destroys and recreates the login screen, so
            // that destruction does not end the flow.
            if (activity instanceof MessageLoginActivity && !activity.isChangingConfigurations()) {
                // Unregistered only once the login screen is gone for good; after a success the
                // flow stays registered until that screen is destroyed.
                mApplication.unregisterActivityLifecycleCallbacks(this);
                if (!mFinished) {
                    mFinished = true;
                    mCallBack.onFailer();
                }
            }
        }

        /**
         * The other lifecycle events play no part in the flow.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
