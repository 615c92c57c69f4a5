/*
 * Starts the inherited web page screen on a fixed password-recovery address, passing it under the
 * "url" extra key that the parent's onCreate reads.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 找回密码网页
 */
public class FindPasswordWebview extends WebViewActivity {

    private static final String FIND_PASSWORD_URL = "https://sso.letv.com/SdkAccount/findPwd";

    public static void lunch(Activity activity) {
        Intent intent = new Intent(activity, FindPasswordWebview.class);
        intent.putExtra("url", FIND_PASSWORD_URL);
        activity.startActivity(intent);
    }
}
