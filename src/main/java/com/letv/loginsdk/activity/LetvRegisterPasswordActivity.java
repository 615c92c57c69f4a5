/*
 * Second step of phone registration: it takes the phone number and the back/close flag from the
 * intent extras, collects a password, gets an image captcha through VerificationCodeDialog, and
 * then asks the server to send an SMS code for purpose "reg". On success it opens
 * MessageAuthCodeActivity with the number, password, captcha and cookie id. The watcher keeps
 * mPassword current and enables the button only for 6 to 16 trimmed characters. The captcha and
 * cookie id from the dialog are stored in fields and reused on later clicks. Result code 250 from
 * the next screen is passed up the same way the first step does it.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.VerificationCodeDialog;

/**
 * The Class LetvRegisterPasswordActivity.
 */
public class LetvRegisterPasswordActivity extends Activity implements View.OnClickListener {
	
    /** The m goback image view. */
	private ImageView mGobackImageView;
	
	/** The m plain text image view. */
	private ImageView mPlainTextImageView;
	
	/** The m password edit text. */
	private ClearEditText mPasswordEditText;
	
	/** The m next step button. */
	private Button mNextStepButton;
	
	/** The is plain text. */
	private boolean isPlainText = false;
	
	/** The m go back and close is show flag. */
	private boolean mGoBackAndCloseIsShowFlag;
	
	/** The m phone number. */
	private String mPhoneNumber;
	
	/** The m password. */
	private String mPassword;
	
	/** The m verification code. */
	//验证码
    private String mVerificationCode;
    
    /** The m ver cookeid. */
    //下次发送验证码需要用到
    private String mVerCookeid;
    
    /** The m image password. */
    private ImageView mImagePassword;
    
    /** The m show verfication toast. */
    private boolean mShowVerficationToast = false;
    
    //密码不能输入空格
    /** The filter. */
    private InputFilter filter = new InputFilter() {
    	// Returning an empty string drops inserted text that is exactly one space. Returning null
    	// accepts the change as it is.
    	public CharSequence filter(CharSequence source, int start, int end,
    			Spanned dest, int dstart, int dend) {
    		if (source.equals(" "))
    			return "";
    		return null;
    	}
    	
    };

