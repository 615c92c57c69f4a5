/*
 * Lets the user enter a phone number and request an SMS code for short login or registration, and
 * routes the results of the screens it opens. The static lunch methods set two static flags that
 * initUI later reads to decide whether the back and close buttons show. Tapping the send button
 * checks that the number is not empty, then asks the server to send a code. On success it opens
 * MessageAuthCodeActivity; on error 1037 or 1048 it shows an image-captcha dialog whose callback
 * stores the captcha and cookie and sends again. onActivityResult applies a chosen country code,
 * or passes a login success back to the caller.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.AgreementBean;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.ImageSDCardCacheHelper;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.VerificationCodeDialog;

/**
 * @ClassName MessageLoginActivity
 * @Description 短信登录界面
 */
public class MessageLoginActivity extends Activity implements View.OnClickListener {

    private TextView mPhoneNumberLine;

    private RelativeLayout mRegisterPhoneCodeRelativeLayout;

    private ImageView mRegisterPhoneCodeImageView;

    private ImageView mBackBtn;

    private ImageView mCloseBtn;

    private ImageView mImgTopIcon;

    private ClearEditText mMessageRegisterEt;

    private ImageView mImagePhoneNumber;

    private Button mShortRegisterBtn;

    private LinearLayout mServicePhoneLayout;

    private TextView mServicePhoneText;

    private TextView mServiceAgreementText;

    /**
     * Default dialing code. While it is "86" the number is sent with no prefix; any other code is
     * joined straight to the digits with no separator, so "852" and "91234567" become
     * "85291234567".
     */
    private String mSelectedCountryCode = "86";

    /**
     * Passed to the country picker and replaced by the IMAGEDATA extra when a country is chosen.
     */
    private String mCountryImageURL = "http://img.example/country/flag_default.png";

    /**
     * Captcha text and cookie id from VerificationCodeDialog. Both stay null until the dialog is
     * used, then go with every later code request and are forwarded to MessageAuthCodeActivity.
     */
    private String mVerificationCode;

    private String mVerCookeid;

    /**
     * Set true once the dialog callback has queued a resend. If that resend again asks for a
     * captcha, the server message is shown once and the flag is cleared, so the first captcha
     * request shows no toast.
     */
    private boolean mShowVerficationToast = false;

    /**
     * Static, so the value set by the latest lunch call holds for every instance until the next
     * call.
     */
    private static boolean mGoBackAndCloseIsShowFlag;

    private static boolean mIsFirstPage = false;

    /*
     * 跳转
     */
    public static void lunch(Activity mactivity, boolean isBackAndCloseShow) {
        // Request code 0. Whatever this screen sets with setResult reaches the caller's
        // onActivityResult.
        Intent mIntent = new Intent(mactivity, MessageLoginActivity.class);
        mactivity.startActivityForResult(mIntent, 0);
        // These flags are set after startActivityForResult, which works because the new activity's
        // onCreate runs later on the main thread, after lunch has returned.
        mGoBackAndCloseIsShowFlag = isBackAndCloseShow;
        // Reset here so an earlier first-page launch does not keep hiding both buttons.
        mIsFirstPage = false;
    }
    

