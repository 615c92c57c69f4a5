/*
 * Shows a server-provided number that a user texts to register, and opens the SMS app addressed to
 * it. On creation it fetches that number straight from the network with no cache and shows it in a
 * text view. The send button reads the number back from that view, the agreement link opens the
 * terms in a WebView when the server returns status 1, and back closes the screen.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.AgreementBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.MessageChannelBean;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.MessageChannelParser;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;

/**
 * @ClassName MessageRegisterActivity
 * @Description 短信注册界面
 */

public class MessageRegisterActivity extends Activity implements View.OnClickListener {

    private Button mSendSoonBtn;

    private TextView mPhoneNumber;

    private TextView mServiceAgreementText;

    private ImageView mBackBtn;

    /*
     * 跳转
     */
    public static void lunch(Activity mActivity) {
        // Request code 0, so results go to the launching activity's onActivityResult.
        Intent mIntent = new Intent(mActivity, MessageRegisterActivity.class);
        mActivity.startActivityForResult(mIntent, 0);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_regist_activity);
        initUI();

    }

    private void initUI() {
        mServiceAgreementText = (TextView) findViewById(R.id.click_service_agreement);
        mServiceAgreementText.setPaintFlags(mServiceAgreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mSendSoonBtn = (Button) findViewById(R.id.find_password_send_soon_btn);
        mPhoneNumber = (TextView) findViewById(R.id.find_password_message_number_tv);
        mBackBtn = (ImageView) findViewById(R.id.btn_back);

        mServiceAgreementText.setOnClickListener(this);
        mSendSoonBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        getPhoneNumber();
    }

    /**
     * NETWORK_ONLY with VolleyNoCache means each creation fetches the number afresh. On SUCCESS
     * the view shows result.getReg(); on network errors a toast appears; other states change
     * nothing.
     */
    private void getPhoneNumber() {
        new LetvRequest<MessageChannelBean>(MessageChannelBean.class).setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
            .setUrl(LoginSdkApi.getInstance().getMessageChannel()).setCache(new VolleyNoCache()).setParser(new MessageChannelParser())
            .setCallback(new SimpleResponse<MessageChannelBean>() {
                @Override
                public void onNetworkResponse(VolleyRequest<MessageChannelBean> request, MessageChannelBean result, DataHull dataHull,
                    VolleyResponse.NetworkResponseState state) {
                    LogInfo.log("ZSM", "getPhoneNumber onNetworkResponse == " + state);
                    switch (state) {
                        case SUCCESS:
                            mPhoneNumber.setText(result.getReg());
                            LogInfo.log("ZSM", "getPhoneNumber result == " + result.getReg());
                            break;
                        case NETWORK_ERROR:
                        case NETWORK_NOT_AVAILABLE:
                            UITools.showToast(MessageRegisterActivity.this, R.string.net_no);
                            break;
                        default:
                            break;
                    }
                }
            }).add();
    }

    @Override
    public void onClick(View v) {
        if (v == mServiceAgreementText) {
            if (!NetworkUtils.isNetworkAvailable()) {

                UITools.showToast(this, R.string.hot_play_error_net_null);
            } else {
                // A WebView opens only for a non-null response whose status is 1; anything else is
                // silently ignored.
                GetResponseTask.getGetResponseTaskInstance().getServiceAgreementAddress(new SimpleResponse<AgreementBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<AgreementBean> request, AgreementBean result, DataHull dataHull,
                        VolleyResponse.NetworkResponseState state) {

                        if (result != null) {
                            if (result.getStatus() == 1) {

                                LogInfo.log("YDD", "service agreement URL" + result.getUrl());
                                String aggreementUrl = result.getUrl();
                                WebViewActivity.lunch(MessageRegisterActivity.this, aggreementUrl);

                            }
                        }

                    }

                });

            }
        } else if (v == mBackBtn) {
            finish();
        }
        // A separate if, not part of the chain above; since each branch tests a different view,
        // only one can match.
        if (v == mSendSoonBtn) {

            // Uses whatever text is shown now, so before the fetch succeeds this is the layout's
            // initial text.
            Uri smsToUri = Uri.parse("smsto:" + mPhoneNumber.getText().toString().trim());
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            // Devices with no app for smsto only get a log line; the user sees no message.
            try {
                startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                LogInfo.log("ZSM", "no activity for smsto intent");
            }
        }
    }
}
