/*
 * First step of phone-number registration: it collects a phone number and an optional country
 * code, asks the server whether the number may register, and on approval opens
 * LetvRegisterPasswordActivity. The static back/close flag set by lunch decides which header
 * button initUI shows, and it is forwarded to the password screen. Choosing a country goes through
 * ChooseCountryAreaActivity and comes back in onActivityResult with result code 8192, which
 * updates the code and the flag image. A result of 250 from a later screen is reported to the
 * shared login callback and passed up before this screen closes. The register button is enabled
 * only while the watcher sees a non-blank number.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.letv.loginsdk.bean.ChechMobBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.ImageSDCardCacheHelper;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ClearEditText;

/**
 * The Class LetvRegisterActivity.
 */
public class LetvRegisterActivity extends Activity implements View.OnClickListener {

    /** The m context. */
	private Context mContext;
	
	/** The m close image view. */
	private ImageView mCloseImageView;
	
	/** The m back image view. */
	private ImageView mBackImageView;
    
    /** The m register btn. */
    private Button mRegisterBtn;
    
    /** The m phone number et. */
    private ClearEditText mPhoneNumberEt;
    
    /** The m message register tv. */
    private TextView mMessageRegisterTv;
    
    /** The m message register iv. */
    private ImageView mMessageRegisterIv;
    
    /** The m service agreement text. */
    private TextView mServiceAgreementText;
    
    /** The m service phone text. */
    private TextView mServicePhoneText;
    
    /** The m selected country code. */
    private String mSelectedCountryCode = "86";
    
    /** The m country image url. */
    private String mCountryImageURL = "http://images.example/flags/default.png";
    
    /** The m phone code relative layout. */
    private RelativeLayout mPhoneCodeRelativeLayout;
    
    /** The m phone code image view. */
    private ImageView mPhoneCodeImageView;
    
    /** The m image phone number. */
    private ImageView mImagePhoneNumber;
    
    /** The m phone number line. */
    private TextView mPhoneNumberLine;
    
    /** The m service phone layout. */
    private LinearLayout mServicePhoneLayout;
    
    /** The m top icon. */
    private ImageView mImgTopIcon;
    
    /** 返回键和关闭键显示标识：true 显示关闭键，false 显示返回键. */
    private static boolean mGoBackAndCloseIsShowFlag = false;
	