    public static void lunch(Activity mactivity, boolean isBackAndCloseShow, boolean isFirstPage) {
        Intent mIntent = new Intent(mactivity, MessageLoginActivity.class);
        mactivity.startActivityForResult(mIntent, 0);
        mGoBackAndCloseIsShowFlag = isBackAndCloseShow;
        mIsFirstPage = isFirstPage;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_login_activity);
        initUI();

    }

    /**
     * @Description: 初始化UI
     */
    private void initUI() {
        mPhoneNumberLine = (TextView) findViewById(R.id.phone_number_line_tv);
        mRegisterPhoneCodeRelativeLayout = (RelativeLayout) findViewById(R.id.message_register_phone_code_relativelayout);
        mRegisterPhoneCodeImageView = (ImageView) findViewById(R.id.message_phone_code_imageview);
        mRegisterPhoneCodeImageView.setImageDrawable(getResources().getDrawable(R.drawable.china));

        mBackBtn = (ImageView) findViewById(R.id.imageView_MessageLoginActivity_Back);
        mCloseBtn = (ImageView) findViewById(R.id.imageView_MessageLoginActivity_Close);

        // On a first page neither button shows. Otherwise the flag chooses exactly one: true shows
        // close, false shows back.
        if (!mIsFirstPage) {
            if (mGoBackAndCloseIsShowFlag) {
                mBackBtn.setVisibility(View.GONE);
                mCloseBtn.setVisibility(View.VISIBLE);
            } else {
                mBackBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setVisibility(View.GONE);
            }
        } else {
            mBackBtn.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.GONE);
        }

        mImgTopIcon = (ImageView) findViewById(R.id.top_icon);
        // Any language other than these three keeps the icon set in the layout.
        if ("zh-cn".equals(LetvLoginSdkManager.LANGUAGE)) {
            mImgTopIcon.setImageResource(R.drawable.logo_cn);
        } else if ("zh-hk".equals(LetvLoginSdkManager.LANGUAGE)) {
            mImgTopIcon.setImageResource(R.drawable.logo_hk);
        } else if ("en-us".equals(LetvLoginSdkManager.LANGUAGE)) {
            mImgTopIcon.setImageResource(R.drawable.logo_en);
        }

        mMessageRegisterEt = (ClearEditText) findViewById(R.id.message_register_phone_number_et);
        mImagePhoneNumber = (ImageView) findViewById(R.id.phone_number_iamgeview);
        mShortRegisterBtn = (Button) findViewById(R.id.short_register_btn);
        mServicePhoneLayout = (LinearLayout) findViewById(R.id.service_phone_layout);
        // Only the CN area shows the service phone row; other areas keep the layout's default
        // visibility.
        if ("CN".equals(LetvLoginSdkManager.CURRENTAREA)) {
            mServicePhoneLayout.setVisibility(View.VISIBLE);
        }

        mServicePhoneText = (TextView) findViewById(R.id.service_phonenumber);
        mServicePhoneText.setPaintFlags(mServicePhoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mServiceAgreementText = (TextView) findViewById(R.id.click_service_agreement);
        mServiceAgreementText.setPaintFlags(mServiceAgreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mServiceAgreementText.setOnClickListener(this);
        mServicePhoneText.setOnClickListener(this);

        mRegisterPhoneCodeRelativeLayout.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mShortRegisterBtn.setOnClickListener(this);

        mMessageRegisterEt.addTextChangedListener(new LoginOnTextChangeListener());

        // The button starts disabled, and only LoginOnTextChangeListener turns it on, once the
        // field holds non-blank text.
        mShortRegisterBtn.setEnabled(false);
        mShortRegisterBtn.setBackgroundResource(R.drawable.btn_enable);
        // The GSM location is only logged; nothing else on this screen uses it.
        GSMInfo mGSMInfo = LetvUtils.getGSMInfo(MessageLoginActivity.this);
        if (mGSMInfo != null) {

            LogInfo.log("ZSM getAuthCodeClick == " + " " + mGSMInfo.latitude + "  " + mGSMInfo.longitude + "  " + mGSMInfo.lac + "  "
                    + mGSMInfo.cid);

        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The picker answers through onActivityResult with result
        // code 8192.
        if (v == mRegisterPhoneCodeRelativeLayout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                UITools.showToast(this, R.string.net_no);
            } else {
                ChooseCountryAreaActivity.lunch(this, mCountryImageURL);
            }
        } else if (v == mBackBtn || v == mCloseBtn) {
            finish();
        } else if (v == mShortRegisterBtn) {
            if (checkMobileAndAuth()) {
                getAuthCodeClick();
            }

        } else if (v == mServicePhoneText) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            intent.setData(Uri.parse("tel:" + "000 000 0000"));
            startActivity(intent);

        } else if (v == mServiceAgreementText) {
            if (!NetworkUtils.isNetworkAvailable()) {

                UITools.showToast(this, R.string.hot_play_error_net_null);
            } else {
                // A WebView opens only when the response is non-null and its status is 1. Any
                // other outcome shows nothing to the user.
                GetResponseTask.getGetResponseTaskInstance().getServiceAgreementAddress(new SimpleResponse<AgreementBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<AgreementBean> request, AgreementBean result, DataHull dataHull,
                        VolleyResponse.NetworkResponseState state) {

                        if (result != null) {
                            if (result.getStatus() == 1) {

                                LogInfo.log("YDD", "service agreement URL" + result.getUrl());
                                String aggreementUrl = result.getUrl();
                                WebViewActivity.lunch(MessageLoginActivity.this, aggreementUrl);
                            }
                        }

                    }

                });

            }

        }
    }

    /**
     * Only checks that the trimmed number is not empty; the format is not validated here. The red
     * underline it sets is reset by the text watcher as soon as text is typed.
     */
    private boolean checkMobileAndAuth() {
        boolean res = true;
        String phone = mMessageRegisterEt.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            UITools.showToast(this, R.string.input_phone_num);
            mMessageRegisterEt.requestFocus();
            mPhoneNumberLine.setBackgroundResource(android.R.color.holo_red_light);
            return false;
        }

        return res;
    }

    private void getAuthCodeClick() {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
        } else {
            // The same prefix rule as mSelectedCountryCode builds the number, and "shortloginreg"
            // is sent as the request purpose.
            GetResponseTask.getGetResponseTaskInstance().getClientSendCodeTask(
                (mSelectedCountryCode.equals("86") ? "" : mSelectedCountryCode) + mMessageRegisterEt.getText().toString().trim(),
                mVerificationCode, mVerCookeid, "shortloginreg", new SimpleResponse<ClientSendCodeBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, DataHull dataHull,
                        VolleyResponse.NetworkResponseState state) {
                        LogInfo.log("ZSM getAuthCodeClick == " + " " + state);
                        // Non-success states and null results are ignored without any message.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            if (result != null) {
                                if ("1".equals(result.getStatus())) {
                                    mShowVerficationToast = false;
                                    UITools.showToast(MessageLoginActivity.this, R.string.message_send_success);
                                    // false is passed as the first flag, together with the same
                                    // number, captcha and cookie that were sent, so the next
                                    // screen can repeat the request.
                                    MessageAuthCodeActivity.lunch(MessageLoginActivity.this, false, (mSelectedCountryCode
                                        .equals("86") ? "" : mSelectedCountryCode)
                                        + mMessageRegisterEt.getText().toString().trim(), mVerificationCode, mVerCookeid);

                                } else if ((result.getErrorCode() == 1037)
                                    || (result.getErrorCode() == 1048)) {

                                    // 需要图形验证码，输入后重新发送
                                    VerificationCodeDialog mVerificationCodeDialog = new VerificationCodeDialog(MessageLoginActivity.this,
                                        new VerificationCodeDialog.VerificationCodeDialogCallback() {
                                            // The new captcha replaces the old one, and the
                                            // request is sent again through this same method.
                                            @Override
                                            public void onclick(String verificationCodeStr, String verCookeid) {
                                                mVerificationCode = verificationCodeStr;
                                                mVerCookeid = verCookeid;
                                                getAuthCodeClick();
                                                mShowVerficationToast = true;

                                            }
                                        });
                                    mVerificationCodeDialog.show();

                                    // Runs only when this response answers a resend from the
                                    // dialog, so the user learns why a second captcha is needed.
                                    if (mShowVerficationToast) {
                                        mShowVerficationToast = false;
                                        UITools.showToast(MessageLoginActivity.this, result.getMessage());
                                    }

                                } else {
                                    mShowVerficationToast = false;
                                    UITools.showToast(MessageLoginActivity.this, result.getMessage());
                                }

                            }
                        }
                    }

                });
        }

    }

    /**
     * Enables the send button and switches its look and the phone icon whenever the trimmed text
     * goes between empty and non-empty.
     */
    class LoginOnTextChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            String phone = mMessageRegisterEt.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {

                mImagePhoneNumber.setImageDrawable(getResources().getDrawable(R.drawable.phone_input));
                // Restores the neutral underline colour over any red set by checkMobileAndAuth.
                mPhoneNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                mShortRegisterBtn.setEnabled(true);
                mShortRegisterBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
                mShortRegisterBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            } else {
                mImagePhoneNumber.setImageDrawable(getResources().getDrawable(R.drawable.phone));
                mShortRegisterBtn.setEnabled(false);
                mShortRegisterBtn.setBackgroundResource(R.drawable.btn_enable);
                mShortRegisterBtn.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));

            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8192: 国家区号选择返回
        if (resultCode == 8192) {
            // Country picker result: it takes the new dialing code and flag URL. The flag loads
            // asynchronously, and a null bitmap leaves the current image in place.
            Bundle mBundle = data.getExtras();
            mCountryImageURL = mBundle.getString("IMAGEDATA");
            mSelectedCountryCode = mBundle.getString("COUNTRYCODE");
            ImageSDCardCacheHelper.getInstance().loadImage(mCountryImageURL, new ImageSDCardCacheHelper.ImageDownloadCallBack() {

                @Override
                public void onImageDownload(Bitmap bitmap) {
                    if (bitmap != null) {
                        mRegisterPhoneCodeImageView.setImageBitmap(bitmap);
                    }

                }
            });
        }

        // 250: 登录成功
        if (resultCode == 250) {
            LogInfo.log("ZSM login success onActivityResult ======== ");
            // Login success: the registered callback, if any, gets the UserBean from the extras.
            // The same code and data are then passed to this screen's own caller before it closes.
            LoginSuccessCallBack mLoginSuccessCallBack = LoginSuccess.getInstance().getmLoginSuccessCallBack();
            if (mLoginSuccessCallBack != null) {
                mLoginSuccessCallBack.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean) data.getExtras().get("userBean"));

            }
            setResult(250, data);
            finish();

        }
    }
}
