/*
 * Stores, lists and removes login accounts in the Android AccountManager under one account type,
 * keeping the login name, user id and SSO token as user data. Access goes through a lazily created
 * singleton. saveUserInfo and getAccount must use the same type string, or saved accounts are not
 * found.
 */
package com.letv.loginsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;

/**
 * 处理账号信息的工具类
 */
public class ConductAccountInfo {
	
	private static volatile ConductAccountInfo mSaveAccountInfo = null;
	
	public static ConductAccountInfo getInstance() {
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built instance, and the second check inside the lock stops two threads from both
		// creating one.
		if (mSaveAccountInfo == null) {
			synchronized (ConductAccountInfo.class) {
				if (mSaveAccountInfo == null) 
					mSaveAccountInfo = new ConductAccountInfo();
			}
		}
		
		return mSaveAccountInfo;
	}
	
	private ConductAccountInfo() {
		
	}

	public void saveUserInfo(Context mContext, String loginname, String userid, String ssotoken){
		try {
			AccountManager mAccountManager = AccountManager.get(mContext);
			Account account = new Account(loginname, "com.letv.LoginSDKAccount");
			// addAccountExplicitly returns false when the account already exists. That result is
			// ignored, so the user data below is still written and overwrites earlier values,
			// including resetting Login_num to "1".
			mAccountManager.addAccountExplicitly(account, null, null);
			mAccountManager.setUserData(account, "LoginName", loginname);
			mAccountManager.setUserData(account, "UID", userid);
			mAccountManager.setUserData(account, "SsoToken", ssotoken);
			// 存储登录次数
			mAccountManager.setUserData(account, "Login_num", "1");
			
			LogInfo.log("ACC==", "Saveuserinfo成功插入");
			
		} catch (Exception e) {
			LogInfo.log("ACC  AccountManager", "saveUserInfo Exception : "+e.toString());
		}
		
	}
	
	/**
	 * 删除账号系统中与 ssotoken 匹配的账号数据
	 */
	public void deleteAccountData(Context mContext, String ssotoken){
		try {
			AccountManager mAccountManager = AccountManager.get(mContext);
			Account[] account = getAccount(mContext);
			
			if (account != null) {
				
				for(int i =0;i<account.length;i++){
					// A null ssotoken matches no account. Removal is asynchronous and the callback
					// ignores the outcome, so the caller gets no signal of success or failure.
					if(ssotoken != null && ssotoken.equals(mAccountManager.getUserData(account[i], "SsoToken"))){
						mAccountManager.removeAccount(account[i], new AccountManagerCallback<Boolean>() {

							@Override
							public void run(AccountManagerFuture<Boolean> future) {

							}
						}, null);
					}
				}
			}
		
		} catch (Exception e) {
			LogInfo.log("ACC  AccountManager", "deletedata Exception: "+e.toString());
		}
		
	}
	
	/**
	 * 获取账号系统中已存储的账号，没有则返回 null
	 */
	public Account[] getAccount(Context mContext){
		Account[] account = null;
		try {
			AccountManager mAccountManager = AccountManager.get(mContext);
			// Returns null both when no account of this type exists and on any exception, so
			// callers test for null rather than for an empty array.
			account = mAccountManager.getAccountsByType("com.letv.LoginSDKAccount");
			
			if (account.length == 0 || account == null) {
				account = null;
			}
		} catch (Exception e) {
			LogInfo.log("ACC  AccountManager", "getaccount Exception: "+e.toString());
			account = null;
		}
		return account;
	}
		
}
