/*
 * Lets the user type a six-character SMS code for a phone number, then signs them in, or registers
 * and then signs in, with that code. A caller starts it through one of the lunch methods, and
 * initView reads those extras. initView also starts a 60-second countdown that runs on mHandler
 * and keeps the resend link disabled until it ends. When the typed text reaches six characters,
 * afterTextChanged sends either the short-message login request or the register request, which is
 * followed by doLoginTask. On success the account is saved, a UserBean is returned with result
 * code 250, and the activity finishes.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.UserBeanParser;
import com.letv.loginsdk.utils.ConductAccountInfo;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.PromptDialog;
import com.letv.loginsdk.view.VerificationCodeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码
 */
public class MessageAuthCodeActivity extends Activity implements
        TextWatcher, View.OnClickListener {
    private ImageView mBackImageView;
    private TextView mGetAuthCodeAgain;
    private TextView mPhoneNumberText;
    private TextView mCountdownTextView;
    private EditText mEditText;
    /** 登录成功后是否打开个人信息页 */
    private boolean showPersonInfoFlag = LetvLoginSdkManager.showFlag;
    /** 是否有设置密码的步骤 */
    private boolean mHasPasswordStepFlag;

    /**
     * The six character cells and the six underline views under them, in on-screen order from
     * text1..text6 and t1..t6. afterTextChanged indexes both lists from 0 to 5, so each must hold
     * exactly six views once initView has run.
     */
    private List<TextView> mTextTops = new ArrayList<TextView>();
    private List<TextView> mTextBottoms = new ArrayList<TextView>();

    /**
     * The handler's countdown message code; the literal 2 is the other code it handles, which
     * moves the cursor to the end.
     */
    private final int BACK_TIME = 1;
    /**
     * Seconds left in the countdown. Each tick lowers it by one; it is set back to 60 when it
     * reaches zero and after a successful resend.
     */
    private int time = 60;
    private String mPhoneNumber;
    private String mPassword;
    /**
     * Nothing in this class changes it, so initView always starts the countdown.
     */
    private boolean isFirstFlag = true;
    /** 验证码, 用户输入 */
    private String mVerificationCode;
    /** 接口返回的认证标识符 */
    private String mVerCookeid;
    /** 是否需要显示验证码确认不正确提示信息 */
    private boolean mShowVerficationToast = false;

    /**
     *  @param hasPasswordStep 是否需要有设置密码的步骤
     *  @param phoneNumeber 手机号码
     *  @param verificationCode 验证码
     *  @param verCookeid cookeid
     */
    public static void lunch(Activity mAtivity, boolean hasPasswordStep, String phoneNumeber, String verificationCode, String verCookeid) {
        // Omits the PASSWORD extra; initView reads PASSWORD only when HASPASSWORD is true. The
        // keys must match those read in initView, and the caller receives the result under request
        // code 0.
        Intent mIntent = new Intent(mAtivity, MessageAuthCodeActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("HASPASSWORD", hasPasswordStep);
        mBundle.putString("PHONE", phoneNumeber);
        mBundle.putString("VERFICATION", verificationCode);
        mBundle.putString("COOKEID", verCookeid);
        mIntent.putExtras(mBundle);
        mAtivity.startActivityForResult(mIntent, 0);
    }

    /**
     *  @param hasPasswordStep 是否需要有设置密码的步骤
     *  @param phoneNumeber 手机号码
     *  @param password 密码
     *  @param verificationCode 验证码
     *  @param verCookeid cookeid
     */
    public static void lunch(Activity mAtivity, boolean hasPasswordStep, String phoneNumeber, String password, String verificationCode,
            String verCookeid) {
        // Same as the other lunch, plus the PASSWORD extra that doRegisterTask and doLoginTask
        // later send.
        Intent mIntent = new Intent(mAtivity, MessageAuthCodeActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("HASPASSWORD", hasPasswordStep);
        mBundle.putString("PHONE", phoneNumeber);
        mBundle.putString("PASSWORD", password);
        mBundle.putString("VERFICATION", verificationCode);
        mBundle.putString("COOKEID", verCookeid);
        mIntent.putExtras(mBundle);
        mAtivity.startActivityForResult(mIntent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only "en-us" selects the English layout. Both layouts must define every view id that
        // initView looks up.
        if("en-us".equals(LetvLoginSdkManager.LANGUAGE)){
            setContentView(R.layout.message_login_authcode_en_activity);
        }else{
            setContentView(R.layout.message_login_authcode_activity);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and cursor messages so that none of them updates views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        // Requires a start through lunch, because the code dereferences the extras Bundle without
        // a null check.
        Bundle mBundle = getIntent().getExtras();
        mHasPasswordStepFlag = mBundle.getBoolean("HASPASSWORD");
        if (mHasPasswordStepFlag) {
            mPassword = mBundle.getString("PASSWORD");
        }

        mVerCookeid = mBundle.getString("COOKEID");
        mVerificationCode = mBundle.getString("VERFICATION");

        mCountdownTextView = (TextView) findViewById(R.id.countdown_text);
        // Shows 60 before the first tick. The first tick, 1 s later, also shows 60 (time is still
        // 60) and then lowers time to 59. So 60 stays on screen for about 2 s, and the last number
        // shown is 1.
        mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one) + getResources().getString(R.string.countdown_get_again_text_middle)
                + "60" + getResources().getString(R.string.countdown_get_again_text_two));
        mGetAuthCodeAgain = (TextView) findViewById(R.id.get_authcode_text_again);
        mBackImageView = (ImageView) findViewById(R.id.imageView_Back);

        mGetAuthCodeAgain.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);

        // The link stays disabled until the handler's countdown reaches zero.
        mGetAuthCodeAgain.setEnabled(false);

        if (isFirstFlag) {
            mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000);
        }

        mEditText = (EditText) findViewById(R.id.edittext);

        mEditText.addTextChangedListener(this);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // After a touch, posts message 2 with a 200 ms delay so the cursor moves to the end once
        // the touch has placed it. Returning false lets the EditText still handle the touch
        // normally.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.sendEmptyMessageDelayed(2, 200);
                return false;
            }
        });

        // Opens the soft keyboard for mEditText 500 ms after initView runs. The Timer is a
        // one-shot and is not kept.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 500);

        mPhoneNumberText = (TextView) findViewById(R.id.send_message_phone_text);
        mPhoneNumber = mBundle.getString("PHONE");
        // Keeps the first three characters and everything from index 7 on, so 13812345678 shows as
        // 138****5678. A number shorter than 7 characters makes substring throw.
        mPhoneNumberText.setText(mPhoneNumber.substring(0, 3) + "****" + mPhoneNumber.substring(7));
        mTextTops.add((TextView) findViewById(R.id.text1));
        mTextTops.add((TextView) findViewById(R.id.text2));
        mTextTops.add((TextView) findViewById(R.id.text3));
        mTextTops.add((TextView) findViewById(R.id.text4));
        mTextTops.add((TextView) findViewById(R.id.text5));
        mTextTops.add((TextView) findViewById(R.id.text6));

        mTextBottoms.add((TextView) findViewById(R.id.t1));
        mTextBottoms.add((TextView) findViewById(R.id.t2));
        mTextBottoms.add((TextView) findViewById(R.id.t3));
        mTextBottoms.add((TextView) findViewById(R.id.t4));
        mTextBottoms.add((TextView) findViewById(R.id.t5));
        mTextBottoms.add((TextView) findViewById(R.id.t6));
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BACK_TIME) {
                // While time > 0, each tick shows the remaining seconds, keeps the link grey and
                // disabled, queues the next tick and decrements. The tick that finds time == 0
                // ends the countdown instead.
                if (time > 0) {
                    mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one) + getResources().getString(R.string.countdown_get_again_text_middle)
                            + time + getResources().getString(R.string.countdown_get_again_text_two));
                    mGetAuthCodeAgain.setTextColor(getResources().getColor(R.color.letv_color_a0a0a0));
                    mGetAuthCodeAgain.setEnabled(false);
                    mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000);
                    time--;
                } else {
                    // Also drops any extra tick already queued, such as one added by a resend
                    // during a running countdown.
                    mHandler.removeMessages(BACK_TIME);
                    mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one));
                    time = 60;

                    // Switches the link back to its pressed/normal selector colours and enables
                    // it, so getAuthCodeClick can be reached again.
                    ColorStateList mColorStateList = getResources().getColorStateList(R.drawable.blue_clicked_text_selecter);
                    mGetAuthCodeAgain.setTextColor(mColorStateList);
                    mGetAuthCodeAgain.setEnabled(true);
                }
            } else if(msg.what == 2) {
                Editable etext = mEditText.getText();
                Selection.setSelection(etext, etext.length());
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable mEditable) {
        // Submits when the length is exactly 6, and again each time an edit brings it back to 6.
        // Clearing the text (for error 1022) lands here with length 0 and empties all cells. Above
        // 6, only the first six characters are drawn and nothing is sent.
        int len = mEditable.length();
        if (len == 6) {
            if (mHasPasswordStepFlag) {
                doRegisterTask();
            } else {
                // isMessageLogin is true when no picture verification code came with the intent.
                // The request then sends null for both that code and the cookie id.
                getMobileShortRegAndLoginTask(TextUtils.isEmpty(mVerificationCode));
            }
        }
        // Fills cell i with the i-th typed character and highlights its underline; the remaining
        // cells are cleared and greyed.
        for (int i = 0; i < 6; i++) {
            if (i < len) {
                mTextTops.get(i).setText(mEditable.charAt(i) + "");
                mTextBottoms.get(i).setBackgroundColor(getResources().getColor(R.color.login_color_0f93de));
            } else {
                mTextTops.get(i).setText("");
                mTextBottoms.get(i).setBackgroundColor(getResources().getColor(R.color.letv_color_a0a0a0));
            }
        }
    }

    /**
     *  验证手机验证码
     */
    private void getMobileShortRegAndLoginTask(boolean isMessageLogin) {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
        } else {
            new LetvRequest<UserBean>(UserBean.class)
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                    .setUrl(LoginSdkApi.getInstance().getShortRegAndLoginBaseUrl())
                    .addPostParams(LoginSdkApi.getInstance().getShortRegAndLoginParameter((isMessageLogin ? null : mVerificationCode), (!isMessageLogin ? mVerCookeid : null), mPhoneNumber, mEditText.getText().toString().trim()))
                    .setParser(new UserBeanParser()).setCallback(new SimpleResponse<UserBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("ZSM","getMobileShortRegAndLoginTask onNetworkResponse == " + state);
                            LogInfo.log("ZSM","getMobileShortRegAndLoginTask hull == " + hull.message);
                            switch (state) {
                            case SUCCESS:
                                // Status 0 takes the failure path and always toasts the server
                                // message. For 1003 it also opens the frozen-account dialog, and
                                // for 1022 it also clears the input, which resets the cells
                                // through afterTextChanged.
                                if (result.getStatus() == 0) {
                                    if(result.getErrorCode() == 1003){
                                        accountFreeze();
                                    }
                                    if(result.getErrorCode() == 1022){
                                        mEditText.setText("");
                                    }
                                    UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                } else {
                                    // On success the uid and SSO token are saved under the phone
                                    // number, and the UserBean goes back to the caller with result
                                    // code 250.
                                    UITools.showToast(MessageAuthCodeActivity.this, R.string.login_success, LetvLoginSdkManager.loginShowControl);
                                    String accountName = mPhoneNumber;
                                    ConductAccountInfo.getInstance().saveUserInfo(MessageAuthCodeActivity.this, accountName,
                                            result.getUid(), result.getSsoTK());
                                    Intent intent = new Intent();
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("userBean", result);
                                    intent.putExtras(mBundle);
                                    MessageAuthCodeActivity.this.setResult(250, intent);
                                    MessageAuthCodeActivity.this.finish();
                                }
                                break;
                            // Every failure state gets the same no-network toast; other states are
                            // ignored.
                            case PRE_FAIL:
                            case NETWORK_NOT_AVAILABLE:
                            case NETWORK_ERROR:
                            case RESULT_ERROR:
                            case RESULT_NOT_UPDATE:
                                UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
                                break;
                            default:
                                break;
                            }
                        }
                    }).add();
        }
    }

    /** 用户被冻结时,接受到错误码1003,弹出框提示 */
    private void accountFreeze(){
        // PromptDialog reads the title, content and YES entries from this map. Confirming opens
        // FindPasswordWebview, and cancelling does nothing.
        Map<String,String> textMap = new HashMap<String, String>();
        textMap.put("title", getResources().getString(R.string.account_freeze_prompt_dialog_title));
        textMap.put("content", getResources().getString(R.string.account_freeze_prompt_dialog_content));
        textMap.put("YES", getResources().getString(R.string.account_freeze_prompt_dialog_Yesbutton));
        PromptDialog mDialog = new PromptDialog(this, true, textMap, new PromptDialog.PromptDialogCallback() {
            @Override
            public void onclick() {
                FindPasswordWebview.lunch(MessageAuthCodeActivity.this);
            }
        }, new PromptDialog.PromptDialogCancelCallback() {
            @Override
            public void onclick() {
            }
        });
        mDialog.show();
    }

    /**
     * Registers the phone number with the password from the intent and the typed code. A non-zero
     * status then chains into doLoginTask with the same phone number and password.
     */
    private void doRegisterTask(){
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
        } else {
            new LetvRequest<UserBean>(UserBean.class)
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                    .setUrl(LoginSdkApi.getInstance().getRegisterBaseUrl())
                    .addPostParams(LoginSdkApi.getInstance().getRegisterParameter("1.0", mPhoneNumber, mPassword,mEditText.getText().toString().trim()))
                    .setParser(new UserBeanParser()).setCallback(new SimpleResponse<UserBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("ZSM","doRegisterTask onNetworkResponse == " + state);
                            LogInfo.log("ZSM","doRegisterTask hull == " + hull.message);
                            switch (state) {
                            case SUCCESS:
                                if (result != null) {
                                    if (result.getStatus() == 0) {
                                        // As in the login path, 1022 empties the input and the
                                        // server message is shown. A null result shows nothing.
                                        if(result.getErrorCode() == 1022){
                                            mEditText.setText("");
                                        }
                                        UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                    } else {
                                        UITools.showToast(MessageAuthCodeActivity.this, R.string.register_success_to_login);
                                        // A successful registration only leads to a result if this
                                        // login also succeeds; registration alone never finishes
                                        // the activity.
                                        doLoginTask(mPhoneNumber, mPassword);
                                    }
                                }
                                break;
                            case PRE_FAIL:
                            case NETWORK_NOT_AVAILABLE:
                            case NETWORK_ERROR:
                            case RESULT_ERROR:
                            case RESULT_NOT_UPDATE:
                                UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
                                break;
                            default:
                                break;
                            }
                        }

                    }).add();
        }
    }

    /**
     * Logs in with the phone number and password. Any state other than SUCCESS is ignored, so the
     * user sees nothing in that case.
     */
    private void doLoginTask(final String userName, final String password) {
        GetResponseTask.getGetResponseTaskInstance().getLoginTask(LetvUtils.getGSMInfo(this), userName, password, "", "", "1.0", new SimpleResponse<UserBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                LogInfo.log("ZSM doLoginTask == " + state);
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (result != null) {
                        // With status 0, a non-empty message is shown as a toast, except for 1003,
                        // which opens the frozen-account dialog instead. An empty message shows
                        // nothing.
                        if (result.getStatus() == 0) {
                            if (!TextUtils.isEmpty(result.getMessage())) {
                                if(result.getErrorCode() == 1003){
                                    accountFreeze();
                                }else{
                                    UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                }
                            }
                        } else {
                            UITools.showToast(MessageAuthCodeActivity.this, R.string.login_success, LetvLoginSdkManager.logistShowControl);
                            String accountName = mPhoneNumber;
                            ConductAccountInfo.getInstance().saveUserInfo(MessageAuthCodeActivity.this, accountName,
                                    result.getUid(), result.getSsoTK());
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("userBean", result);
                            intent.putExtras(mBundle);
                            // The result is set before PersonalInfoActivity starts under request
                            // code 88. This activity then finishes, so its caller still receives
                            // code 250 and the UserBean.
                            MessageAuthCodeActivity.this.setResult(250, intent);
                            if(showPersonInfoFlag){
                                PersonalInfoActivity.lunch(MessageAuthCodeActivity.this, result.getUid(), result.getSsoTK(), 88);
                            }
                            MessageAuthCodeActivity.this.finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View mView) {
        // Two separate checks are used; each view matches at most one of them.
        if (mView == mBackImageView) {
            finish();
        }
        if (mView == mGetAuthCodeAgain) {
            getAuthCodeClick();
        }
    }

    /** 获取验证码（再次获取)接口 */
    private void getAuthCodeClick() {
        // Asks the server to send a new SMS code, passing the current picture code and cookie id.
        // These may have been replaced by the verification dialog below.
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
        } else {
            GetResponseTask.getGetResponseTaskInstance().getClientSendCodeTask(mPhoneNumber, mVerificationCode, mVerCookeid, "shortloginreg", new SimpleResponse<ClientSendCodeBean>() {

                @Override
                public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                    LogInfo.log("ZSM getAuthCodeClick ==  " + state);
                    if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                        if (result != null) {
                            // Here the status is the string "1", unlike the int status of
                            // UserBean. On success the countdown restarts from 60. The link stays
                            // enabled until the first tick, 1 s later, greys it out again.
                            if ("1".equals(result.getStatus())) {
                                UITools.showToast(MessageAuthCodeActivity.this, R.string.message_send_success);
                                time = 60;
                                mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000);
                            } else {
                                // For 1037 or 1048 a picture-code dialog opens. Its callback
                                // stores the new code and cookie and retries this method. The flag
                                // is set after the retry is queued but before its response
                                // arrives. If the retry also returns 1037 or 1048, the server
                                // message is therefore toasted and a fresh dialog shown.
                                if (result.getErrorCode() == 1037 || result.getErrorCode()==1048) {
                                    final VerificationCodeDialog verificationDialog = new VerificationCodeDialog(MessageAuthCodeActivity.this, new VerificationCodeDialog.VerificationCodeDialogCallback() {
                                        @Override
                                        public void onclick(String verificationCode, String verCookeid) {
                                            mVerificationCode = verificationCode;
                                            mVerCookeid = verCookeid;
                                            getAuthCodeClick();
                                            mShowVerficationToast = true;
                                        }
                                    });
                                    verificationDialog.show();

                                    if(mShowVerficationToast){
                                        mShowVerficationToast = false;
                                        UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                    }
                                } else {
                                    // Any other error clears the pending-toast flag and shows the
                                    // server message at once.
                                    mShowVerficationToast = false;
                                    UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
