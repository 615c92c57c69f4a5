/*
 * Process-wide singleton that ends the login screen once login succeeds. A caller first registers
 * the screen with initContext and may set a listener; callBack then sets the screen's result,
 * notifies the listener and closes the screen. releaseActivity drops the screen reference.
 */
package com.letv.loginsdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.utils.LogInfo;

/**
 * 登录成功回调UI
 */
public class LoginSuccess {
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object
	 * to another thread.
	 */
	private static volatile LoginSuccess mLoginSuccess = null;
	
	private Activity mActivity;
	
	private LoginSuccessCallBack mLoginSuccessCallBack;
	
	private LoginSuccess(){}
	
	public static LoginSuccess getInstance() {
		if (mLoginSuccess == null) {
			synchronized (LoginSuccess.class) {
				if (mLoginSuccess == null) {
					mLoginSuccess = new LoginSuccess();
				}
			}
		}
		return mLoginSuccess;
	}
	
	public void initContext(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	public void callBack(UserBean userBean){
		
		LogInfo.log("ZSM callBack userBean =="+userBean);
		
		// With no registered screen the whole call is skipped, so the listener is not told of the
		// success either.
		if(mActivity != null){
			Intent intent=new Intent();
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("userBean", userBean);
			intent.putExtras(mBundle);
			// The result must be set before finish so it reaches the launching screen with result
			// code 250 and the user under the "userBean" key.
			mActivity.setResult(250,intent);
			
			LoginSuccessCallBack callBack = LoginSuccess.getInstance().getmLoginSuccessCallBack();
			if (null != callBack) {
				callBack.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, userBean);
			}
			
			mActivity.finish();
		}
	}
	
	/**
	 * Clears the held screen so the singleton does not keep a finished screen alive; later
	 * callBack calls then do nothing.
	 */
	public void releaseActivity() {
		mActivity = null;
	}

	public LoginSuccessCallBack getmLoginSuccessCallBack() {
		return mLoginSuccessCallBack;
	}

	public void setmLoginSuccessCallBack(
			LoginSuccessCallBack mLoginSuccessCallBack) {
		this.mLoginSuccessCallBack = mLoginSuccessCallBack;
	}
	
}
