/*
 * Callback contract that reports a login state together with the resulting user record.
 */
package com.letv.loginsdk.callback;

import com.letv.loginsdk.bean.UserBean;

/**
 * 登录结果回调
 */
public interface LoginSuccessCallBack {

    enum LoginSuccessState {
        LOGINSUCCESS
    }

    void loginSuccessCallBack(LoginSuccessState state, UserBean userBean);
}