    /**
     * Lunch.
     *
     * @param activity the activity
     * @param goBackAndCloseIsshow the go back and close isshow
     */
    public static void lunch(Activity activity,boolean goBackAndCloseIsshow) {
		// The flag is static so the new instance can read it in initUI. The new activity's
		// onCreate runs only after this method returns, so the assignment below is already in
		// place by then.
		Intent intent = new Intent(activity, LetvRegisterActivity.class);
		activity.startActivityForResult(intent, 0);
		mGoBackAndCloseIsShowFlag = goBackAndCloseIsshow;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_register_activity);
        initUI();
    }

    /**
     * 初始化视图.
     */
    private void initUI() {
    	// Kept as a field so the network callbacks, which run in anonymous classes, can show
    	// toasts against this activity.
    	mContext = LetvRegisterActivity.this;
    	mPhoneNumberLine = (TextView)findViewById(R.id.phone_number_line_tv);
    	mMessageRegisterTv = (TextView) findViewById(R.id.message_register_tv);
    	mMessageRegisterIv = (ImageView) findViewById(R.id.message_register_iv);
        mPhoneNumberEt = (ClearEditText) findViewById(R.id.phone_number_edittext);
        mImagePhoneNumber = (ImageView) findViewById(R.id.phone_number_iamgeview);
        mPhoneCodeRelativeLayout = (RelativeLayout) findViewById(R.id.phone_code_relativelayout);
        mPhoneCodeImageView = (ImageView) findViewById(R.id.phone_code_imageview);
        // The default flag image goes with the default country code "86".
        mPhoneCodeImageView.setImageDrawable(getResources().getDrawable(R.drawable.china));
        mRegisterBtn = (Button) findViewById(R.id.regist_btn);
        mBackImageView = (ImageView)findViewById(R.id.imageView_registerActivity_Back);
        mCloseImageView = (ImageView)findViewById(R.id.imageView_registerActivity_Close);
        mServicePhoneLayout = (LinearLayout)findViewById(R.id.service_phone_layout);
        mServicePhoneText = (TextView)findViewById(R.id.service_phonenumber);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags the view already had and only adds
        // the underline.
        mServicePhoneText.setPaintFlags(mServicePhoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mServiceAgreementText = (TextView)findViewById(R.id.click_service_agreement);
        mServiceAgreementText.setPaintFlags(mServiceAgreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The SMS-registration entry and the service phone line are made visible only for area
        // "CN". In other areas they keep whatever visibility the layout gives them.
        if("CN".equals(LetvLoginSdkManager.CURRENTAREA)){
        	mMessageRegisterTv.setVisibility(View.VISIBLE);
        	mMessageRegisterIv.setVisibility(View.VISIBLE);
        	mServicePhoneLayout.setVisibility(View.VISIBLE);
        }
        mImgTopIcon = (ImageView)findViewById(R.id.top_icon);
        // The logo is picked by language code. Any other language keeps the layout's default
        // image.
        if("zh-cn".equals(LetvLoginSdkManager.LANGUAGE)){
        	mImgTopIcon.setImageResource(R.drawable.logo_cn);
        }else if("zh-hk".equals(LetvLoginSdkManager.LANGUAGE)){
        	mImgTopIcon.setImageResource(R.drawable.logo_hk);
        }else if("en-us".equals(LetvLoginSdkManager.LANGUAGE)){
        	mImgTopIcon.setImageResource(R.drawable.logo_en);
        }
        mServiceAgreementText.setOnClickListener(this);
        mServicePhoneText.setOnClickListener(this);
        // true shows only the close button and false shows only the back button. Both call finish,
        // so only the icon differs.
        if(mGoBackAndCloseIsShowFlag){
        	mBackImageView.setVisibility(View.GONE);
        	mCloseImageView.setVisibility(View.VISIBLE);
        }else{
        	mBackImageView.setVisibility(View.VISIBLE);
        	mCloseImageView.setVisibility(View.GONE);
        }
        mPhoneNumberEt.addTextChangedListener(new RegisterTextChangeListener());
        mMessageRegisterTv.setOnClickListener(this);
        mMessageRegisterIv.setOnClickListener(this);
        mPhoneCodeRelativeLayout.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        mCloseImageView.setOnClickListener(this);
        // The watcher only runs when the text changes, so the starting disabled state for the
        // empty field has to be set here.
        mRegisterBtn.setEnabled(false);
        mRegisterBtn.setBackgroundResource(R.drawable.btn_enable);
    }

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View arg0) {

		// Views are told apart by reference, since this activity is the single listener for all of
		// them.
		if (arg0 == mMessageRegisterTv || arg0 == mMessageRegisterIv) {
		    MessageRegisterActivity.lunch(this);
		} else if (arg0 == mServiceAgreementText) {
		    // 跳转服务条款
		    if(!NetworkUtils.isNetworkAvailable()){
                UITools.showToast(this, R.string.hot_play_error_net_null);
            } else {
                // request net work
                GetResponseTask.getGetResponseTaskInstance().getServiceAgreementAddress(new SimpleResponse<AgreementBean>(){
                    @Override
                    public void onNetworkResponse(VolleyRequest<AgreementBean> request,
                            AgreementBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        if(result != null){
                            if(result.getStatus() == 1){// success
                                LogInfo.log("UVW", "service agreement URL" + result.getUrl());
                                String url = result.getUrl();
                                WebViewActivity.lunch(LetvRegisterActivity.this, url);
                            }
                        }
                    }
                });
            }
		} else if (arg0 == mBackImageView || arg0 == mCloseImageView) {
		    finish();
		} else if (arg0 == mPhoneCodeRelativeLayout) {
		    // The country picker is opened only when the network is up, and it receives the URL of
		    // the flag shown now.
		    if(!NetworkUtils.isNetworkAvailable()){
		        UITools.showToast(LetvRegisterActivity.this, R.string.net_no);
		    } else {
		        ChooseCountryAreaActivity.lunch(this, mCountryImageURL);
            }
		} else if (arg0 == mRegisterBtn) {
		    registerBtnClick();
		} else if (arg0 == mServicePhoneText) {
		    // ACTION_DIAL opens the dialer with the number filled in. It does not place the call
		    // itself.
		    Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_DIAL);  
            intent.setData(Uri.parse("tel:"+"400 000 0000"));  
            startActivity(intent);
		}
	}
	
	/**
	 * 提交按钮事件.
	 */
	private void registerBtnClick() {
		// The number is checked untrimmed but sent trimmed. The watcher keeps the button disabled
		// for blank or spaces-only input, so a click normally arrives with a real number.
		if (checkMobile(mPhoneNumberEt.getText().toString())) {
            if (NetworkUtils.isNetworkAvailable()) {
                checkMobileExit(mPhoneNumberEt.getText().toString().trim());
            } else {
                UITools.showToast(mContext, R.string.net_no);
            }
        }
	}
	
	/**
	 * Check mobile.
	 *
	 * @param mob 手机号码
	 * @return true, if successful
	 */
	private boolean checkMobile(String mob) {
        // Only emptiness is checked here, not the format. On failure it shows a toast, focuses the
        // field and turns the underline red, and afterTextChanged turns the underline grey again.
        boolean result = true;
        if (TextUtils.isEmpty(mob)) {
            UITools.showToast(mContext, R.string.input_phone_num);
            mPhoneNumberEt.requestFocus();
            mPhoneNumberLine.setBackgroundResource(android.R.color.holo_red_light);
            result = false;
        }
        return result;
    }
	
	/**
	 * Check mobile exit.
	 *
	 * @param mob the mob
	 */
	private void checkMobileExit(final String mob) {
        // The country code is put in front of the number unless it is "86". For example, code
        // "852" and number "12345678" send "85212345678", while code "86" sends "12345678" alone.
        GetResponseTask.getGetResponseTaskInstance().getCheckMobileIsExit(
        		(mSelectedCountryCode.equals("86") ? "" : mSelectedCountryCode) + mob, new SimpleResponse<ChechMobBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request,
                            ChechMobBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        LogInfo.log("XYZ", "requestCheckMob onNetworkResponse == "
                        + state);
                        // On success, a result string of "1" blocks registration with the
                        // register_check_mob toast. Any other value, empty included, goes on to
                        // the password screen. A null bean does nothing.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                        	LogInfo.log("rst", "result=" + (result != null ? result.getResult() : null));
                            if (result != null) {
                                boolean isMobExit = true;
                                if (!TextUtils.isEmpty(result.getResult())) {
                                    if (result.getResult().equals("1")) {
                                        isMobExit = false;
                                    }
                                }
                                if (isMobExit) {
                                    // 跳转到注册密码界面
                                	LetvRegisterPasswordActivity.lunch(LetvRegisterActivity.this, mGoBackAndCloseIsShowFlag, (mSelectedCountryCode.equals("86") ? "" : mSelectedCountryCode) + mob);
                                } else {
                                    UITools.showToast(LetvRegisterActivity.this.mContext, 
                                            R.string.register_check_mob);
                                }
                            }
                        } else {
                            // For any non-success state, the hull's message is shown only when it
                            // is non-empty.
                            if (!TextUtils.isEmpty(hull.message)) {
                                UITools.showToast(LetvRegisterActivity.this.mContext, hull.message);
                            }
                        }
                    }
                });
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 8192 is handled as a country-selection result carrying the IMAGEDATA and COUNTRYCODE
		// extras. The flag image loads asynchronously and is replaced only when a bitmap comes
		// back, so a failed download keeps the old flag while the new code is already in use.
		if(resultCode==8192){
			Bundle bundle = data.getExtras();
			mCountryImageURL = bundle.getString("IMAGEDATA");
			mSelectedCountryCode = bundle.getString("COUNTRYCODE");
			ImageSDCardCacheHelper.getInstance().loadImage(mCountryImageURL, new ImageSDCardCacheHelper.ImageDownloadCallBack(){
                @Override
                public void onImageDownload(Bitmap bitmap) {
                    if(bitmap != null){
                        mPhoneCodeImageView.setImageBitmap(bitmap);
                    }
                }
            });
		} 

		// 250 carries a logged-in user in the "userBean" extra. This screen notifies the global
		// callback if one is set, then sets the same result and data and finishes, so each screen
		// in the chain closes in turn.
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
     * 检查文本框是否变化，给按钮添加背景和点击事件
     *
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
            // The field is read and trimmed directly, so input made only of spaces counts as empty
            // and disables the button.
            String phone = mPhoneNumberEt.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                mImagePhoneNumber.setImageDrawable(getResources().getDrawable(R.drawable.phone_input));
                // This clears the red underline that checkMobile sets for an empty submission.
                mPhoneNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                mRegisterBtn.setEnabled(true);
                mRegisterBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
                mRegisterBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            } else {
                mImagePhoneNumber.setImageDrawable(getResources().getDrawable(R.drawable.phone));
                mRegisterBtn.setEnabled(false);
                mRegisterBtn.setBackgroundResource(R.drawable.btn_enable);
                mRegisterBtn.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
            }
        }
    }
    
}
