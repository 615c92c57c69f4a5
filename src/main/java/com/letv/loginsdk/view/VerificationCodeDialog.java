/*
 * A dialog that downloads a captcha image, shows it, and hands the typed code with the captcha's
 * id to a callback. show() and each tap on the image call loadCaptcha. loadCaptcha fetches on a
 * new thread and posts the bitmap and the "captchaId" response header back to the main thread, the
 * only place mCaptchaId is set. The OK button does nothing until both a non-blank code and an id
 * exist; then it dismisses the dialog and calls back.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.UITools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图形验证码对话框: 显示 getCaptcha 返回的图片 (响应头 captchaId 为其标识), 用户输入后回调
 */
public class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    public interface VerificationCodeDialogCallback {
        void onclick(String verificationCode, String captchaId);
    }

    private final Activity mActivity;
    private final VerificationCodeDialogCallback mCallback;
    private ImageView mCaptchaImage;
    private EditText mCaptchaEditText;
    private Button mOkButton;
    /**
     * Null until a load succeeds. If loads overlap, the last one to finish sets both this and the
     * image.
     */
    private String mCaptchaId;

    public VerificationCodeDialog(Activity activity, VerificationCodeDialogCallback callback) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        setContentView(R.layout.verification_code_dialog);
        setTitle(R.string.verification_code_title);
        mCaptchaImage = (ImageView) findViewById(R.id.verification_code_image);
        mCaptchaEditText = (EditText) findViewById(R.id.verification_code_edittext);
        mOkButton = (Button) findViewById(R.id.verification_code_ok_btn);
        mCaptchaImage.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Every showing fetches a new image and id, replacing any from an earlier showing.
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        if (v == mCaptchaImage) {
            loadCaptcha();
        } else if (v == mOkButton) {
            // The code is trimmed, so "  " counts as empty. A tap with no code, or before any load
            // has succeeded, is ignored without a message.
            String code = mCaptchaEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(code) && mCaptchaId != null) {
                // The dialog is dismissed before the callback, so the callback can open other UI
                // over a closed dialog.
                dismiss();
                mCallback.onclick(code, mCaptchaId);
            }
        }
    }

    private void loadCaptcha() {
        // The URL is read on the calling thread. The network work runs on a new thread, since
        // Android rejects network calls on the main thread.
        final String url = LoginSdkApi.getInstance().getCaptchaUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String captchaId = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each allow 15000 ms (15 s), so a stalled server ends in the
                    // catch below rather than hanging the thread.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        InputStream in = connection.getInputStream();
                        // The header is read after getInputStream, by which point the response
                        // headers have arrived.
                        captchaId = connection.getHeaderField("captchaId");
                        // decodeStream returns null for data that is not an image, so an id can
                        // arrive with a null bitmap.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure here (bad URL, timeout, I/O) leaves captchaId null, which the
                    // main-thread step reports as a toast.
                    LogInfo.log("VerificationCodeDialog", "loadCaptcha " + e);
                }
                final Bitmap image = bitmap;
                final String id = captchaId;
                // Views may only be touched on the main thread, so the result is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Without an id, the old image and old id stay as they were, and the user
                        // sees the network error toast.
                        if (id == null) {
                            UITools.showToast(mActivity, R.string.net_no);
                            return;
                        }
                        mCaptchaId = id;
                        mCaptchaImage.setImageBitmap(image);
                    }
                });
            }
        }).start();
    }
}
