/*
 * Shows a program to a logged-in user. It reads program and user metadata from intent extras and
 * requests program detail. It embeds a ViewLiveFragment when the program type is 1 and otherwise
 * jumps straight to LiveEndActivity. The is_user flag is shared across the whole lifecycle: every
 * deliberate close sets it before finish(), so onDestroy opens LiveEndActivity only when the
 * activity is destroyed some other way. The fragment's share callback posts the resource id and
 * user id to the share endpoint. It then turns the returned "obj" URL into a ShareContentText and
 * opens ShareActivity with it.
 */
package com.letv.whatslive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.config.Constant;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.activity.LiveEndActivity;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.ShareContentText;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.fragment.LiveFragment;
import com.ixdeto.sdk.ui.fragment.ViewLiveFragment;
import com.ixdeto.sdk.ui.manager.BusinessManager;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity extends FragmentActivity implements LiveFragment.OnFragmentInfoCallback, LiveFragment.OnCloseLiveListener{

    private boolean isUploading;

    private String imagResource;
    private String location;
    private Bitmap mBitmap;
    private ShareContentText mShareContentText;

    protected LayoutInflater inflater;

    private WifiManager mWifiManager;

    /**
     * Holds the last pType2 value from the program detail and stays 0 until that request succeeds
     * with a result.
     */
    private int mPtype = 0;
    private String TAG = "PlayVideoActivity";
    private String usrerId;
    private String usrerName;
    private String usrerphoto;
    private String title;
    private String token;
    private String comment;
    private String classifyId;

    /**
     * Read from the "Id" extra, defaulting to 0. It is sent as the share request's "id" and as
     * LiveEndActivity's "resourceId".
     */
    private int id;
    private String mProgramId;
    /**
     * Set to true right before each intentional finish(). While it stays false, onDestroy treats
     * the destruction as unplanned and launches LiveEndActivity.
     */
    private boolean is_user = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(com.selviria.leautocamera.R.layout.activity_player);

        Bundle savedInstance = new Bundle();
        inflater = LayoutInflater.from(this);

        // Missing string extras come back as null and a missing "Id" as 0. These fields feed
        // logging, sharing and LiveEndActivity, so nulls pass straight through to them.
        id = getIntent().getIntExtra("Id",0);
        mProgramId = getIntent().getStringExtra("programId");
        usrerId = getIntent().getStringExtra("userId");
        usrerName = getIntent().getStringExtra("userName");
        usrerphoto = getIntent().getStringExtra("userIcon");
        location = getIntent().getStringExtra("Location");
        comment = getIntent().getStringExtra("Discribetion");
        imagResource = getIntent().getStringExtra("imagResource");
        title = getIntent().getStringExtra("title");

        Logger.i(TAG,"onCreate:id=" + id + ", mProgramId=" + mProgramId + ", usrerId=" + usrerId + ",usrerName=" + usrerName + ", location=" + location
                + ", title=" + title + ", comment=" + comment + ", imagResource=" + imagResource);

        // Uses the same gate as the launcher buttons: both the uid and the SSO token must be
        // non-empty, otherwise the screen closes with a login-failed message.
        if (!TextUtils.isEmpty(LoginUtil.getUid(this.getApplicationContext())) && !TextUtils.isEmpty(LoginUtil.getSsoToken(this.getApplicationContext()))) {

            addFragment(mProgramId);

        } else {

            ToastUtil.showMessage(this, R.string.login_faild);
            // The flag is set before finish() so that onDestroy does not also open LiveEndActivity
            // for a user who was never logged in.
            is_user = true;
            PlayVideoActivity.this.finish();

        }
    }

    /**
     * Loads the program detail asynchronously and builds the UI from the result. Nothing is shown
     * until the callback arrives, and on an error callback no fragment is added and the activity
     * stays open.
     */
    private void addFragment(final String programId) {

        BusinessManager.getProgramDetail(this,programId, new INetworkCallback() {
            @Override
            public void OnNetworkSuccessListener(Object object) {
                // A null result, or a reply that arrives after the activity began finishing, is
                // dropped, so no fragment is committed to a closing activity.
                if(object != null && !PlayVideoActivity.this.isFinishing()){
                    DebugLog.log("addFragment", object.toString());

                    FixedProgramInfo mInfos = (FixedProgramInfo) object;
                    int ptype = mInfos.getpType2();
                    mPtype = ptype;
                    // Only pType2 == 1 plays in this screen. Any other value, for example 0 or 2,
                    // goes to the else branch, which shows LiveEndActivity and closes.
                    if (ptype == 1) {
                        ViewLiveFragment viewLiveFragment = new ViewLiveFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("programId", programId);
                        viewLiveFragment.setArguments(bundle);
                        viewLiveFragment.setOnFragmentInfoCallback(PlayVideoActivity.this);
                        viewLiveFragment.setOnCloseLiveListener(PlayVideoActivity.this);
                        FragmentManager fm = PlayVideoActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.id_content, viewLiveFragment, "live");
                        // The commit happens inside an asynchronous callback that may run after
                        // onSaveInstanceState, and commitAllowingStateLoss avoids the
                        // IllegalStateException a plain commit would throw then.
                        ft.commitAllowingStateLoss();

                        viewLiveFragment.setPlayerOutCompletionListener(new LeVideoView.OnCompletionListener() {
                            @Override
                            public void callBack() {

                                // On playback completion the end screen opens first and is_user is
                                // set before finish(), so onDestroy does not launch
                                // LiveEndActivity a second time.
                                goLiveEndActivity();
                                is_user = true;
                                PlayVideoActivity.this.finish();
                            }

                        });

                        viewLiveFragment.setPlayerOnErrorListener(new LeVideoView.OnErrorListener() {
                            @Override
                            public void callBack(String s, int i) {
                                // A player error closes the screen with a toast and, because
                                // is_user is true, without the end screen.
                                Toast.makeText(getApplicationContext(), R.string.play_erro, Toast.LENGTH_SHORT).show();
                                is_user = true;
                                PlayVideoActivity.this.finish();
                            }

                        });
                    }else {
                        is_user = true;
                        goLiveEndActivity();
                        PlayVideoActivity.this.finish();
                    }

                }


            }

            @Override
            public void OnNetworkErrorListener(HttpException e) {
                // The error code is only logged. Case -2 and default both do nothing, so no
                // fragment is added and the activity is not finished.
                if(e != null){
                    Logger.e(TAG,"OnNetworkErrorListener  error: " + e.getErrorCode());

                    switch (e.getErrorCode()){
                        case -2:

                            break;

                        default:
                            break;
                    }
                }


            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The method does not call super, so default key handling is skipped. Back closes the
        // screen deliberately via finish(), and every key, back included, returns false.
        if(keyCode == event.KEYCODE_BACK){
            Logger.e(TAG,"按下了back键   onBackPressed()");
            is_user = true;
            PlayVideoActivity.this.finish();

        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destroy not preceded by a deliberate close, including one caused by a configuration
        // change, opens LiveEndActivity.
        if(is_user == false) goLiveEndActivity();

    }

    @Override
    public void onLiveProgramIdCallback(String s) {
        Log.i(TAG, "programId : " + s);
    }

    @Override
    public void onShareCallback() {
        // The fragment's share action triggers the server round trip that produces the share URL.
        tellServerLiveInfo();

    }

    @Override
    public void doBeforeCloseLive() {
        is_user = true;
        PlayVideoActivity.this.finish();
    }

    /**
     * Posts the resource id and user id to RequestTag.DETAIL_SHARE_URL. A 200 reply goes on to
     * createShareContentText, while failures, non-200 codes and onError calls end in toasts only.
     */
    private void tellServerLiveInfo() {

        Map<String, String> param = new HashMap<>();
        // Prefixing an empty string turns the int into text, so id 0 becomes "0". usrerId may be
        // null if the extra was absent.
        param.put("id", +id + "");
        param.put("userId", usrerId);

        Log.i(TAG, GsonUtils.toJson(param));

        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");

        OkHttpRequest.post("shareResource", RequestTag.DETAIL_SHARE_URL, headers, param, new PostCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "e : " + e);
                // This toast is posted through runOnUiThread, while the other callbacks below show
                // their toasts directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.return_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once. An IOException while reading is forwarded to
                    // onFailure, so it ends in the same return_error toast.
                    String str = response.body().string();

                    Log.i(TAG, "str : " + str);
                    // Only HTTP 200 is parsed; every other status, with any body, shows
                    // get_url_error.
                    if (response.code() == 200) {

                        createShareContentText(str);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_url_error), Toast.LENGTH_SHORT).show();

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.return_error), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Parses the reply as a JSON object and reads its "obj" string as the share URL; for example
     * {"obj":"u"} gives url "u". A body that is not JSON, or that lacks "obj", throws
     * JSONException, which is only printed, so nothing is shared and no toast appears.
     */
    private void createShareContentText(String str) {
        try {
            JSONObject json = new JSONObject(str);
            String url = json.getString("obj");
            Logger.e(TAG, "文件分享后的H5 url ：" + url + ", title=" + title + ",userName=" + usrerName);

            if (null != url) {
                // A new ShareContentText is built on each successful reply, replacing any earlier
                // one, before goShareActivity reads the field.
                mShareContentText = new ShareContentText();
                mShareContentText.setTitle(title);
                mShareContentText.setUserName(usrerName);
                mShareContentText.setFrom(Constant.share_live);
                mShareContentText.setContent(" ");
                mShareContentText.setURL(url);
                mShareContentText.setLocation(location);
                mShareContentText.setType(0);
                mShareContentText.setImagResource(imagResource);

                goShareActivity();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.return_url_error), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ShareContentText last built by createShareContentText as a Parcelable under the
     * key "ShareImformation".
     */
    private void goShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ShareImformation", mShareContentText);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Launches the end screen without finishing this activity; callers pair it with finish() when
     * they mean to close. pageCount 2 and classifyId "7" are fixed, and the other extras are
     * copied from the launching intent.
     */
    private void goLiveEndActivity() {
        Intent intent = new Intent(PlayVideoActivity.this, LiveEndActivity.class);
        intent.putExtra("pageCount", 2);
        intent.putExtra("classifyId", "7");
        intent.putExtra("userName", usrerName);
        intent.putExtra("userId",usrerId);
        intent.putExtra("userIcon",usrerphoto);
        intent.putExtra("resourceId",id);
        intent.putExtra("title",title);
        startActivity(intent);
    }
}