	/**
     * Lunch.
     *
     * @param activity the activity
     * @param goBackAndCloseIsShowFlag the go back and close is show flag
     * @param phoneNumeber the phone numeber
     */
    public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag, String phoneNumeber) {
		// initView reads back the GOBACKORCLOSE and PHONE keys. Request code 0 is the only one
		// used, and onActivityResult does not check it.
		Intent intent = new Intent(activity, LetvRegisterPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("GOBACKORCLOSE", goBackAndCloseIsShowFlag);
		bundle.putString("PHONE", phoneNumeber);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_register_password_activity);
        initView();
    }

    /**
     * Inits the view.
     */
    private void initView() {
    	// getExtras is used without a null check; lunch always supplies these extras.
    	Bundle bundle = getIntent().getExtras();
		mGoBackAndCloseIsShowFlag = bundle.getBoolean("GOBACKORCLOSE");
		mPhoneNumber = bundle.getString("PHONE");
        mGobackImageView = (ImageView) findViewById(R.id.imageView_Back);
        mPlainTextImageView = (ImageView) findViewById(R.id.plaintext_iamgeview);
        mPasswordEditText = (ClearEditText) findViewById(R.id.password_edittext);
        // setFilters replaces the field's whole filter array, so the space filter is the only one
        // set on it.
        mPasswordEditText.setFilters(new InputFilter[]{filter});
        mImagePassword = (ImageView) findViewById(R.id.password_iamgeview);
        mNextStepButton = (Button) findViewById(R.id.password_nextstep_btn);
        mPasswordEditText.addTextChangedListener(new RegisterTextChangeListener());
        mGobackImageView.setOnClickListener(this);
        mPlainTextImageView.setOnClickListener(this);
        mNextStepButton.setOnClickListener(this);
        // The button starts disabled because afterTextChanged only runs once the user types.
        mNextStepButton.setEnabled(false);
        mNextStepButton.setBackgroundResource(R.drawable.btn_enable);
        mNextStepButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
	public void onClick(View v) {
		// This is a separate if, not part of the else-if chain below, but each branch matches a
		// different view, so at most one of them runs.
		if (v == mGobackImageView) {
			finish();
		} 
		if (v == mPlainTextImageView) {
			// HideReturnsTransformationMethod shows the password as plain text, and
			// PasswordTransformationMethod masks it again. The eye icon follows the state.
			isPlainText = !isPlainText;
			if (isPlainText) {
				mPlainTextImageView.setImageResource(R.drawable.eye_light);
				mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				mPlainTextImageView.setImageResource(R.drawable.eye_default);
				mPasswordEditText.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			//光标归位
			mPasswordEditText.setSelection(mPasswordEditText.getText().length());
		} else if (v == mNextStepButton) {
		    // If a captcha was entered on an earlier attempt, the SMS request is sent again with
		    // it right away. Otherwise the captcha dialog opens first, and its callback sends the
		    // request.
		    if (checkPasswordAndAuth()) {
		        if(!TextUtils.isEmpty(mVerificationCode)){
		            doGetAuthCodeTask();
		        }else{
		            popVerficationDialog();
		        }
		    }
		}
	}
	
    /**
     * 获取验证码.
     */
    private void doGetAuthCodeTask() {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
        } else {

            // The stored captcha and cookie id are sent with the number, so the server can match
            // the captcha it issued.
            GetResponseTask.getGetResponseTaskInstance().getClientSendCodeTask(mPhoneNumber, mVerificationCode, mVerCookeid, "reg",
                    new SimpleResponse<ClientSendCodeBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
                                ClientSendCodeBean result, DataHull hull,
                                VolleyResponse.NetworkResponseState state) {
                        	 LogInfo.log("XYZ doGetAuthCodeTask ==  "
                                     + state);
                             if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                                 if (result != null) {
                                	 
                                	 // Status "1" means the SMS was sent. The toast flag is reset
                                	 // and the code-entry screen opens, carrying everything it
                                	 // needs to finish registration.
                                	 if ("1".equals(result.getStatus())) {
                                		 // 成功返回
                                		 mShowVerficationToast = false;
                                		 // 提示成功
                                		 UITools.showToast(LetvRegisterPasswordActivity.this, R.string.message_send_success);
                                		 //跳转到验证界面
                                		 MessageAuthCodeActivity.lunch(LetvRegisterPasswordActivity.this, true, mPhoneNumber, mPassword, mVerificationCode, mVerCookeid);
                                	 } else {
	                                	 // 未成功
	                                	 if (result.getErrorCode() == 1037 || result.getErrorCode() == 1048) {
	                                		 // 图片验证码错误
	                                		 popVerficationDialog();
	                                		 // Errors 1037 and 1048 reopen the captcha dialog. The
	                                		 // server message appears only if the request came
	                                		 // straight from the dialog. For example, a click that
	                                		 // reuses an old stored captcha reopens the dialog
	                                		 // with no toast.
	                                		 if (mShowVerficationToast) {
	                                		 // 显示错误
	                                			 mShowVerficationToast = false;
	                                			 UITools.showToast(LetvRegisterPasswordActivity.this, result.getMessage());
	                                		 }
	                                	 } else {
	                                		 // Any other error code always shows the server
	                                		 // message. Non-success states and a null result are
	                                		 // ignored.
	                                		 mShowVerficationToast = false;
	                                		 UITools.showToast(LetvRegisterPasswordActivity.this, result.getMessage());
	                                	 }
                                	 }
                                 }
                             } 
                        }
                    });
        }
    }
    
    /**
     * Check password and auth.
     *
     * @return true, if successful
     */
    private boolean checkPasswordAndAuth() {
    	// Emptiness is checked on the untrimmed text first, and then LetvUtils.passwordFormat
    	// decides whether the format is accepted. Each failure shows its own toast and focuses the
    	// field.
    	if (TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
            UITools.showToast(this, R.string.input_password);
            mPasswordEditText.requestFocus();
            return false;
        } else {
            if (!LetvUtils.passwordFormat(mPasswordEditText.getText().toString())) {
                UITools.showToast(this, R.string.input_right_password);
                mPasswordEditText.requestFocus();
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Pop verfication dialog.
     */
    private void popVerficationDialog() {
        // Each call builds a new dialog. Its callback stores the code and cookie id for later
        // clicks and sets the toast flag, so errors from this retry are shown.
        VerificationCodeDialog dialog = new VerificationCodeDialog(this, new VerificationCodeDialog.VerificationCodeDialogCallback() {
            
            @Override
            public void onclick(String code, String cooId) {
                mVerificationCode = code;
                mVerCookeid = cooId;
                mShowVerficationToast = true;
                doGetAuthCodeTask();
            }
        });
        dialog.show();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 250 is the login-success result. The user from the "userBean" extra goes to the global
        // callback, and the same result is then passed to the calling activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 250) {
			LogInfo.log("XYZ login success onActivityResult ======== ");
			LoginSuccessCallBack loginSuccessCallBack = LoginSuccess.getInstance().getmLoginSuccessCallBack();
			if (loginSuccessCallBack != null) {
				loginSuccessCallBack.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean)data.getExtras().get("userBean"));				
			}
			setResult(250, data);
			finish();
		}
    }
    
	/**
     * 检查文本框是否变化，给按钮添加背景和点击事件.
     */
    class RegisterTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @SuppressLint("ResourceAsColor")
		@Override
        public void afterTextChanged(Editable s) {
            // mPassword is the trimmed text kept here, and it is what gets forwarded to
            // MessageAuthCodeActivity. The length limits are inclusive: 5 characters leaves the
            // button disabled, while 6 or 16 enables it.
            mPassword = mPasswordEditText.getText().toString().trim();
            int len = mPassword.length();
            if (!TextUtils.isEmpty(mPassword)) {
            	mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password_input));
            } else {
            	mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password));
            }
            if (!TextUtils.isEmpty(mPassword) && len >= 6 && len <= 16) {
                mNextStepButton.setEnabled(true);
                mNextStepButton.setBackgroundResource(R.drawable.btn_blue_selecter);
                mNextStepButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            } else {
            	mNextStepButton.setEnabled(false);
            	mNextStepButton.setBackgroundResource(R.drawable.btn_enable);
            	mNextStepButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
            }
        }
    }
    
}
