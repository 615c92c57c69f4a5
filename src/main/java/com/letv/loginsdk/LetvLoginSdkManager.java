/*
 * Holds public static settings and the login entry point, shared by the whole process. login
 * stores the application context, gives the callback to the LoginSuccess singleton, and then opens
 * MessageLoginActivity.
 */
package com.letv.loginsdk;

import android.app.Activity;
import android.content.Context;

import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;

/**
 * 登录SDK入口与配置
 */
public class LetvLoginSdkManager {

    /** 语言: zh-cn, zh-hk, en-us */
    public static String LANGUAGE = "zh-cn";
    /** 当前地区 */
    public static String CURRENTAREA = "CN";
    /** 平台名称 */
    public static String platName = "android";
    /** 应用的 Context */
    public static Context instance;
    /** 登录成功后是否打开个人信息页 */
    public static boolean showFlag = false;
    /** 短信登录成功时是否提示 */
    public static boolean loginShowControl = true;
    /** 注册后登录成功时是否提示 */
    public static boolean logistShowControl = true;

    public static Context getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // The application context is kept, not the activity, so this static field does not keep an
        // activity alive.
        instance = context.getApplicationContext();
    }

    /**
     * 打开短信登录页, 登录成功时回调 callBack
     */
    public static void login(Activity activity, LoginSuccessCallBack callBack) {
        // Makes getInstance non-null before the login screen opens, even if the app never called
        // init.
        init(activity);
        LoginSuccess.getInstance().setmLoginSuccessCallBack(callBack);
        MessageLoginActivity.lunch(activity, true, true);
    }
}
