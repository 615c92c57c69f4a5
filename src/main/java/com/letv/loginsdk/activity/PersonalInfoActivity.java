/*
 * Shows a user's nickname for a uid. The caller starts the screen with the uid in an extra, and
 * onCreate shows the raw uid at once. It then sends a network-only, uncached request, and the
 * parsed UserBean replaces the text on the main thread. Any state other than SUCCESS leaves the
 * uid on screen and shows a network toast.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.UserBeanParser;
import com.letv.loginsdk.utils.UITools;

/**
 * 个人信息: 显示 uid 对应用户的昵称
 */
public class PersonalInfoActivity extends Activity {

    /**
     * Puts the uid under the "UID" key that onCreate reads, and starts for a result so the
     * caller's onActivityResult receives requestCode.
     */
    public static void lunch(Activity activity, String uid, String tk, int requestCode) {
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        intent.putExtra("UID", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView infoText = new TextView(this);
        setContentView(infoText);
        final String uid = getIntent().getStringExtra("UID");
        // The uid is shown first so the screen is not blank while the request runs or after it
        // fails.
        infoText.setText(uid);
        new LetvRequest<UserBean>(UserBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getUserByUidUrl(uid))
                .setParser(new UserBeanParser()).setCallback(new SimpleResponse<UserBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                        // Only SUCCESS guarantees a non-null result, because every other state
                        // VolleyRequest delivers carries null, so result is dereferenced only in
                        // this branch.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            infoText.setText(result.getNickname() + " (" + uid + ")");
                        } else {
                            UITools.showToast(PersonalInfoActivity.this, R.string.net_no);
                        }
                    }
                }).add();
    }
}
